/*
 * Shows a lock's keys and keeps the list current. initData reads deviceId and token from the host
 * activity's intent and calls getData. getData publishes a user-sync command, shows a loading
 * dialog and loads the key list into DTLockKeysAdapter. Adapter callbacks open a remark page for a
 * tapped key, show a notice for normal keys, or open the add-user page for temporary keys.
 * LockKeyEvent events on the EventBus then patch the adapter's list in place or trigger a full
 * reload.
 */
package com.elralio.smarthome.ui.device.lock.manage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.LockApiUnit;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyListBean;
import com.elralio.smarthome.support.event.lock.LockKeyEvent;
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.device.lock.LockCmdHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DTLockKeysFragment extends BaseStackFragment {
    /**
     * Tag that pairs each showLoadingDialog with the dismissDialog that closes it; both callbacks
     * in getData dismiss under this same tag.
     */
    private static final String GET_DATA = "get_data";

    private TitleView titleView;

    private RecyclerView rv_list;
    private LinearLayoutManager linearLayoutManager;
    private DTLockKeysAdapter adapter;

    /**
     * Both are read from the activity's intent in initData. An empty token blocks onTempKeyAdd,
     * and the token also goes into the sync command.
     */
    private String deviceId;
    private String token;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.unlock_manage))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });

        rv_list = rootView.findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(fragmentManager);
        rv_list.setLayoutManager(linearLayoutManager);
        adapter = new DTLockKeysAdapter(new DTLockKeysAdapter.KeysAdapterListener() {
            @Override
            public void onItemClick(final LockKeyBean lockKeyBean) {
                // Reuses a DTLockKeyRemarkFragment already on the stack when there is one,
                // replacing its arguments with the tapped key before starting it again.
                DTLockKeyRemarkFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(DTLockKeyRemarkFragment.class);
                if (fragment == null) {
                    fragment = new DTLockKeyRemarkFragment();
                }
                Bundle args = new Bundle();
                args.putSerializable("lockKey", lockKeyBean);
                fragment.setArguments(args);
                start(fragment, SINGLETASK);
            }

            @Override
            public void onNormalKeyAdd() {
                // Normal keys cannot be added from the app. The notice tells the user to add
                // administrators and normal users on the lock itself by double-pressing "*" and
                // entering the administrator fingerprint or password.
                DialogUtil.showNoticeDialog(fragmentManager, null, "管理员和普通用户只可在锁体上设置，双击“*”号键，输入管理员指纹或密码，进入管理员模式后添加", getString(R.string.ok));
            }

            @Override
            public void onTempKeyAdd() {
                // Without a token the add-user page is not opened, so the tap does nothing.
                if (TextUtils.isEmpty(token)) {
                    return;
                }
                DTLockKeyAddUserFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(DTLockKeyAddUserFragment.class);
                if (fragment == null) {
                    fragment = new DTLockKeyAddUserFragment();
                }
                Bundle args = new Bundle();
                args.putString("deviceId", deviceId);
                args.putString("token", token);
                fragment.setArguments(args);
                start(fragment, SINGLETASK);
            }

        });
        rv_list.setAdapter(adapter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getArguments();
        // Taken from the activity's intent rather than this fragment's arguments, so they describe
        // the device the whole activity was opened for.
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        token = fragmentManager.getIntent().getStringExtra("token");
        getData();
    }

    @Override
    public void onClickView(View v) {

    }

    /**
     * The list request is issued in the same call, right after the sync command is published. On
     * success the adapter's whole list is replaced and redrawn. On failure the dialog closes, the
     * server message is toasted and the old list stays.
     */
    private void getData() {
        PublishHelper.publishRequest(LockCmdHelper.createSynchronizeUserCmd(deviceId, token));
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        LockApiUnit.getInstance().getLockKeyDetails(deviceId, new CommonApiListener<LockKeyListBean>() {
            @Override
            public void onSuccess(LockKeyListBean bean) {
                adapter.setData(bean.keys);
                adapter.notifyDataSetChanged();
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockKeyEvent event) {
        // Actions 0 and 1 edit one existing entry, matched on both keyType and keyId. Only its
        // avatar and name are copied, so only that row is redrawn.
        if (event.action == 0 || event.action == 1) {
            List<LockKeyBean> oldList = adapter.getData();
            if (event.lockKeyBean != null && oldList != null) {
                for (int i = 0; i < oldList.size(); i++) {
                    LockKeyBean bean = oldList.get(i);
                    // If no entry matches, the loop ends with no change and no reload.
                    if (bean.keyType == event.lockKeyBean.keyType && TextUtils.equals(bean.keyId, event.lockKeyBean.keyId)) {
                        bean.avatar = event.lockKeyBean.avatar;
                        bean.name = event.lockKeyBean.name;
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            } else {
                // 没有具体用户信息时重新获取用户列表
                getData();
            }
        } else if (event.action == 2) {
            // Action 2 appends the event's key to a copy of the current list, so the adapter
            // receives a new list object instead of having its own mutated.
            if (event.lockKeyBean != null) {
                List<LockKeyBean> oldList = adapter.getData();
                List<LockKeyBean> newList = new ArrayList<>();
                newList.addAll(oldList);
                newList.add(event.lockKeyBean);
                adapter.setData(newList);
                adapter.notifyDataSetChanged();
            }
        } else if (event.action == 3) {
            if (event.lockKeyBean != null) {
                List<LockKeyBean> oldList = adapter.getData();
                List<LockKeyBean> newList = new ArrayList<>();
                newList.addAll(oldList);
                for (LockKeyBean bean : newList) {
                    if (bean.keyType == event.lockKeyBean.keyType && TextUtils.equals(bean.keyId, event.lockKeyBean.keyId)) {
                        // The break ends the for-each before its iterator advances again;
                        // advancing after remove would throw ConcurrentModificationException.
                        newList.remove(bean);
                        break;
                    }
                }
                adapter.setData(newList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_keys;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}
