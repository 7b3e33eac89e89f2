/*
 * Lists the door-lock keys of one device and keeps that list current. initData reads the device id
 * from the host activity's intent and loads the keys through LockApiUnit into LSLockKeysAdapter,
 * with a loading dialog shown meanwhile. Adapter callbacks open the remark or add-user screens, or
 * explain how other keys are added. LockKeyEvent messages posted on the EventBus (this class opts
 * in through isEventBusEnabled) patch, append or remove single rows, so the list is not reloaded
 * after every edit on another screen.
 */
package com.elralio.smarthome.ui.device.lock.manage;

import android.app.Activity;
import android.content.Intent;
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
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LSLockKeysFragment extends BaseStackFragment {

    /**
     * Read from the host activity's intent rather than from the fragment arguments. It is used
     * both for the key request and as the argument handed to the add-user screen.
     */
    private String deviceId;

    private TitleView titleView;
    private RecyclerView rv_list;

    private LinearLayoutManager linearLayoutManager;
    private LSLockKeysAdapter adapter;

    /**
     * Tag shared by showLoadingDialog and dismissDialog, so the success and failure callbacks
     * close the same dialog that getData opened.
     */
    private static final String GET_DATA = "get_data";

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
        // fragmentManager is the host activity: it is cast to BaseStackActivity and assigned to
        // Activity elsewhere, so it serves here as the Context.
        linearLayoutManager = new LinearLayoutManager(fragmentManager);
        rv_list.setLayoutManager(linearLayoutManager);

        adapter = new LSLockKeysAdapter(new LSLockKeysAdapter.KeysAdapterListener() {
            @Override
            public void onItemClick(LockKeyBean lockKeyBean) {
                // An instance already on the stack is reused when present; with SINGLETASK the
                // stack is brought back to it. The bundle is replaced on every click, so it
                // carries the key that was tapped.
                LSLockKeyRemarkFragment fragment =
                        ((BaseStackActivity) fragmentManager).findFragment(LSLockKeyRemarkFragment.class);
                if (fragment == null) {
                    fragment = new LSLockKeyRemarkFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("lockKey", lockKeyBean);
                fragment.setArguments(bundle);
                start(fragment, SINGLETASK);
            }

            @Override
            public void onTempKeyAdd() {
                LSLockKeyAddUserFragment fragment =
                        ((BaseStackActivity) fragmentManager).findFragment(LSLockKeyAddUserFragment.class);
                if (fragment == null) {
                    fragment = new LSLockKeyAddUserFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putString("deviceId", deviceId);
                fragment.setArguments(bundle);
                start(fragment, SINGLETASK);
            }

            @Override
            public void onNormalKeyAdd() {
                // Only a notice appears here, with no navigation. The message tells the user these
                // key types are added on the lock itself.
                DialogUtil.showNoticeDialog(fragmentManager, null,
                        "管理员和普通用户只可在锁体上设置，双击“*”号键，输入管理员指纹或密码，进入管理员模式后添加",
                        getString(R.string.ok));
            }
        });
        rv_list.setAdapter(adapter);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getArguments();
        Activity activity = fragmentManager;
        Intent intent = activity.getIntent();
        deviceId = intent.getStringExtra("deviceId");

        getData();
    }

    /**
     * Replaces the whole adapter list with the server response. The loading dialog is closed on
     * both outcomes. On failure the old list stays and only the message is shown.
     */
    private void getData() {
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        LockApiUnit.getInstance().getLockKeyDetails(deviceId,
                new CommonApiListener<LockKeyListBean>() {
                    @Override
                    public void onSuccess(LockKeyListBean lockKeyListResp) {
                        adapter.setData(lockKeyListResp.keys);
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

    /**
     * Actions 0 and 1 update one row in place, 2 appends a key and 3 removes one. Any other value
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockKeyEvent event) {
        if (event.action == 0
                || event.action == 1) {
            List<LockKeyBean> keyList = adapter.getData();
            // With no key to match, or no list loaded yet, a full reload from the server is the
            // fallback.
            if (event.lockKeyBean == null || keyList == null) {
                getData();
                return;
            }
            for (int i = 0; i < keyList.size(); i++) {
                LockKeyBean lockKeyBean = keyList.get(i);
                // A row is identified by keyType plus keyId. Only avatar and name are copied into
                // the existing bean, and only that row is redrawn. If no row matches, nothing
                // changes.
                if (lockKeyBean.keyType == event.lockKeyBean.keyType
                        && TextUtils.equals(lockKeyBean.keyId, event.lockKeyBean.keyId)) {
                    lockKeyBean.avatar = event.lockKeyBean.avatar;
                    lockKeyBean.name = event.lockKeyBean.name;
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        } else if (event.action == 2) {
            if (event.lockKeyBean == null) {
                return;
            }
            List<LockKeyBean> keyList = adapter.getData();
            // A copy is built, so the adapter receives a new list instance instead of the one it
            // already holds.
            List<LockKeyBean> newKeyList = new ArrayList<>(keyList);
            newKeyList.add(event.lockKeyBean);
            adapter.setData(newKeyList);
            adapter.notifyDataSetChanged();
        } else if (event.action == 3) {
            if (event.lockKeyBean == null) {
                return;
            }
            List<LockKeyBean> keyList = adapter.getData();
            List<LockKeyBean> newKeyList = new ArrayList<>(keyList);
            // Only the first matching row is removed. The break stops the loop right after remove,
            // before the iterator would see the modified list.
            for (LockKeyBean lockKeyBean : newKeyList) {
                if (lockKeyBean.keyType == event.lockKeyBean.keyType
                        && TextUtils.equals(lockKeyBean.keyId, event.lockKeyBean.keyId)) {
                    newKeyList.remove(lockKeyBean);
                    break;
                }
            }
            adapter.setData(newKeyList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_keys;
    }

}
