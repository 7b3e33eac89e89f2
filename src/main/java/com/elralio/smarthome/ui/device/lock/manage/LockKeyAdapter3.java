/*
 * Lists a lock's keys for a RecyclerView, grouped by role. setKeys sorts the incoming keys into
 * admin (role 2), member (role 1) and temporary (role 4) buckets and gives each a display name. It
 * then rebuilds the rendered list as one temporary-key header followed by the temporary keys. Each
 * row's view type comes from its bean's itemType, which picks the holder class built in
 * onCreateViewHolder. Row taps and header add buttons are forwarded to a KeyItemListener, which
 * may be null.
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

/**
 * A single adapter that serves both key rows (type 0) and three header kinds (types 1 to 3).
 */
public class LockKeyAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list actually rendered. Adapter positions index into it, and the row click handler reads
     * it through the position stored in the view tag.
     */
    private final ArrayList<LockKeyBean> items = new ArrayList<>();
    /**
     * Role buckets that every non-null setKeys call clears and refills; keys whose role is not 2,
     * 1 or 4 go into none of them.
     */
    private final ArrayList<LockKeyBean> adminKeys = new ArrayList<>();
    private final ArrayList<LockKeyBean> normalKeys = new ArrayList<>();
    private final ArrayList<LockKeyBean> temporaryKeys = new ArrayList<>();
    private final KeyItemListener listener;

    public LockKeyAdapter3(KeyItemListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<LockKeyBean> getItems() {
        return items;
    }

    public List<LockKeyBean> getTemporaryKeys() {
        return temporaryKeys;
    }

    /**
     * A null argument leaves all lists unchanged. Nothing here notifies the RecyclerView, so the
     * caller must trigger a refresh after calling this.
     */
    public void setKeys(List<LockKeyBean> keys) {
        if (keys != null) {
            adminKeys.clear();
            normalKeys.clear();
            temporaryKeys.clear();

            // roles: 2 admin, 1 member, 4 temporary
            for (LockKeyBean key : keys) {
                // Every key starts with a divider; only the last temporary key has it turned off
                // further down.
                key.showUnderline = true;
                // The display name is a fixed prefix followed by keyId, so it overwrites any
                // keyName the bean already had.
                if (key.keyRole == 2) {
                    key.keyName = "管理员用户" + key.keyId;
                    adminKeys.add(key);
                } else if (key.keyRole == 1) {
                    key.keyName = "用户" + key.keyId;
                    normalKeys.add(key);
                } else if (key.keyRole == 4) {
                    key.keyName = "用户" + key.keyId;
                    temporaryKeys.add(key);
                }
            }

            // The rendered list is rebuilt from scratch, so the header bean is a new object on
            // every call.
            items.clear();
            // 临时密码显示
            LockKeyBean header = new LockKeyBean();
            // itemType 3 selects TemporaryHeaderHolder. keyRole -1 keeps the header out of every
            // role check above.
            header.itemType = 3;
            header.keyRole = -1;
            items.add(header);

            // For example, with three temporary keys the list becomes header at 0 and keys at 1 to
            // 3, and the key at 3 has no divider. With none, the list holds only the header, which
            // shows its no-data view.
            if (temporaryKeys.size() > 0) {
                header.showNoData = false;
                temporaryKeys.get(temporaryKeys.size() - 1).showUnderline = false;
                items.addAll(temporaryKeys);
            } else {
                header.showNoData = true;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is whatever itemType the bean carries: 0 binds as a key row and 1, 2 or 3
        // as the matching header.
        return items.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LockKeyBean key = items.get(position);
        if (holder.getItemViewType() == 0) {
            KeyViewHolder holder1 = (KeyViewHolder) holder;
            GlideUtil.loadAvatar(holder1.avatarView.getContext(), key.avatar, holder1.avatarView);
            holder1.nameView.setText(key.keyName);
            // An empty or null remark shows the add_remark prompt instead of a blank.
            if (TextUtils.isEmpty(key.name)) {
                holder1.remarkView.setText(R.string.add_remark);
            } else {
                holder1.remarkView.setText(key.name);
            }
            holder1.dividerView.setVisibility(key.showUnderline ? View.VISIBLE : View.GONE);
            // The position is stored as a tag because the click listener is created once per
            // holder in its constructor. Each rebind overwrites the tag, so a recycled view
            // reports its current row.
            holder1.contentView.setTag(position);
        } else {
            if (holder.getItemViewType() == 1) {
                AdminHeaderHolder headerHolder = (AdminHeaderHolder) holder;
                headerHolder.emptyView.setVisibility(key.showNoData ? View.VISIBLE : View.GONE);
            } else if (holder.getItemViewType() == 2) {
                NormalHeaderHolder headerHolder = (NormalHeaderHolder) holder;
                headerHolder.emptyView.setVisibility(key.showNoData ? View.VISIBLE : View.GONE);
            } else if (holder.getItemViewType() == 3) {
                TemporaryHeaderHolder headerHolder = (TemporaryHeaderHolder) holder;
                headerHolder.emptyView.setVisibility(key.showNoData ? View.VISIBLE : View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 0, 1 or 2 falls through to the temporary header. All three
        // header kinds inflate the same layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_lock_key, parent, false);
            return new KeyViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_lock_key_header, parent, false);
            return new AdminHeaderHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_lock_key_header, parent, false);
            return new NormalHeaderHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_lock_key_header, parent, false);
            return new TemporaryHeaderHolder(view);
        }
    }

    public class KeyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, remarkView;
        public ImageView avatarView;
        public View dividerView, contentView;

        public KeyViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            remarkView = itemView.findViewById(R.id.tv_remark);
            dividerView = itemView.findViewById(R.id.line_divider);
            contentView = itemView.findViewById(R.id.item_content);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the position from the last bind, which indexes items at click
                    // time.
                    int position = (Integer) v.getTag();
                    LockKeyBean key = items.get(position);

                    if (listener != null) {
                        listener.onItemClick(key);
                    }
                }
            });
        }
    }

    public class AdminHeaderHolder extends RecyclerView.ViewHolder {
        public TextView addButton;
        View emptyView;

        public AdminHeaderHolder(View itemView) {
            super(itemView);
            // The title is set once here, since header binding only toggles the empty view.
            TextView title = itemView.findViewById(R.id.tv_remark);
            title.setText("管理员");

            addButton = itemView.findViewById(R.id.tv_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddNormalKey();
                    }
                }
            });
            // Unlike the other headers, the admin header hides its top margin view.
            itemView.findViewById(R.id.view_margin_top).setVisibility(View.GONE);
            emptyView = itemView.findViewById(R.id.layout_nodata);
        }
    }

    public class NormalHeaderHolder extends RecyclerView.ViewHolder {
        public TextView addButton;
        public View emptyView;

        public NormalHeaderHolder(View itemView) {
            super(itemView);
            TextView title = itemView.findViewById(R.id.tv_remark);
            title.setText("普通用户");

            addButton = itemView.findViewById(R.id.tv_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddNormalKey();
                    }
                }
            });
            emptyView = itemView.findViewById(R.id.layout_nodata);
        }
    }

    public class TemporaryHeaderHolder extends RecyclerView.ViewHolder {
        public TextView addButton;
        public View emptyView;

        public TemporaryHeaderHolder(View itemView) {
            super(itemView);
            TextView title = itemView.findViewById(R.id.tv_remark);
            title.setText(R.string.temporary_password);

            addButton = itemView.findViewById(R.id.tv_add);
            // Only this header's add button routes to onAddTemporaryKey.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddTemporaryKey();
                    }
                }
            });
            emptyView = itemView.findViewById(R.id.layout_nodata);
        }
    }

    /**
     * Callbacks for the host. Each call site checks the listener for null first.
     */
    public interface KeyItemListener {
        void onItemClick(LockKeyBean item);

        void onAddNormalKey();

        void onAddTemporaryKey();
    }
}
