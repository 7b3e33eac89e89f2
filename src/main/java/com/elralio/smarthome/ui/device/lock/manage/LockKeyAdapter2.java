/*
 * Groups a lock's keys into a sectioned RecyclerView list. setKeys sorts the beans by keyRole into
 * three groups and puts a synthetic header bean before each non-empty group. That header's
 * itemType (1, 2 or 3) selects the header view type, and rows with itemType 0 are drawn as keys.
 * Binding reads the shared items list by position. Key-row clicks and the add buttons of two of
 * the headers are reported through OnKeyActionListener. setKeys changes the incoming beans
 * (keyName, showUnderline) and only rebuilds items, so callers notify the adapter themselves.
 */
package com.elralio.smarthome.ui.device.lock.manage;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class LockKeyAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds header beans and key beans mixed in display order, so an adapter position indexes
     * straight into it. getItems returns this same list, not a copy.
     */
    private ArrayList<LockKeyBean> items = new ArrayList<>();
    private OnKeyActionListener listener;

    public LockKeyAdapter2(OnKeyActionListener listener){
        this.listener = listener;
    }

    /**
     * Compares the current time in whole seconds with startTime and endTime, and both bounds are
     * inclusive. For example, with start 1000 and end 2000, a current time of 1500 s gives true
     * and 2001 s gives false.
     */
    private boolean isKeyValid(LockKeyBean key){
        long time = System.currentTimeMillis();
        long seconds = time/1000;
        if(key.startTime <= seconds && key.endTime >= seconds){
            return true;
        }
        return false;
    }

    public List<LockKeyBean> getItems(){
        return items;
    }

    /**
     * A null list leaves the current items untouched. Any other list, even an empty one, rebuilds
     * items from scratch.
     */
    public void setKeys(List<LockKeyBean> keys){
        if(keys == null)
            return;
        ArrayList<LockKeyBean> admins = new ArrayList();
        ArrayList<LockKeyBean> users = new ArrayList();
        ArrayList<LockKeyBean> tempUsers = new ArrayList();
        for (LockKeyBean key : keys) {
            // Every key starts with a divider, and only the last key of each group has it turned
            // off further down.
            key.showUnderline = true;
            // keyRole 2 goes to admins, 1 to users and 4 to tempUsers, and each gets a keyName
            // built from keyId. Beans with any other role, including headers whose keyRole is -1,
            // are dropped.
            if(key.keyRole == 2){
                key.keyName = "管理员用户"+key.keyId;
                admins.add(key);
            }else if(key.keyRole == 1){
                key.keyName = "用户"+key.keyId;
                users.add(key);
            }else if(key.keyRole == 4){
                key.keyName = "用户"+key.keyId;
                tempUsers.add(key);
            }
        }
        // Clearing only after grouping means a caller may pass a list that shares beans with
        // items, because the group lists already hold every kept bean.
        items.clear();
        // each non-empty group is preceded by a header item
        LockKeyBean item;
        if(admins.size()>0){
            item = new LockKeyBean();
            item.itemType = 1;
            // The header's keyRole of -1 matches no group, so when the list fragment passes
            // getItems() back into setKeys, the old headers fall out and fresh ones are built.
            item.keyRole = -1;
            items.add(item);
            item.showNoData = false;
            // Hides the divider under the group's last row. With three admins, only the third
            // admin row loses its underline.
            admins.get(admins.size()-1).showUnderline = false;
            items.addAll(admins);
        }
        if(users.size()>0){
            item = new LockKeyBean();
            item.itemType = 2;
            item.keyRole = -1;
            items.add(item);
            item.showNoData = false;
            users.get(users.size()-1).showUnderline = false;
            items.addAll(users);
        }
        if(tempUsers.size()>0){
            item = new LockKeyBean();
            item.itemType = 3;
            item.keyRole = -1;
            items.add(item);
            item.showNoData = false;
            tempUsers.get(tempUsers.size()-1).showUnderline = false;
            items.addAll(tempUsers);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's itemType doubles as the view type: 0 for key rows, 1 for the admin header, 2
        // for the normal-user header and 3 for the temp-user header.
        return items.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LockKeyBean lockKeyBean = items.get(position);
        int viewType = holder.getItemViewType();
        if(viewType == 0){
            KeyItemHolder h = (KeyItemHolder) holder;
            GlideUtil.loadImage(h.avatarView.getContext(), lockKeyBean.avatar, h.avatarView, null);
            // An empty name is replaced with the user string plus keyId and written back into the
            // bean, so later binds and other holders of the bean see that name.
            if(TextUtils.isEmpty(lockKeyBean.name)){
                lockKeyBean.name = h.nameView.getContext().getString(R.string.user)+lockKeyBean.keyId;
            }
            h.nameView.setText(lockKeyBean.name);
            // Only role 4 shows valid or invalid text. It is computed when the row is bound, so it
            // reflects the time of the last bind.
            if(lockKeyBean.keyRole == 4){
                boolean isValid = isKeyValid(lockKeyBean);
                h.remarkView.setText(isValid?R.string.valid:R.string.invalid);
            }else {
                h.remarkView.setText("");
            }
            h.dividerView.setVisibility(lockKeyBean.showUnderline? View.VISIBLE:View.GONE);
            // Saves the bound position so that the click listener can look the bean up in items.
            h.contentView.setTag(position);
        }else {
            View emptyView;
            boolean showNoData = lockKeyBean.showNoData;
            if(viewType == 1){
                emptyView = ((AdminHeaderHolder)holder).emptyView;
            }else if(viewType == 2){
                emptyView = ((NormalUserHeaderHolder)holder).emptyView;
            }else if(viewType == 3){
                emptyView = ((TempUserHeaderHolder)holder).emptyView;
            }else {
                // View types other than 1, 2 and 3 leave the header holder as it is.
                return;
            }
            emptyView.setVisibility(showNoData ? View.VISIBLE: View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key, parent, false);
            return new KeyItemHolder(item);
        }else if(viewType == 1){
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key_header, parent, false);
            return new AdminHeaderHolder(item);
        }else if(viewType == 2){
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key_header, parent, false);
            return new NormalUserHeaderHolder(item);
        }else {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key_header, parent, false);
            return new TempUserHeaderHolder(item);
        }
    }

    public class KeyItemHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public ImageView avatarView;
        public TextView remarkView;
        public View contentView;
        public View dividerView;

        public KeyItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            remarkView = (TextView) itemView.findViewById(R.id.tv_remark);
            dividerView = itemView.findViewById(R.id.line_divider);
            contentView = itemView.findViewById(R.id.item_content);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the adapter position is stored as the view's tag
                    int position = (int) v.getTag();
                    LockKeyBean lockKeyBean = items.get(position);
                    if(listener != null){
                        listener.onItemClick(lockKeyBean);
                    }
                }
            });
        }
    }

    public class AdminHeaderHolder extends RecyclerView.ViewHolder{
        View emptyView;
        public AdminHeaderHolder(View itemView) {
            super(itemView);
            TextView tvRemark = (TextView) itemView.findViewById(R.id.tv_remark);
            tvRemark.setText("管理员");
            TextView addButton = (TextView) itemView.findViewById(R.id.tv_add);
            // The admin header offers no add action, so its add button is hidden.
            addButton.setVisibility(View.GONE);
            emptyView = itemView.findViewById(R.id.layout_nodata);
        }
    }

    public class NormalUserHeaderHolder extends RecyclerView.ViewHolder{
        public TextView addButton;
        public View emptyView;
        public NormalUserHeaderHolder(View itemView) {
            super(itemView);
            TextView tvRemark = (TextView) itemView.findViewById(R.id.tv_remark);
            tvRemark.setText("普通用户");
            addButton = (TextView) itemView.findViewById(R.id.tv_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onAddNormalUser();
                    }
                }
            });
            emptyView = itemView.findViewById(R.id.layout_nodata);
        }
    }

    public class TempUserHeaderHolder extends RecyclerView.ViewHolder{
        public TextView addButton;
        public View emptyView;
        public TempUserHeaderHolder(View itemView) {
            super(itemView);

            TextView tvRemark = (TextView) itemView.findViewById(R.id.tv_remark);
            tvRemark.setText("临时用户");

            View viewMarginTop = itemView.findViewById(R.id.view_margin_top);
            // Only the temp-user header hides this top spacing view.
            viewMarginTop.setVisibility(View.GONE);

            addButton = (TextView) itemView.findViewById(R.id.tv_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onAddTempUser();
                    }
                }
            });
            emptyView = itemView.findViewById(R.id.layout_nodata);
        }
    }

    /**
     * Callbacks raised by the add buttons of the normal-user and temp-user headers and by key-row
     * clicks. Every call site checks the listener for null first.
     */
    public interface OnKeyActionListener{
        public void onAddNormalUser();
        public void onAddTempUser();
        public void onItemClick(LockKeyBean item);
    }

}
