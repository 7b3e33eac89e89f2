/*
 * Shows a lock's keys as one RecyclerView list grouped by role, with section headers mixed into
 * the same list. setData turns a flat key list into dataList, adding synthetic LockKeyBean header
 * rows whose itemType (1, 2 or 3) doubles as the view type. Real keys are expected to carry
 * itemType 0. onCreateViewHolder and onBindViewHolder pick a holder for each view type. Each
 * holder's click listeners report key taps and add-button taps to the KeysAdapterListener passed
 * to the constructor.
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

public class LSLockKeysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, header rows included; getData returns this same list, not a copy.
     */
    private ArrayList<LockKeyBean> dataList = new ArrayList<>();
    private KeysAdapterListener keysAdapterListener;

    public LSLockKeysAdapter(KeysAdapterListener keysAdapterListener) {
        this.keysAdapterListener = keysAdapterListener;
    }

    public List<LockKeyBean> getData() {
        return dataList;
    }

    /**
     * LockKeyBean中itemType：
     * 0：普通LockKeyBean,包含密钥名称、角色对应的item
     * 1：管理员标题，不包含任何密钥对象信息
     * 2：普通用户标题+添加密钥按钮，不包含任何密钥对象信息
     * 3：临时用户标题+添加密钥按钮，不包含任何密钥对象信息
     *
     * @param list 密钥列表
     */
    public void setData(List<LockKeyBean> list) {
        // A null list leaves the current rows as they are. Rows are rebuilt in place, and no
        // notify call is made here.
        if (list != null) {
            ArrayList<LockKeyBean> managerKeysList = new ArrayList<>();
            ArrayList<LockKeyBean> normalKeysList = new ArrayList<>();
            ArrayList<LockKeyBean> tempKeysList = new ArrayList<>();
            for (LockKeyBean bean : list) {
                // Reset on every call, so a key that was last in a group earlier gets its divider
                // back.
                bean.showUnderline = true;
                // Keys with a role other than 2, 1 or 4 are dropped from the list.
                if (bean.keyRole == 2) {
                    // 管理员密钥
                    bean.keyName = "管理员用户" + bean.keyId;
                    // keyName is overwritten on every setData call.
                    managerKeysList.add(bean);
                } else if (bean.keyRole == 1) {
                    // 普通密钥
                    bean.keyName = "用户" + bean.keyId;
                    normalKeysList.add(bean);
                } else if (bean.keyRole == 4) {
                    // 临时密钥
                    bean.keyName = "用户" + bean.keyId;
                    tempKeysList.add(bean);
                }
            }

            // 替换list
            dataList.clear();
            // Sections are always ordered managers, then normal users, then temporary users. An
            // empty manager or normal group gets no header. The temporary-user header is always
            // shown, and sets showNoData when its group is empty.
            if (managerKeysList.size() > 0) {
                // 分组标题
                LockKeyBean bean = new LockKeyBean();
                // keyRole -1 keeps the header distinct from real keys; binding reads only itemType
                // for these rows.
                bean.itemType = 1;
                bean.keyRole = -1;
                dataList.add(bean);
                // Set after the add, which still works because the list holds the same object. It
                // is always false for this header, since the header exists only when its group is
                // non-empty.
                bean.showNoData = false;

                // 最后一个没有下划线
                managerKeysList.get(managerKeysList.size() - 1).showUnderline = false;
                dataList.addAll(managerKeysList);
            }

            if (normalKeysList.size() > 0) {
                // 分组标题
                LockKeyBean bean = new LockKeyBean();
                bean.itemType = 2;
                bean.keyRole = -1;
                dataList.add(bean);
                bean.showNoData = false;

                // 最后一个没有下划线
                normalKeysList.get(normalKeysList.size() - 1).showUnderline = false;
                dataList.addAll(normalKeysList);
            }

            // 分组标题
            LockKeyBean bean = new LockKeyBean();
            bean.itemType = 3;
            bean.keyRole = -1;
            dataList.add(bean);
            bean.showNoData = tempKeysList.isEmpty();

            if (tempKeysList.size() > 0) {
                // 最后一个没有下划线
                tempKeysList.get(tempKeysList.size() - 1).showUnderline = false;
                dataList.addAll(tempKeysList);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 0, 1 or 2 falls through to the temporary-user header.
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
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LockKeyBean lockKeyBean = dataList.get(position);

        if (holder.getItemViewType() == 0) {
            KeyViewHolder keyViewHolder = (KeyViewHolder) holder;
            GlideUtil.loadLockKeyAvatar(keyViewHolder.iv_avatar.getContext(), lockKeyBean.avatar, keyViewHolder.iv_avatar);
            // The fallback name is written back into the bean, so it stays in dataList and later
            // callbacks receive it.
            if (TextUtils.isEmpty(lockKeyBean.name)) {
                lockKeyBean.name = keyViewHolder.tv_name.getContext().getString(R.string.user) + lockKeyBean.keyId;
            }
            keyViewHolder.tv_name.setText(lockKeyBean.name);
            // Validity is computed at bind time, so the label changes only when the row is bound
            // again.
            if (lockKeyBean.keyRole == 4) {
                // 计算当前时间和密钥的time
                boolean isKeyInValidTime = getIsKeyInValidTime(lockKeyBean);
                keyViewHolder.tv_remark.setText(isKeyInValidTime ? R.string.valid : R.string.invalid);
            } else {
                keyViewHolder.tv_remark.setText("");
            }
            keyViewHolder.line_divider.setVisibility(lockKeyBean.showUnderline ? View.VISIBLE : View.GONE);
            // The position from bind time is stored so the shared click listener can look up the
            // bean in dataList.
            keyViewHolder.item_content.setTag(position);
        } else if (holder.getItemViewType() == 1) {
            ((ManagerHeaderViewHolder) holder).layout_nodata.setVisibility(lockKeyBean.showNoData ? View.VISIBLE : View.GONE);
        } else if (holder.getItemViewType() == 2) {
            ((NormalViewHolder) holder).layout_nodata.setVisibility(lockKeyBean.showNoData ? View.VISIBLE : View.GONE);
        } else if (holder.getItemViewType() == 3) {
            ((TempViewHolder) holder).layout_nodata.setVisibility(lockKeyBean.showNoData ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows return 1 to 3 and real keys return 0.
        return dataList.get(position).itemType;
    }

    /**
     * Compares in seconds, with both ends inclusive. Example: start 100, end 200 and now 150 give
     * valid. An endTime of 0 is always in the past, so the key shows as invalid.
     */
    private boolean getIsKeyInValidTime(LockKeyBean keyBean) {
        long timeMillis = System.currentTimeMillis();
        long currentTime = timeMillis / 1000;

        return keyBean.startTime <= currentTime && keyBean.endTime >= currentTime;
    }


    public class KeyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public ImageView iv_avatar;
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
                    // Reads the tag set in onBindViewHolder; the bean it finds is the one bound at
                    // that moment.
                    int position = (int) v.getTag();
                    LockKeyBean lockKeyBean = dataList.get(position);

                    // 进入备注
                    if (keysAdapterListener != null) {
                        keysAdapterListener.onItemClick(lockKeyBean);
                    }
                }
            });
        }
    }

    /**
     * The manager header hides the add button and registers no add listener.
     */
    public class ManagerHeaderViewHolder extends RecyclerView.ViewHolder {
        View layout_nodata;

        public ManagerHeaderViewHolder(View itemView) {
            super(itemView);
            ((TextView) itemView.findViewById(R.id.tv_remark)).setText("管理员");
            ((TextView) itemView.findViewById(R.id.tv_add)).setVisibility(View.GONE);
            layout_nodata = itemView.findViewById(R.id.layout_nodata);
        }
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_add;
        public View layout_nodata;

        public NormalViewHolder(View itemView) {
            super(itemView);
            ((TextView) itemView.findViewById(R.id.tv_remark)).setText("普通用户");
            tv_add = itemView.findViewById(R.id.tv_add);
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

    public class TempViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_add;
        public View layout_nodata;

        public TempViewHolder(View itemView) {
            super(itemView);
            ((TextView) itemView.findViewById(R.id.tv_remark)).setText("临时用户");
            // Only the temporary-user header hides view_margin_top.
            itemView.findViewById(R.id.view_margin_top).setVisibility(View.GONE);
            tv_add = itemView.findViewById(R.id.tv_add);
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
     * Callbacks through which the adapter reports a tapped key and taps on the normal-user and
     * temporary-user add buttons.
     */
    public interface KeysAdapterListener {
        void onItemClick(LockKeyBean keyItemBean);
        void onNormalKeyAdd();
        void onTempKeyAdd();
    }

}
