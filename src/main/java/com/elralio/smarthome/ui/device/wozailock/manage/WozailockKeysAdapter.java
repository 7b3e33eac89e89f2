/*
 * Shows a lock's keys in a RecyclerView, grouped by kind, with a header row before each non-empty
 * group. setData sorts incoming beans into password, fingerprint, card and real-key buckets, names
 * them, and flattens them into dataList with header entries. getItemViewType returns each entry's
 * itemType, which picks the holder built in onCreateViewHolder. Taps on key rows and on the add
 * buttons in the fingerprint and card headers are passed to the KeysAdapterListener.
 */
package com.elralio.smarthome.ui.device.wozailock.manage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.elralio.smarthome.support.image.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class WozailockKeysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Flat display list mixing header entries and key entries in screen order; positions in the
     * RecyclerView index straight into it.
     */
    private ArrayList<LockKeyBean> dataList = new ArrayList<>();

    /**
     * May be null; every click handler checks it before calling.
     */
    private KeysAdapterListener keysAdapterListener;

    public WozailockKeysAdapter(KeysAdapterListener listener) {
        this.keysAdapterListener = listener;
    }

    /**
     * Returns the internal list itself, so changes made by the caller change what the adapter
     * shows.
     */
    public List<LockKeyBean> getData() {
        return dataList;
    }

    /**
     * A null list leaves the current contents untouched. Beans whose keyType is not 1 to 4 are
     * dropped from the display.
     */
    public void setData(List<LockKeyBean> list) {
        if(list!=null){
            Context context = MainApplication.getInstance();
            ArrayList<LockKeyBean> passwordList = new ArrayList<>();
            ArrayList<LockKeyBean> fingerprintList = new ArrayList<>();
            ArrayList<LockKeyBean> cardList = new ArrayList<>();
            ArrayList<LockKeyBean> realKeyList = new ArrayList<>();
            for (LockKeyBean bean : list) {
                // Every key gets a divider here; only the last key of each group has it cleared
                // below.
                bean.showUnderline = true;
                if (bean.keyType == 1) {
                    // An admin password (keyRole 2) gets a fixed label with no id; any other key
                    // gets its type label with keyId appended, e.g. a fingerprint with keyId 7
                    // becomes the fingerprint label followed by 7.
                    if (bean.keyRole == 2) {
                        bean.keyName = context.getString(R.string.admin_password);
                    } else {
                        bean.keyName = context.getString(R.string.key_password) + bean.keyId;
                    }
                    passwordList.add(bean);

                } else if (bean.keyType == 2) {
                    bean.keyName = context.getString(R.string.key_fingerprint) + bean.keyId;
                    fingerprintList.add(bean);

                } else if (bean.keyType == 3) {
                    bean.keyName = context.getString(R.string.key_card) + bean.keyId;
                    cardList.add(bean);

                } else if(bean.keyType==4){
                    bean.keyName = context.getString(R.string.key_realkey) + bean.keyId;
                    realKeyList.add(bean);
                }
            }

            // Clearing only after bucketing means passing getData() back in still works, since the
            // buckets already hold the beans.
            dataList.clear();
            // Groups are always emitted in the order password, fingerprint, card, real key,
            // whatever the input order. For input [card 5, admin password, card 6] the result is
            // [password header, admin password, card header, card 5, card 6], with card 6 the only
            // card lacking a divider.
            if (passwordList.size() > 0) {
                passwordList.get(passwordList.size() - 1).showUnderline = false;
                LockKeyBean headerBean = new LockKeyBean();
                // Header itemType values 1 to 4 match the view types handled in
                // onCreateViewHolder.
                headerBean.itemType = 1;
                dataList.add(headerBean);
                dataList.addAll(passwordList);
            }
            if (fingerprintList.size() > 0) {
                fingerprintList.get(fingerprintList.size() - 1).showUnderline = false;
                LockKeyBean headerBean = new LockKeyBean();
                headerBean.itemType = 2;
                dataList.add(headerBean);
                dataList.addAll(fingerprintList);
            }
            if (cardList.size() > 0) {
                cardList.get(cardList.size() - 1).showUnderline = false;
                LockKeyBean headerBean = new LockKeyBean();
                headerBean.itemType = 3;
                dataList.add(headerBean);
                dataList.addAll(cardList);
            }
            if (realKeyList.size() > 0) {
                realKeyList.get(realKeyList.size() - 1).showUnderline = false;
                LockKeyBean headerBean = new LockKeyBean();
                headerBean.itemType = 4;
                dataList.add(headerBean);
                dataList.addAll(realKeyList);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is a key row and 1, 2 and 4 are headers; any other type, including the card
        // header's 3, falls through to the card header layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key, parent, false);
            return new KeyViewHolder(view);

        }else if(viewType==1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_header_password, parent, false);
            return new PasswordHeaderViewHolder(view);

        }else if(viewType==2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_header_fingerprint, parent, false);
            return new FingerprintViewHolder(view);

        }else if(viewType==4){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_header_realkey, parent, false);
            return new RealkeyHeaderViewHolder(view);

        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_header_card, parent, false);
            return new CardViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LockKeyBean bean = dataList.get(position);
        // Only key rows are bound; header rows carry no per-position data, and their add buttons
        // are wired once when the holder is created.
        if (holder.getItemViewType()==0) {
            KeyViewHolder keyHolder = (KeyViewHolder) holder;
            GlideUtil.loadLockKeyAvatar(keyHolder.iv_avatar.getContext(), bean.avatar, keyHolder.iv_avatar);
            keyHolder.tv_name.setText(bean.keyName);
            if (TextUtils.isEmpty(bean.name)) {
                keyHolder.tv_remark.setText(R.string.add_remark);
            } else {
                keyHolder.tv_remark.setText(bean.name);
            }
            keyHolder.line_divider.setVisibility(bean.showUnderline ? View.VISIBLE : View.GONE);
            // The position is saved as a tag so the click listener created once in KeyViewHolder
            // can find the current bean; rebinding refreshes it when a holder is recycled.
            keyHolder.item_content.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's itemType decides the layout, so header beans and key beans share one list.
        return dataList.get(position).itemType;
    }

    public class KeyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public ImageView iv_avatar;
        public TextView tv_remark;
        public View item_content;
        public View line_divider;

        public KeyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            tv_remark = itemView.findViewById(R.id.tv_remark);
            line_divider = itemView.findViewById(R.id.line_divider);
            item_content = itemView.findViewById(R.id.item_content);
            // Created once per holder, so it reads the position from the tag at click time rather
            // than capturing it.
            item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    LockKeyBean lockKeyBean = dataList.get(position);
                    if (keysAdapterListener != null) {
                        keysAdapterListener.onItemClick(lockKeyBean);
                    }
                }
            });
        }
    }

    /**
     * Password header with no button handler, so it only labels its group.
     */
    public class PasswordHeaderViewHolder extends RecyclerView.ViewHolder {

        public PasswordHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    /**
     * Fingerprint group header whose add button asks the listener to start adding a fingerprint.
     */
    public class FingerprintViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_add;

        public FingerprintViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_add = itemView.findViewById(R.id.tv_add);
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(keysAdapterListener!=null){
                        keysAdapterListener.onFingerprintKeyAdd();
                    }
                }
            });
        }

    }

    /**
     * Card group header; also used for any unknown view type. Its add button asks the listener to
     * start adding a card.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_add;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_add = itemView.findViewById(R.id.tv_add);
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(keysAdapterListener!=null){
                        keysAdapterListener.onCardKeyAdd();
                    }
                }
            });
        }

    }

    /**
     * Real-key group header with no button handler.
     */
    public class RealkeyHeaderViewHolder extends RecyclerView.ViewHolder {

        public RealkeyHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    /**
     * Only fingerprints and cards have add callbacks; passwords and real keys are offered no add
     * action here.
     */
    public interface KeysAdapterListener {
        void onItemClick(LockKeyBean keyBean);
        void onFingerprintKeyAdd();
        void onCardKeyAdd();
    }

}
