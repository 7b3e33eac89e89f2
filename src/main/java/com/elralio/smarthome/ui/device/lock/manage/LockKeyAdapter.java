/*
 * Turns a flat list of lock keys into a grouped RecyclerView list with three sections: admins,
 * normal users and temporary users. setKeys rebuilds the single backing list as header, its keys,
 * header, its keys, and so on. Each bean's itemType serves as the view type, so onCreateViewHolder
 * and onBindViewHolder dispatch on it. Key rows remember their position in a view tag, which lets
 * a click find the bean. Clicks on rows and on the header add buttons go to the KeyActionListener
 * given to the constructor.
 */
package com.elralio.smarthome.ui.device.lock.manage;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class LockKeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list that every position and view type indexes into; setKeys clears and refills it
     * in place.
     */
    private ArrayList<LockKeyBean> keys = new ArrayList<>();

    private KeyActionListener listener;

    public LockKeyAdapter(KeyActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it affect what the
     * adapter shows.
     */
    public List<LockKeyBean> getKeys() {
        return keys;
    }

    /**
     * Groups keys by role and inserts a header before each group. For example, roles [2, 1, 1, 4,
     * 3] give: admin header, admin key, normal header, normal key, normal key (divider hidden),
     * temp header, temp key. That is seven rows, and the role-3 key is dropped. No change
     * notification is sent here.
     */
    public void setKeys(List<LockKeyBean> keys) {
        // A null list leaves the current rows untouched rather than clearing them.
        if (keys == null) {
            return;
        }
        ArrayList<LockKeyBean> admins = new ArrayList<>();
        ArrayList<LockKeyBean> normals = new ArrayList<>();
        ArrayList<LockKeyBean> temps = new ArrayList<>();
        for (LockKeyBean lockKeyBean : keys) {
            // Every key starts with its divider shown; only the last key of each group is cleared
            // below, so no divider appears just above the next header.
            lockKeyBean.showUnderline = true;
            // Only roles 2, 1 and 4 are kept; any other role falls to default and is left out.
            // keyName is overwritten on the caller's own beans as a label plus the keyId.
            switch (lockKeyBean.keyRole) {
                case 2:
                    lockKeyBean.keyName = "管理员用户" + lockKeyBean.keyId;
                    admins.add(lockKeyBean);
                    break;
                case 1:
                    lockKeyBean.keyName = "用户" + lockKeyBean.keyId;
                    normals.add(lockKeyBean);
                    break;
                case 4:
                    lockKeyBean.keyName = "用户" + lockKeyBean.keyId;
                    temps.add(lockKeyBean);
                    break;
                default:
                    break;
            }
        }
        this.keys.clear();
        // Headers are new beans marked with keyRole -1 and itemType 1, 2 or 3. All three headers
        // are always added, even for an empty group, in which case showNoData makes the header
        // show its empty-state layout.
        LockKeyBean adminHeader = new LockKeyBean();
        adminHeader.itemType = 1;
        adminHeader.keyRole = -1;
        this.keys.add(adminHeader);
        if (admins.size() > 0) {
            adminHeader.showNoData = false;
            admins.get(admins.size() - 1).showUnderline = false;
            this.keys.addAll(admins);
        } else {
            adminHeader.showNoData = true;
        }
        LockKeyBean normalHeader = new LockKeyBean();
        normalHeader.itemType = 2;
        normalHeader.keyRole = -1;
        this.keys.add(normalHeader);
        if (normals.size() > 0) {
            normalHeader.showNoData = false;
            normals.get(normals.size() - 1).showUnderline = false;
            this.keys.addAll(normals);
        } else {
            normalHeader.showNoData = true;
        }
        LockKeyBean tempHeader = new LockKeyBean();
        tempHeader.itemType = 3;
        tempHeader.keyRole = -1;
        this.keys.add(tempHeader);
        if (temps.size() > 0) {
            tempHeader.showNoData = false;
            temps.get(temps.size() - 1).showUnderline = false;
            this.keys.addAll(temps);
        } else {
            tempHeader.showNoData = true;
        }
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    /**
     * The bean's itemType is the view type: 0 is a key row, 1 to 3 are the admin, normal and
     * temporary headers.
     */
    @Override
    public int getItemViewType(int position) {
        return keys.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LockKeyBean keyBean = keys.get(position);
        // Dispatches on the holder's type rather than the bean's, so the cast matches the holder
        // class that onCreateViewHolder built for this type.
        int type = holder.getItemViewType();
        if (type == 0) {
            KeyItemViewHolder itemHolder = (KeyItemViewHolder) holder;
            GlideUtil.loadIcon(itemHolder.avatarView.getContext(), keyBean.avatar, itemHolder.avatarView);
            itemHolder.nameView.setText(keyBean.keyName);
            // A key with no remark shows the add-remark prompt string instead of blank text.
            if (TextUtils.isEmpty(keyBean.name)) {
                itemHolder.remarkView.setText(R.string.add_remark);
            } else {
                itemHolder.remarkView.setText(keyBean.name);
            }
            itemHolder.dividerView.setVisibility(keyBean.showUnderline?View.VISIBLE:View.GONE);
            // Stores the adapter position for the click listener; it is rewritten on every bind,
            // so a recycled holder points at its current row.
            itemHolder.contentView.setTag(position);
        } else if (type == 1) {
            View noDataLayout = ((AdminHeaderViewHolder) holder).noDataLayout;
            noDataLayout.setVisibility(keyBean.showNoData ? View.VISIBLE : View.GONE);
        } else if (type == 2) {
            View noDataLayout = ((NormalHeaderViewHolder) holder).noDataLayout;
            noDataLayout.setVisibility(keyBean.showNoData ? View.VISIBLE : View.GONE);
        }
        else if (type == 3) {
            View noDataLayout = ((TempHeaderViewHolder) holder).noDataLayout;
            noDataLayout.setVisibility(keyBean.showNoData ? View.VISIBLE : View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is a key row, and 1 and 2 are specific headers; any other value reaches the final
        // branch and becomes a temporary-user header.
        if (viewType == 0) {
            View keyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key, parent, false);
            return new KeyItemViewHolder(keyView);
        } else if (viewType == 1) {
            // All three headers inflate the same layout; they differ only in the label text, the
            // listener call and the top margin each constructor sets.
            View adminHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key_header, parent, false);
            return new AdminHeaderViewHolder(adminHeader);
        } else if (viewType == 2) {
            View normalHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key_header, parent, false);
            return new NormalHeaderViewHolder(normalHeader);
        } else {
            View tempHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key_header, parent, false);
            return new TempHeaderViewHolder(tempHeader);
        }
    }

    public class KeyItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView remarkView;
        public ImageView avatarView;
        public View dividerView;
        public View contentView;

        public KeyItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            remarkView = itemView.findViewById(R.id.tv_remark);
            dividerView = itemView.findViewById(R.id.line_divider);
            contentView = itemView.findViewById(R.id.item_content);
            // The listener is attached once per holder. It reads the position from the tag at
            // click time instead of capturing it, so rebinding keeps it correct.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is always set in onBindViewHolder before the row is shown, so the
                    // cast to int finds an Integer.
                    int position = (int) v.getTag();
                    LockKeyBean lockKeyBean = keys.get(position);
                    if (listener != null) {
                        listener.onKeyItemClick(lockKeyBean);
                    }
                }
            });
        }
    }

    public class TempHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView addButton;
        public View noDataLayout;

        public TempHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            TextView remarkView = itemView.findViewById(R.id.tv_remark);
            // The label is fixed per header kind, so it is set once when the holder is created
            // instead of on every bind.
            remarkView.setText("临时用户");
            addButton = itemView.findViewById(R.id.tv_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The temporary-user header is the only one that calls onAddTempUser.
                        listener.onAddTempUser();
                    }
                }
            });
            noDataLayout = itemView.findViewById(R.id.layout_nodata);
        }
    }

    public class NormalHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView addButton;
        public View noDataLayout;

        public NormalHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            TextView remarkView = itemView.findViewById(R.id.tv_remark);
            remarkView.setText("普通用户");
            addButton = itemView.findViewById(R.id.tv_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddUser();
                    }
                }
            });
            this.noDataLayout = itemView.findViewById(R.id.layout_nodata);
        }
    }

    public class AdminHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView addButton;
        View noDataLayout;

        public AdminHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            TextView remarkView = itemView.findViewById(R.id.tv_remark);
            remarkView.setText("管理员");
            addButton = itemView.findViewById(R.id.tv_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The admin header calls the same onAddUser callback as the normal-user
                        // header.
                        listener.onAddUser();
                    }
                }
            });
            View marginView = itemView.findViewById(R.id.view_margin_top);
            // The top margin is hidden only for the admin header, which setKeys always puts first
            // in the list.
            marginView.setVisibility(View.GONE);
            noDataLayout = itemView.findViewById(R.id.layout_nodata);
        }
    }

    /**
     * The adapter null-checks the listener before every call, so passing null simply disables the
     * callbacks.
     */
    public interface KeyActionListener {
        void onKeyItemClick(LockKeyBean lockKeyBean);

        void onAddUser();

        void onAddTempUser();
    }
}
