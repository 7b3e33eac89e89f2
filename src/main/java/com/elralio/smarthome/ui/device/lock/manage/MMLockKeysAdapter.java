/*
 * Turns a flat list of lock keys into RecyclerView rows: one header followed by the keyRole 4
 * keys, each row showing avatar, generated label and remark. setData sorts keys into manager (role
 * 2), normal (role 1) and role 4 lists, labels each one and rebuilds dataList, the only list that
 * the row methods read. Each row's type comes from the bean's itemType and selects a key row or
 * one of three header holders. Add buttons and row taps are forwarded to the KeysAdapterListener
 * given to the constructor.
 */
package com.elralio.smarthome.ui.device.lock.manage;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.elralio.smarthome.support.image.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class MMLockKeysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order, headers included; getItemCount, getItemViewType and onBindViewHolder
     * all read it by position. getData returns this same list, so changes made through it change
     * the rows.
     */
    private final ArrayList<LockKeyBean> dataList;

    private final ArrayList<LockKeyBean> dataManagerList;
    private final ArrayList<LockKeyBean> dataNormalList;
    private final ArrayList<LockKeyBean> dataTempList;

    // 外部回调接口
    private final KeysAdapterListener keysAdapterListener;

    public List<LockKeyBean> getData() {
        return dataList;
    }

    public List<LockKeyBean> getTempList() {
        return dataTempList;
    }

    public MMLockKeysAdapter(KeysAdapterListener listener) {
        dataList = new ArrayList<>();
        dataManagerList = new ArrayList<>();
        dataNormalList = new ArrayList<>();
        dataTempList = new ArrayList<>();

        keysAdapterListener = listener;
    }

    /**
     * 按角色分组钥匙，列表中只显示临时密码分组的表头及其钥匙
     */
    public void setData(List<LockKeyBean> list) {
        // A null list is ignored and the previous rows stay. setData does not notify the adapter,
        // so callers must refresh the RecyclerView after calling it.
        if (list == null) {
            return;
        }
        dataManagerList.clear();
        dataNormalList.clear();
        dataTempList.clear();
        for (LockKeyBean keyBean : list) {
            // Beans are changed in place. Each accepted key gets showUnderline reset and a keyName
            // made of a role prefix plus keyId. Keys whose role is not 1, 2 or 4 are left out of
            // every list.
            keyBean.showUnderline = true;
            if (keyBean.keyRole == 2) { // 管理员
                keyBean.keyName = "管理员用户" + keyBean.keyId;
                dataManagerList.add(keyBean);
            } else if (keyBean.keyRole == 1) { // 普通用户
                keyBean.keyName = "用户" + keyBean.keyId;
                dataNormalList.add(keyBean);
            } else if (keyBean.keyRole == 4) {
                keyBean.keyName = "用户" + keyBean.keyId;
                dataTempList.add(keyBean);
            }
        }
        dataList.clear();

        // Worked example: roles [2, 4, 1, 4] with keyIds a, b, c, d give manager [a], normal [c],
        // role 4 list [b, d], and dataList [header, b, d] with showNoData false and d's underline
        // off. With no role 4 keys, dataList holds only the header with showNoData true. The
        // header's itemType 3 selects TempViewHolder.
        LockKeyBean emptyHeader = new LockKeyBean();
        emptyHeader.itemType = 3;
        emptyHeader.keyRole = -1;
        dataList.add(emptyHeader);

        if (dataTempList.size() > 0) {
            emptyHeader.showNoData = false;
            // 最后一项不显示分隔线
            dataTempList.get(dataTempList.size() - 1).showUnderline = false;
            dataList.addAll(dataTempList);
        } else {
            emptyHeader.showNoData = true;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a key row, and 1 and 2 are the manager and normal headers. Any other value,
        // including the 3 set in setData, falls through to the role 4 header. setData never sets
        // itemType on key beans, so they render as key rows only while their itemType is 0.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key, parent, false);
            return new KeyViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key_header, parent, false);
            return new ManagerHeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key_header, parent, false);
            return new NormalViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key_header, parent, false);
            return new TempViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LockKeyBean keyBean = dataList.get(position);
        int itemViewType = holder.getItemViewType();
        if (itemViewType == 0) {
            KeyViewHolder keyViewHolder = (KeyViewHolder) holder;
            GlideUtil.loadLockKeyAvatar(keyViewHolder.iv_avatar.getContext(), keyBean.avatar, keyViewHolder.iv_avatar);
            keyViewHolder.tv_name.setText(keyBean.keyName);
            if (TextUtils.isEmpty(keyBean.name)) {
                keyViewHolder.tv_remark.setText(R.string.add_remark);
            } else {
                keyViewHolder.tv_remark.setText(keyBean.name);
            }
            // The divider follows showUnderline, which setData turns off only on the last role 4
            // key.
            keyViewHolder.line_divider.setVisibility(keyBean.showUnderline ? View.VISIBLE : View.GONE);

            // 点击事件的标识
            keyViewHolder.item_content.setTag(position);
        } else {
            if (itemViewType == 1) {
                ManagerHeaderViewHolder managerHeaderViewHolder = (ManagerHeaderViewHolder) holder;
                managerHeaderViewHolder.layout_no_data.setVisibility(keyBean.showNoData ? View.VISIBLE : View.GONE);
            } else if (itemViewType == 2) {
                NormalViewHolder groupHeaderViewHolder = (NormalViewHolder) holder;
                groupHeaderViewHolder.layout_no_data.setVisibility(keyBean.showNoData ? View.VISIBLE : View.GONE);
            } else if (itemViewType == 3) {
                TempViewHolder tempViewHolder = (TempViewHolder) holder;
                tempViewHolder.layout_no_data.setVisibility(keyBean.showNoData ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).itemType;
    }


    /**
     * As a non-static inner class, it reads the adapter's dataList and listener directly. The
     * click listener is attached once per holder and takes the position from the tag set on each
     * bind, so a recycled holder reports the row it currently shows.
     */
    public class KeyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_avatar;
        public TextView tv_name;
        public TextView tv_remark;
        public View line_divider;
        public View item_content;

        public KeyViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            tv_remark = itemView.findViewById(R.id.tv_remark);
            line_divider = itemView.findViewById(R.id.line_divider);
            item_content = itemView.findViewById(R.id.item_content);
            item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    LockKeyBean lockKeyBean = dataList.get(position);
                    if (keysAdapterListener != null) {
                        keysAdapterListener.onItemClick(lockKeyBean);
                    }
                }
            });
        }
    }

    /**
     * Header for the role 4 group, titled with the temporary password string; its add button calls
     * onTempKeyAdd.
     */
    public class TempViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_add;
        public View layout_no_data;

        public TempViewHolder(View itemView) {
            super(itemView);
            TextView tv_remark = itemView.findViewById(R.id.tv_remark);
            tv_remark.setText(R.string.temporary_password);

            tv_add = itemView.findViewById(R.id.tv_add);
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (keysAdapterListener != null) {
                        keysAdapterListener.onTempKeyAdd();
                    }
                }
            });
            layout_no_data = itemView.findViewById(R.id.layout_nodata);
        }
    }


    /**
     * Header for the normal group; its add button calls onNormalKeyAdd.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_add;
        public View layout_no_data;

        public NormalViewHolder(View itemView) {
            super(itemView);
            TextView tv_remark = itemView.findViewById(R.id.tv_remark);
            tv_remark.setText("普通用户");

            tv_add = itemView.findViewById(R.id.tv_add);
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (keysAdapterListener != null) {
                        keysAdapterListener.onNormalKeyAdd();
                    }
                }
            });
            layout_no_data = itemView.findViewById(R.id.layout_nodata);
        }
    }


    /**
     * The manager header forwards its add button to onNormalKeyAdd, the same callback as the
     * normal header, and hides its top margin view.
     */
    public class ManagerHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_add;
        View layout_no_data;

        public ManagerHeaderViewHolder(View itemView) {
            super(itemView);
            TextView tv_remark = itemView.findViewById(R.id.tv_remark);
            tv_remark.setText("管理员");

            tv_add = (TextView) itemView.findViewById(R.id.tv_add);
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (keysAdapterListener != null) {
                        keysAdapterListener.onNormalKeyAdd();
                    }
                }
            });

            View marginTop = itemView.findViewById(R.id.view_margin_top);
            marginTop.setVisibility(View.GONE);
            layout_no_data = itemView.findViewById(R.id.layout_nodata);
        }
    }


    /**
     * Every call site checks the listener for null first, so a null listener just turns clicks
     * into no-ops.
     */
    public interface KeysAdapterListener {
        public void onNormalKeyAdd();

        public void onTempKeyAdd();

        public void onItemClick(LockKeyBean lockKeyBean);
    }
}
