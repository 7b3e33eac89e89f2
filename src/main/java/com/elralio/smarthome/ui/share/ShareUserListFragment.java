/*
 * Shows who a device or scene is shared with. The signed-in account is always the first entry,
 * which becomes the adapter's header row, and the users returned by DeviceShareApi follow. A
 * deviceId in the host activity's intent selects the device query and device access update;
 * otherwise sceneId is used for both. Stopping a share posts a ShareUserEvent with action 1, which
 * onEvent handles by removing that user locally. Each refreshList schedules one post-layout check
 * that decides whether the add button appears inside the list or outside it.
 */
package com.elralio.smarthome.ui.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.DeviceShareApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.ShareUserBean;
import com.elralio.smarthome.support.api.bean.ShareUserListBean;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.event.ShareUserEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareUserListFragment extends BaseStackFragment {

    /**
     * Built from the stored account JSON in initData and placed at position 0 of every list passed
     * to the adapter.
     */
    private ShareUserBean currentUser;

    private TitleView titleView;
    private TextView addButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ShareUserAdapter adapter;
    private String deviceId;
    private String sceneId;

    /**
     * Users returned by the last successful query. This stays null until one arrives, and until
     * then refreshList shows only currentUser.
     */
    private List<ShareUserBean> shareUsers;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share_user_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Any parsing failure is only logged; the fallback below makes sure currentUser is
        // non-null before refreshList adds it.
        try {
            String userDataStr = AppPrefs.getInstance().getCurrentAccountInfo();
            UserBean userBean = JSON.parseObject(userDataStr, UserBean.class);
            currentUser = new ShareUserBean(userBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == currentUser) {
            currentUser = new ShareUserBean();
        }
        // Renders the current user right away, so the list is not blank while loadShareUsers waits
        // for the server.
        refreshList();

        loadShareUsers();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareUserEvent event) {
        // Action 0 reloads from the server; action 1 removes the user whose uId matches
        // event.userBean. If the event carries no user or nothing has been loaded yet, it falls
        // back to a full reload. Only the first match is removed, and if none matches the list is
        // left as is.
        switch (event.action) {
            case 0:
                loadShareUsers();
                break;
            case 1:
                if (null == event.userBean || null == shareUsers) {
                    loadShareUsers();
                    return;
                }
                for (int i = 0; i < shareUsers.size(); i++) {
                    if (TextUtils.equals(shareUsers.get(i).uId, event.userBean.uId)) {
                        shareUsers.remove(i);
                        refreshList();
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void loadShareUsers() {
        DialogManager.showLoading(fragmentManager, "get_data");
        // The ids are re-read from the activity intent on each load and kept in fields, which
        // onStopShare later uses to pick the device or scene endpoint.
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        sceneId = fragmentManager.getIntent().getStringExtra("sceneId");
        // A non-null deviceId wins; otherwise the scene query runs with sceneId, whatever value it
        // holds.
        if (deviceId != null) {
            DeviceShareApi.getInstance().queryShareUserListByThing(deviceId, new ResultCallback<ShareUserListBean>() {
                @Override
                public void onSuccess(ShareUserListBean result) {
                    shareUsers = result.users;
                    refreshList();
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    ToastUtil.showToast(msg);
                }
            });
        } else {
            DeviceShareApi.getInstance().queryShareUserListByScene(sceneId, new ResultCallback<ShareUserListBean>() {
                @Override
                public void onSuccess(ShareUserListBean result) {
                    shareUsers = result.users;
                    refreshList();
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    /**
     * 显示添加分享页面
     */
    private void showAddShareFragment() {
        // Reuses a ShareAddFragment already known to the host activity if one exists. Its deviceId
        // comes from this fragment's own arguments, and it is started for a result with request
        // code 2.
        ShareAddFragment addShareFragment = ((BaseStackActivity) fragmentManager).findFragment(ShareAddFragment.class);
        if (null == addShareFragment) {
            addShareFragment = new ShareAddFragment();
        }
        Bundle args = new Bundle();
        args.putString("deviceId", getArguments().getString("deviceId"));
        addShareFragment.setArguments(args);
        this.startForResult(addShareFragment, 2);
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // A fresh list is built each time: currentUser, then any loaded share users. With three
        // shared users the adapter gets four users and five rows.
        List<ShareUserBean> list = new ArrayList<>();
        list.add(currentUser);
        if (null != shareUsers) {
            list.addAll(shareUsers);
        }
        // The listener removes itself after one call, so each refresh triggers a single
        // updateEmptyState once the new rows have been laid out.
        this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        adapter.setUsers(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Compares the last completely visible position with the add row's position. With five rows
     * lastItem is 4. If row 4 is fully on screen, the in-list add button is shown and the outside
     * addButton hidden; otherwise the reverse, so exactly one of them is visible.
     */
    private void updateEmptyState() {
        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        int lastItem = adapter.getItemCount() - 1;
        boolean showAddButton = lastVisibleItem == lastItem;
        addButton.setVisibility(showAddButton ? View.GONE : View.VISIBLE);
        adapter.setShowAddButton(showAddButton);
        // Rebinds only the add row so it picks up the new showAddButton flag.
        adapter.notifyItemChanged(lastItem);
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.share_list)).setLeftIcon(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }
        });
        addButton = (TextView) rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(fragmentManager);
        recyclerView.setLayoutManager(layoutManager);
        // The add callback opens the add-share page. Stop-share revokes access for the tapped user
        // and, on success, toasts and posts ShareUserEvent(1, bean) so subscribers, including
        // onEvent here, update.
        adapter = new

                ShareUserAdapter(new ShareUserAdapter.ShareActionListener() {
                    @Override
                    public void onAddClick() {
                        showAddShareFragment();
                    }

                    @Override
                    public void onStopShare(final ShareUserBean bean) {

                        // deviceId and sceneId are the values stored by the last loadShareUsers
                        // call.
                        if (deviceId != null) {
                            DeviceShareApi.getInstance().updateThingAccess(deviceId, bean.uId, new ResultCallback<Object>() {
                                @Override
                                public void onSuccess(Object result) {
                                    ToastUtil.showToastRes(R.string.stop_sshare_success);
                                    EventBus.getDefault().post(new ShareUserEvent(1, bean));
                                }

                                @Override
                                public void onFailure(int code, String msg) {

                                }
                            });
                        } else {
                            DeviceShareApi.getInstance().updateSceneAccess(sceneId, bean.uId, new ResultCallback<Object>() {
                                @Override
                                public void onSuccess(Object result) {
                                    ToastUtil.showToastRes(R.string.stop_sshare_success);
                                    EventBus.getDefault().post(new ShareUserEvent(1, bean));
                                }

                                @Override
                                public void onFailure(int code, String msg) {

                                }
                            });
                        }

                    }
                });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View v) {
        // The outside add button leads to the same page as the add row in the list.
        if (v == addButton) {
            showAddShareFragment();
        }
    }

    /**
     * Runs after layout because findLastCompletelyVisibleItemPosition reflects the new rows only
     * once they are measured and placed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateEmptyState();
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };
}
