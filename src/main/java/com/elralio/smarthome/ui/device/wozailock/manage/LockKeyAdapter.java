/*
 * Turns a flat list of lock keys into a sectioned RecyclerView list. setItems groups keys by
 * keyType into password, fingerprint, card and real key sections. It adds a header bean before
 * each non-empty section and hides the divider under each section's last key. The row kind comes
 * from each bean's itemType: headers use their key type and key rows are expected to carry 0, and
 * onCreateViewHolder and onBindViewHolder pick layouts from it. Clicks go to the
 * KeyActionListener, with the fingerprint and card headers offering add actions and key rows
 * reporting the tapped key.
 */
package com.elralio.smarthome.ui.device.wozailock.manage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能门锁钥匙列表
 */
public class LockKeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Display list that mixes header beans and key beans in section order. getItems returns it
     * directly, not a copy.
     */
    private ArrayList<LockKeyBean> items = new ArrayList<>();
    private KeyActionListener listener;

    public LockKeyAdapter(KeyActionListener listener) {
        this.listener = listener;
    }

    public List<LockKeyBean> getItems() {
        return items;
    }

    /**
     * A null list leaves the current items unchanged. The adapter is not notified here, so the
     * caller must refresh the view.
     */
    public void setItems(List<LockKeyBean> items) {
        if (items != null) {
            Context context = MainApplication.getInstance();
            ArrayList<LockKeyBean> pwdList = new ArrayList<>();
            ArrayList<LockKeyBean> fpList = new ArrayList<>();
            ArrayList<LockKeyBean> cardList = new ArrayList<>();
            ArrayList<LockKeyBean> realKeyList = new ArrayList<>();
            for (LockKeyBean item : items) {
                // Reset for every key, so a bean reused from an earlier call loses a stale false.
                item.showUnderline = true;
                if (item.keyType == 1) {
                    // Admin passwords (keyRole 2) show a fixed label. Other keys show their type
                    // label followed by keyId.
                    item.keyName = item.keyRole == 2
                            ? context.getString(R.string.admin_password)
                            : context.getString(R.string.key_password) + item.keyId;
                    pwdList.add(item);
                } else if (item.keyType == 2) {
                    item.keyName = context.getString(R.string.key_fingerprint) + item.keyId;
                    fpList.add(item);
                } else if (item.keyType == 3) {
                    item.keyName = context.getString(R.string.key_card) + item.keyId;
                    cardList.add(item);
                } else if (item.keyType == 4) {
                    item.keyName = context.getString(R.string.key_realkey) + item.keyId;
                    realKeyList.add(item);
                }
            }
            // Rebuilt from scratch. The order is always passwords, fingerprints, cards, then real
            // keys, each keeping its input order. Keys whose keyType is not 1 to 4 are left out.
            this.items.clear();
            if (pwdList.size() > 0) {
                // For example, the input password 5 with keyRole 2, fingerprint 1, password 7
                // gives: header 1, admin password, password 7, header 2, fingerprint 1. The
                // dividers under password 7 and fingerprint 1 are hidden.
                pwdList.get(pwdList.size() - 1).showUnderline = false;
                LockKeyBean headerItem = new LockKeyBean();
                // The header's itemType equals its section's keyType and becomes its view type.
                headerItem.itemType = 1;
                this.items.add(headerItem);
                this.items.addAll(pwdList);
            }
            if (fpList.size() > 0) {
                fpList.get(fpList.size() - 1).showUnderline = false;
                LockKeyBean headerItem = new LockKeyBean();
                headerItem.itemType = 2;
                this.items.add(headerItem);
                this.items.addAll(fpList);
            }
            if (cardList.size() > 0) {
                cardList.get(cardList.size() - 1).showUnderline = false;
                LockKeyBean headerItem = new LockKeyBean();
                headerItem.itemType = 3;
                this.items.add(headerItem);
                this.items.addAll(cardList);
            }
            if (realKeyList.size() > 0) {
                realKeyList.get(realKeyList.size() - 1).showUnderline = false;
                LockKeyBean headerItem = new LockKeyBean();
                headerItem.itemType = 4;
                this.items.add(headerItem);
                this.items.addAll(realKeyList);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LockKeyBean item = items.get(position);
        // Only key rows are bound; the header layouts carry no per-row data.
        if (holder.getItemViewType() == 0) {
            KeyViewHolder keyViewHolder = (KeyViewHolder) holder;
            GlideUtil.loadIcon(keyViewHolder.avatarView.getContext(), item.avatar, keyViewHolder.avatarView);
            keyViewHolder.nameText.setText(item.keyName);
            if (TextUtils.isEmpty(item.name)) {
                keyViewHolder.remarkText.setText(R.string.add_remark);
            } else {
                keyViewHolder.remarkText.setText(item.name);
            }
            keyViewHolder.divider.setVisibility(item.showUnderline ? View.VISIBLE : View.GONE);
            // Stores the position so the click listener in KeyViewHolder can look the key up. It
            // is set on every bind, so recycled views point to their new row.
            keyViewHolder.contentView.setTag(Integer.valueOf(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key, parent, false);
            return new KeyViewHolder(itemView);
        } else {
            if (viewType == 1) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_header_password, parent, false);
                return new PasswordHeaderViewHolder(itemView);
            } else if (viewType == 2) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_header_fingerprint, parent, false);
                return new FingerprintHeaderViewHolder(itemView);
            } else if (viewType == 4) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_header_realkey, parent, false);
                return new RealKeyHeaderViewHolder(itemView);
            } else {
                // Type 3 and any unmatched type get the card header.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_header_card, parent, false);
                return new CardHeaderViewHolder(itemView);
            }
        }
    }

    public class CardHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView addText;

        public CardHeaderViewHolder(View itemView) {
            super(itemView);
            addText = (TextView) itemView.findViewById(R.id.tv_add);
            // The add request goes to the listener only when one was given.
            addText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddCard();
                    }
                }
            });
        }
    }

    /**
     * The real key header has no add control.
     */
    public class RealKeyHeaderViewHolder extends RecyclerView.ViewHolder {

        public RealKeyHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class FingerprintHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView addText;

        public FingerprintHeaderViewHolder(View itemView) {
            super(itemView);
            addText = (TextView) itemView.findViewById(R.id.tv_add);
            addText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddFingerprint();
                    }
                }
            });
        }
    }

    /**
     * The password header only shows its layout and offers no add action.
     */
    public class PasswordHeaderViewHolder extends RecyclerView.ViewHolder {

        public PasswordHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class KeyViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nameText;
        public TextView remarkText;
        public View divider;
        public View contentView;

        public KeyViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            remarkText = itemView.findViewById(R.id.tv_remark);
            divider = itemView.findViewById(R.id.line_divider);
            contentView = itemView.findViewById(R.id.item_content);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position tagged in onBindViewHolder, not the holder's adapter
                    // position.
                    int position = (int) v.getTag();
                    LockKeyBean lockKeyBean = items.get(position);
                    if (listener != null) {
                        listener.onItemClick(lockKeyBean);
                    }
                }
            });
        }
    }


    /**
     * Callbacks from the list: add actions from the fingerprint and card headers, and taps on key
     * rows.
     */
    public interface KeyActionListener {
        void onAddFingerprint();

        void onAddCard();

        void onItemClick(LockKeyBean key);
    }
}
