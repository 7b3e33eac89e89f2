/*
 * Shows who a device or scene is shared with. The current account always comes first as a fixed
 * entry, followed by the users fetched from the sharing API. initData builds that first entry,
 * draws it alone, then requests the list, and each reply or event rebuilds the whole list through
 * setData. Stopping a share posts a ShareUserEvent with action 1, which this fragment also
 * receives on the main thread. It answers by dropping the matching user locally, while action 0 or
 * a missing user triggers a full reload. After each rebuild, a one-shot layout listener decides
 * whether the add button sits below the list or as its last row.
 */
package com.elralio.smarthome.ui.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.ShareApiUnit;
import com.elralio.smarthome.support.api.bean.ShareUserBean;
import com.elralio.smarthome.support.api.bean.ShareUserListBean;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.event.ShareUserEvent;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareUsersFragment extends BaseStackFragment {

    /**
     * Tag for the loading dialog, so the dialog shown in getData is the same one dismissed in its
     * callbacks.
     */
    private final static String GET_DATA= "get_data";
    private TitleView titleView;
    private TextView btn_add;
    private RecyclerView rv_list;

    private LinearLayoutManager linearLayoutManager;
    private ShareUsersAdapter adapter;
    /**
     * Entry for the signed-in account, always placed at index 0 of the adapter list; it is never
     * null once initData has run.
     */
    private ShareUserBean managerBean;
    /**
     * Users returned by the last successful fetch, null until then; onEvent removes entries from
     * it in place before redrawing.
     */
    private List<ShareUserBean> dataList;
    /**
     * Set by getData from the host activity's intent; a non-null deviceId selects the device
     * endpoints in both getData and stopShare, otherwise sceneId is used.
     */
    private String deviceId;
    private String sceneId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share_user_list;
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView
                .title(getString(R.string.share_list))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });

        btn_add = (TextView) rootView.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);

        rv_list = (RecyclerView) rootView.findViewById(R.id.rv_list);
        // fragmentManager is used as a Context here and cast to BaseStackActivity elsewhere, so it
        // must be the host activity.
        linearLayoutManager = new LinearLayoutManager(fragmentManager);
        rv_list.setLayoutManager(linearLayoutManager);
        // Row callbacks: stop sharing with one user, or use the in-list add button that is shown
        // when the whole list fits on screen.
        adapter = new ShareUsersAdapter(new ShareUsersAdapter.ShareUsersAdapterListener() {
            @Override
            public void onStopShare(ShareUserBean bean) {
                stopShare(bean);
            }

            @Override
            public void onBottomButtonClick() {
                goAddShare();
            }
        });
        rv_list.setAdapter(adapter);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // If the stored account info is missing or unparsable, the exception is only logged, and
        // the fallback below creates an empty entry so the manager row still renders.
        try {
            UserBean userBean = JSON.parseObject(AppPrefs.getInstance().getCurrentAccountInfo(), UserBean.class);
            managerBean = new ShareUserBean(userBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (managerBean == null) {
            managerBean = new ShareUserBean();
        }
        // Draws the manager row at once, before the network reply arrives.
        setData();
        getData();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_add) {
            goAddShare();
        }
    }

    /**
     * Builds a fresh list each time, manager first and then fetched users, so 3 fetched users give
     * 4 rows; with dataList still null, only the manager row appears.
     */
    private void setData() {
        List<ShareUserBean> list = new ArrayList<>();
        list.add(managerBean);
        if (dataList != null) {
            list.addAll(dataList);
        }
        // Registered before the data change so the check runs after the next layout pass, when
        // visible positions reflect the new rows.
        rv_list.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * If the last row is not fully visible (the list scrolls), the standalone button is shown and
     * the in-list one hidden; otherwise the reverse. For example, with 4 rows and index 3 fully
     * visible, btn_add is gone and the bottom row shows the button.
     */
    private void updateBottomView() {
        int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        int totalItemCount = adapter.getItemCount();
        if (lastVisibleItem != totalItemCount - 1) {
            btn_add.setVisibility(View.VISIBLE);
            adapter.setIsShowBottom(false);
            // The last position is rebound so that row picks up the new bottom flag.
            adapter.notifyItemChanged(totalItemCount - 1);
        } else {
            btn_add.setVisibility(View.GONE);
            adapter.setIsShowBottom(true);
            adapter.notifyItemChanged(totalItemCount - 1);
        }
    }

    /**
     * Removes itself after its first call, so the bottom check runs once per setData rather than
     * on every layout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateBottomView();
            rv_list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    private void getData() {
        // The ids are read again from the host activity's intent on every call.
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        sceneId = fragmentManager.getIntent().getStringExtra("sceneId");
        // When the intent carries a deviceId, device sharing takes priority over scene sharing.
        if (deviceId != null) {
            ShareApiUnit.getInstance().getShareUsers(deviceId, new CommonApiListener<ShareUserListBean>() {
                @Override
                public void onSuccess(ShareUserListBean bean) {
                    // Replaces the previous list wholesale; the dialog is dismissed only after
                    // redrawing.
                    dataList = bean.users;
                    setData();
                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                }

                @Override
                public void onFail(int errCode, String failMsg) {
                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                    // On failure, whatever list was already drawn stays on screen.
                    ToastUtil.showToast(failMsg);
                }
            });
        } else {
            ShareApiUnit.getInstance().getShareSceneUsers(sceneId, new CommonApiListener<ShareUserListBean>() {
                @Override
                public void onSuccess(ShareUserListBean bean) {
                    dataList = bean.users;
                    setData();
                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                }

                @Override
                public void onFail(int errCode, String failMsg) {
                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                    ToastUtil.showToast(failMsg);
                }
            });
            
        }
    }

    /**
     * Success does not edit the list directly. The posted action-1 event comes back through
     * onEvent, which removes the user and redraws, and any other subscriber receives it as well.
     */
    private void stopShare(final ShareUserBean bean) {
        if (deviceId != null) {
            ShareApiUnit.getInstance().stopShareDevice(deviceId, bean.uId, new CommonApiListener<Object>() {
                @Override
                public void onSuccess(Object data) {
                    ToastUtil.showToastRes(R.string.stop_sshare_success);
                    EventBus.getDefault().post(new ShareUserEvent(1, bean));
                }

                @Override
                public void onFail(int errCode, String failMsg) {

                }
            });
        } else {
            ShareApiUnit.getInstance().stopShareScene(sceneId, bean.uId, new CommonApiListener<Object>() {
                @Override
                public void onSuccess(Object data) {
                    ToastUtil.showToastRes(R.string.stop_sshare_success);
                    EventBus.getDefault().post(new ShareUserEvent(1, bean));
                }

                @Override
                public void onFail(int errCode, String failMsg) {

                }
            });
        }
    }

    /**
     * Reuses a ShareAddFragment already on the stack if one is found, otherwise creates one.
     * Either way it gets fresh arguments carrying the deviceId from this fragment's own arguments.
     */
    private void goAddShare() {
        ShareAddFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ShareAddFragment.class);
        if (fragment == null) {
            fragment = new ShareAddFragment();
        }
        Bundle bundle = new Bundle();
        String deviceId = getArguments().getString("deviceId");
        bundle.putString("deviceId", deviceId);
        fragment.setArguments(bundle);
        start(fragment, SINGLETASK);
    }

    /**
     * Action 0 reloads from the server. Action 1 removes the first user whose uId matches and
     * redraws; the loop breaks right after removal so indices never shift under it. If no user
     * matches, nothing changes. If the event has no user or nothing has been fetched yet, it falls
     * back to a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareUserEvent event) {
        if (event.action == 0) {
            getData();
        } else if (event.action == 1) {
            if (event.userBean != null && dataList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    if (TextUtils.equals(dataList.get(i).uId, event.userBean.uId)) {
                        dataList.remove(i);
                        setData();
                        break;
                    }
                }
            } else {
                getData();
            }
        }
    }
}
