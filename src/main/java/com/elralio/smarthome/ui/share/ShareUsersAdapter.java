/*
 * Lists the users a scene is shared with and ends with a bottom row that holds an add-share
 * button. The first user is shown in a manager header row, the remaining users in rows with a
 * stop-share button, and one extra row is always appended. Stop-share and add-share clicks go to
 * the listener given to the constructor. Each row's position is stored as a tag on its stop-share
 * button during binding so the click can find the matching user.
 */
package com.elralio.smarthome.ui.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.ShareUserBean;
import com.elralio.smarthome.support.image.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ShareUserBean> dataList;
    private ShareUsersAdapterListener shareUsersAdapterListener;
    private boolean isShowBottom;

    /**
     * The bottom button is shown by default. The listener may be null, in which case both buttons
     * do nothing.
     */
    public ShareUsersAdapter(ShareUsersAdapterListener shareUsersAdapterListener) {
        dataList = new ArrayList<>();
        isShowBottom = true;
        this.shareUsersAdapterListener = shareUsersAdapterListener;
    }

    /**
     * A null argument keeps the current users. Like setIsShowBottom, this does not notify the
     * RecyclerView.
     */
    public void setData(List<ShareUserBean> dataList) {
        if (dataList != null) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }
    }

    /**
     * The change appears only when the bottom row is bound again, so the caller has to notify the
     * adapter.
     */
    public void setIsShowBottom(boolean isShowBottom) {
        this.isShowBottom = isShowBottom;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 1 is the manager header and 0 is a user row. Any other value, which in
        // practice is 2, inflates the bottom row.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_share_user_manager_header, parent, false);
            return new ManagerViewHolder(view);
        } else if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_share_user, parent, false);
            return new UserViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_share_bottom, parent, false);
            return new BottomViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The bean stays null only for the bottom row, whose position equals dataList.size().
        // Header and user rows always get an entry.
        ShareUserBean shareUserBean = null;
        if (position < dataList.size()) {
            shareUserBean = dataList.get(position);
        }
        int itemViewType = holder.getItemViewType();
        if (itemViewType == 1) {
            final ManagerViewHolder viewHolder = (ManagerViewHolder) holder;
            GlideUtil.loadAvatar(viewHolder.iv_avatar.getContext(), shareUserBean.avatar, viewHolder.iv_avatar);
            viewHolder.tv_name.setText(shareUserBean.getNickname());
            // The no-data hint inside the header appears when the manager is the only entry,
            // meaning the scene is shared with nobody else.
            viewHolder.layout_item_nodata.setVisibility(dataList.size() == 1 ? View.VISIBLE : View.GONE);
        } else if (itemViewType == 0) {
            final UserViewHolder viewHolder = (UserViewHolder) holder;
            GlideUtil.loadAvatar(viewHolder.iv_avatar.getContext(), shareUserBean.avatar, viewHolder.iv_avatar);
            viewHolder.tv_name.setText(shareUserBean.getNickname());
            // The last user row hides its divider, because the bottom row comes right after it.
            viewHolder.line_divider.setVisibility(position == (dataList.size() - 1) ? View.GONE : View.VISIBLE);
            viewHolder.btn_stop_share.setTag(position);
        } else if (itemViewType == 2) {
            final BottomViewHolder viewHolder = (BottomViewHolder) holder;
            viewHolder.btn_share_add.setVisibility(isShowBottom ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the bottom row, so an empty list still shows one item.
        return dataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With three users, positions 0, 1, 2 and 3 map to types 1, 0, 0 and 2. With no users,
        // position 0 equals the size, so the bottom row is the only row and no header appears.
        return position == dataList.size() ? 2 : (position == 0 ? 1 : 0);
    }

    public class ManagerViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout_item_nodata;
        public ImageView iv_avatar;
        public TextView tv_name;

        public ManagerViewHolder(View itemView) {
            super(itemView);
            layout_item_nodata = itemView.findViewById(R.id.layout_item_nodata);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public ImageView iv_avatar;
        public TextView btn_stop_share;
        public View line_divider;

        public UserViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            btn_stop_share = itemView.findViewById(R.id.btn_stop_share);
            line_divider = itemView.findViewById(R.id.line_divider);
            // This listener is attached once per holder. It reads the position tagged during the
            // latest bind, so recycled holders stop sharing with the right user.
            btn_stop_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击了停止分享
                    final int position = (int) v.getTag();
                    ShareUserBean shareUserBean = dataList.get(position);
                    if (shareUsersAdapterListener != null) {
                        shareUsersAdapterListener.onStopShare(shareUserBean);
                    }
                }
            });
        }
    }

    public class BottomViewHolder extends RecyclerView.ViewHolder {
        public TextView btn_share_add;

        public BottomViewHolder(View itemView) {
            super(itemView);
            btn_share_add = itemView.findViewById(R.id.btn_share_add);
            btn_share_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击了添加分享
                    if (shareUsersAdapterListener != null) {
                        shareUsersAdapterListener.onBottomButtonClick();
                    }
                }
            });
        }
    }

    /**
     * The host implements this to handle stopping a share with one user and to react to the bottom
     * add-share button.
     */
    public interface ShareUsersAdapterListener {
        void onStopShare(ShareUserBean shareUserBean);
        void onBottomButtonClick();
    }


}
