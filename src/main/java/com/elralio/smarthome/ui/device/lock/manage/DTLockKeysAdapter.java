/*
 * Turns a flat list of lock keys into one sectioned RecyclerView list: three header rows, with
 * itemType 1, 2 and 3, each followed by the keys whose keyRole is 2, 1 and 4 respectively. setData
 * rebuilds dataList and writes display fields (keyName, showUnderline, showNoData) directly onto
 * the beans passed in. getItemViewType hands each row's itemType to onCreateViewHolder, which
 * picks a key holder or one of three header holders, and onBindViewHolder then fills the row from
 * the same bean. Row clicks and the headers' add buttons are reported through KeysAdapterListener.
 * setData does not notify RecyclerView, so the caller has to do that after each call.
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

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.elralio.smarthome.support.image.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class DTLockKeysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, and every click handler checks it before calling.
     */
    private KeysAdapterListener keysAdapterListener;
    /**
     * Headers and keys are mixed in display order, and adapter positions index straight into this
     * list.
     */
    private ArrayList<LockKeyBean> dataList = new ArrayList<>();


    /**
     * Returns the live backing list, not a copy.
     */
    public List<LockKeyBean> getData() {
        return dataList;
    }

    /**
     * A null list leaves the current rows untouched. Keys whose role is not 1, 2 or 4 are dropped.
     * For example, one role-2 key, no role-1 keys and two role-4 keys give six rows: header 1, the
     * key, header 2 with no data, header 3, and the two keys.
     */
    public void setData(List<LockKeyBean> lockKeyBeans) {
        if (lockKeyBeans != null) {
            ArrayList<LockKeyBean> manages = new ArrayList<>();
            ArrayList<LockKeyBean> normals = new ArrayList<>();
            ArrayList<LockKeyBean> temps = new ArrayList<>();
            for (int i = 0; i < lockKeyBeans.size(); i++) {
                LockKeyBean item = lockKeyBeans.get(i);
                // Every key first gets a divider, and the last key of each group has its divider
                // cleared below. With manager keys A and B, A keeps its divider and B loses it.
                item.showUnderline = true;
                if (item.keyRole == 2) {
                    // The display name is a fixed prefix followed by keyId. Role 1 and role 4 keys
                    // share the same prefix.
                    item.keyName = "管理员用户" + item.keyId;
                    manages.add(item);
                } else if (item.keyRole == 1) {
                    item.keyName = "用户" + item.keyId;
                    normals.add(item);
                } else if (item.keyRole == 4) {
                    item.keyName = "用户" + item.keyId;
                    temps.add(item);
                }
            }
            // Cleared only after partitioning, so reading from the input list is unaffected even
            // when it is the list that getData returns.
            dataList.clear();

            // Headers are synthetic beans: itemType selects the header holder, and keyRole -1
            // keeps them apart from real roles.
            LockKeyBean managerHeader = new LockKeyBean();
            managerHeader.itemType = 1;
            managerHeader.keyRole = -1;
            dataList.add(managerHeader);
            // An empty group shows its header's no-data layout instead of key rows.
            if (manages.size() > 0) {
                managerHeader.showNoData = false;
                manages.get(manages.size() - 1).showUnderline = false;
                dataList.addAll(manages);
            } else {
                managerHeader.showNoData = true;
            }

            LockKeyBean normalHeader = new LockKeyBean();
            normalHeader.itemType = 2;
            normalHeader.keyRole = -1;
            dataList.add(normalHeader);
            if (normals.size() > 0) {
                normalHeader.showNoData = false;
                normals.get(normals.size() - 1).showUnderline = false;
                dataList.addAll(normals);
            } else {
                normalHeader.showNoData = true;
            }

            LockKeyBean tempHeader = new LockKeyBean();
            tempHeader.itemType = 3;
            tempHeader.keyRole = -1;
            dataList.add(tempHeader);
            if (temps.size() > 0) {
                tempHeader.showNoData = false;
                temps.get(temps.size() - 1).showUnderline = false;
                dataList.addAll(temps);
            } else {
                tempHeader.showNoData = true;
            }
        }
    }

    public DTLockKeysAdapter(KeysAdapterListener listener) {
        this.keysAdapterListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's itemType is the view type. Key beans keep whatever itemType they arrive with,
        // since setData never sets it on them.
        return dataList.get(position).itemType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // Types 1 to 3 inflate the same header layout. Any value other than 0, 1 or 2 falls
        // through to TempViewHolder.
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key, parent, false);
            return new KeyViewHolder(itemView);
        } else if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key_header, parent, false);
            return new ManagerHeaderViewHolder(itemView);
        } else if (viewType == 2) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key_header, parent, false);
            return new NormalViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key_header, parent, false);
            return new TempViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LockKeyBean item = dataList.get(position);
        // The holder's type matches this row, because RecyclerView created the holder from
        // getItemViewType for the same position.
        final int itemViewType = holder.getItemViewType();
        if (itemViewType == 0) {
            KeyViewHolder keyViewHolder = (KeyViewHolder) holder;
            GlideUtil.loadLockKeyAvatar(keyViewHolder.iv_avatar.getContext(), item.avatar, keyViewHolder.iv_avatar);
            keyViewHolder.tv_name.setText(item.keyName);
            // A key with no remark shows the add-remark placeholder instead.
            if (TextUtils.isEmpty(item.name)) {
                keyViewHolder.tv_remark.setText(R.string.add_remark);
            } else {
                keyViewHolder.tv_remark.setText(item.name);
            }
            keyViewHolder.line_divider.setVisibility(item.showUnderline ? View.VISIBLE : View.GONE);
            // The click handler reads this tag back to find the bean, so it holds the position
            // from the last bind.
            keyViewHolder.item_content.setTag(position);
        } else if (itemViewType == 1) {
            ((ManagerHeaderViewHolder) holder).layout_nodata.setVisibility(item.showNoData ? View.VISIBLE : View.GONE);
        } else if (itemViewType == 2) {
            ((NormalViewHolder) holder).layout_nodata.setVisibility(item.showNoData ? View.VISIBLE : View.GONE);
        } else if (itemViewType == 3) {
            ((TempViewHolder) holder).layout_nodata.setVisibility(item.showNoData ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Holder for key rows, where tapping the content area reports that row's bean.
     */
    public class KeyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_avatar;
        public TextView tv_name;
        public TextView tv_remark;
        public View line_divider;
        public View item_content;

        public KeyViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tv_remark = (TextView) itemView.findViewById(R.id.tv_remark);
            line_divider = itemView.findViewById(R.id.line_divider);
            item_content = itemView.findViewById(R.id.item_content);
            item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the bean up again in dataList at click time, using the position stored
                    // when the row was last bound.
                    int pos = (int) v.getTag();
                    LockKeyBean lockKeyBean = dataList.get(pos);
                    if (keysAdapterListener != null) {
                        keysAdapterListener.onItemClick(lockKeyBean);
                    }
                }
            });
        }
    }

    /**
     * Holder for the first section header. Its top margin is hidden because it is the first row of
     * the list.
     */
    public class ManagerHeaderViewHolder extends RecyclerView.ViewHolder {
        View layout_nodata;
        public TextView tv_add;

        public ManagerHeaderViewHolder(View itemView) {
            super(itemView);
            TextView textView = (TextView) itemView.findViewById(R.id.tv_remark);
            textView.setText("管理员");
            tv_add = (TextView) itemView.findViewById(R.id.tv_add);
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (keysAdapterListener != null) {
                        keysAdapterListener.onNormalKeyAdd();
                    }
                }
            });
            // Done once in the constructor, since binding only toggles the no-data layout.
            itemView.findViewById(R.id.view_margin_top).setVisibility(View.GONE);
            layout_nodata = itemView.findViewById(R.id.layout_nodata);
        }
    }

    /**
     * Holder for the second section header, whose add button reports onNormalKeyAdd.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_add;
        public View layout_nodata;

        public NormalViewHolder(View itemView) {
            super(itemView);
            TextView textView = (TextView) itemView.findViewById(R.id.tv_remark);
            textView.setText("普通用户");
            tv_add = (TextView) itemView.findViewById(R.id.tv_add);
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (keysAdapterListener != null) {
                        keysAdapterListener.onNormalKeyAdd();
                    }
                }
            });
            layout_nodata = itemView.findViewById(R.id.layout_nodata);
        }
    }

    /**
     * Holder for the third section header, whose add button reports onTempKeyAdd.
     */
    public class TempViewHolder extends RecyclerView.ViewHolder {
        public View layout_nodata;
        public TextView tv_add;

        public TempViewHolder(View itemView) {
            super(itemView);
            TextView textView = (TextView) itemView.findViewById(R.id.tv_remark);
            textView.setText("临时用户");
            tv_add = (TextView) itemView.findViewById(R.id.tv_add);
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (keysAdapterListener != null) {
                        keysAdapterListener.onTempKeyAdd();
                    }
                }
            });
            layout_nodata = itemView.findViewById(R.id.layout_nodata);
        }
    }

    /**
     * Implemented by the hosting screen to receive key taps and the two add requests.
     */
    public interface KeysAdapterListener {
        void onItemClick(LockKeyBean lockKeyBean);

        void onNormalKeyAdd();

        void onTempKeyAdd();
    }
}
