/*
 * Adapts a list of share users to a RecyclerView with three row kinds. Position 0 is a header for
 * the first user, the following positions are ordinary user rows, and one extra row after them
 * holds an add button. Row types are derived purely from position in getItemViewType, and each
 * type inflates its own layout and holder. Clicks on a row's stop-share button or on the add
 * button are forwarded to the ShareActionListener passed to the constructor.
 */
package com.elralio.smarthome.ui.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.support.api.bean.ShareUserBean;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class ShareUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 分享部分列表
     */
    private ArrayList<ShareUserBean> users = new ArrayList<>();
    private ShareActionListener listener;

    /**
     * Read when the add row is bound, so a change takes effect only after that row is rebound, for
     * example via notifyItemChanged.
     */
    private boolean showAddButton = true;

    public ShareUserAdapter(ShareActionListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given users into the adapter's own list; a null argument keeps the current
     * contents. It does not notify the RecyclerView, so callers must do that themselves.
     */
    public void setUsers(List<ShareUserBean> users) {
        if (users != null) {
            this.users.clear();
            this.users.addAll(users);
        }
    }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    @Override
    public int getItemCount() {
        // One row per user plus the trailing add row, so 3 users give 4 rows (positions 0 to 3).
        return users.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before position 0, so an empty user list yields a single add row rather than a
        // header with no user to bind.
        if (position == users.size()) {
            return 2;
        } else if (position == 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_user_manager_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_user, parent, false);
            return new UserViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_bottom, parent, false);
            return new AddViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareUserBean info = null;
        // Only the add row lies past the end of users, so info stays null just for type 2, which
        // does not read it.
        if (position < users.size()) {
            info = users.get(position);
        }
        // getItemViewType() is used as the row's view type.
        int type = holder.getItemViewType();
        if (type == 1) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // 头像
            GlideUtil.loadAvatar(headerHolder.avatarView.getContext(), info.avatar, headerHolder.avatarView);
            headerHolder.nameView.setText(info.getNickname());
            // The no-data area is shown when the header user is the only entry, that is, nobody
            // else is in the list.
            headerHolder.noDataLayout.setVisibility(users.size() == 1 ? View.VISIBLE : View.GONE);
        } else if (type == 0) {
            UserViewHolder userHolder = (UserViewHolder) holder;
            // 头像
            GlideUtil.loadAvatar(userHolder.avatarView.getContext(), info.avatar, userHolder.avatarView);
            userHolder.nameView.setText(info.getNickname());
            // Hides the divider under the last user row, position users.size() - 1, which sits
            // directly above the add row.
            userHolder.dividerView.setVisibility(position == users.size() - 1 ? View.GONE : View.VISIBLE);
            // The position is stored on the button so the click listener in UserViewHolder can
            // look the user up. It is refreshed on every bind because holders are recycled.
            userHolder.stopShareButton.setTag(position);
        } else if (type == 2) {
            AddViewHolder addHolder = (AddViewHolder) holder;
            addHolder.addButton.setVisibility(showAddButton ? View.VISIBLE : View.GONE);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView avatarView;
        public LinearLayout noDataLayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            noDataLayout = (LinearLayout) itemView.findViewById(R.id.layout_item_nodata);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarView;
        public TextView nameView;
        public View dividerView;
        public TextView stopShareButton;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            stopShareButton = (TextView) itemView.findViewById(R.id.btn_stop_share);
            dividerView = itemView.findViewById(R.id.line_divider);

            stopShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position stored by onBindViewHolder and resolves it against the
                    // current users list.
                    int index = (Integer) v.getTag();
                    ShareUserBean bean = users.get(index);
                    if (listener != null) {
                        listener.onStopShare(bean);
                    }
                }
            });
        }
    }

    public class AddViewHolder extends RecyclerView.ViewHolder {

        public TextView addButton;

        public AddViewHolder(View itemView) {
            super(itemView);
            addButton = (TextView) itemView.findViewById(R.id.btn_share_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        }
    }

    /**
     * listener
     */
    public interface ShareActionListener {
        void onAddClick();

        void onStopShare(ShareUserBean bean);
    }
}
