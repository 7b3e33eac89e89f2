/*
 * Shows the key list of one lock and keeps it current from LockKeyEvents posted by the key
 * screens. initData reads the device id and token from the host intent, and loadKeys sends a sync
 * command over MQTT, then fills LockKeyAdapter from the HTTP lock API. Event actions 0 and 1 patch
 * the name and avatar of a matching key in place, 2 appends a key and 3 removes one; keys match on
 * keyType and keyId together. The adapter's callbacks open the remark screen for a tapped key,
 * explain how regular users are added, and open the temporary-user screen when a token is present.
 */
package com.elralio.smarthome.ui.device.lock.manage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.LockApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyListBean;
import com.elralio.smarthome.support.event.lock.LockKeyEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.device.lock.LockCommands;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockKeyListFragment extends BaseStackFragment {
    private TitleView titleView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private LockKeyAdapter adapter;

    private String deviceId;
    /**
     * Token from the intent; it is sent with the sync command, and without it adding a temporary
     * user does nothing.
     */
    private String token;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_keys;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getArguments();
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        token = fragmentManager.getIntent().getStringExtra("token");
        loadKeys();
    }

    private void loadKeys() {
        // The sync command is sent first and not waited for; the list shown comes only from
        // getLockKeyList.
        MqttRequests.sendRequest(LockCommands.buildSyncKeyListCommand(deviceId, token));
        DialogManager.showLoading(fragmentManager, "get_data");
        LockApi.getInstance().getLockKeyList(deviceId, new ResultCallback<LockKeyListBean>() {
            @Override
            public void onFailure(int code, String msg) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(LockKeyListBean result) {
                // The whole list is replaced, so a reload throws away any edits made earlier from
                // events.
                adapter.setKeys(result.keys);
                adapter.notifyDataSetChanged();
                DialogManager.dismissDialog(fragmentManager, "get_data");
            }
        });
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockKeyEvent event) {
        switch (event.action) {
            case 0:
            case 1: {
                // Actions 0 and 1 carry an edited key; if there is no key, or no list yet, the
                // whole list is reloaded instead.
                List<LockKeyBean> currentKeys = adapter.getKeys();
                if (event.lockKeyBean == null || currentKeys == null) {
                    loadKeys();
                    return;
                }
                for (int i = 0; i < currentKeys.size(); i++) {
                    LockKeyBean lockKey = currentKeys.get(i);
                    // A key is identified by keyType and keyId together; only avatar and name are
                    // copied and just that row is redrawn, while no match leaves the list as it
                    // is.
                    if (lockKey.keyType == event.lockKeyBean.keyType
                            && TextUtils.equals(lockKey.keyId, event.lockKeyBean.keyId)) {
                        lockKey.avatar = event.lockKeyBean.avatar;
                        lockKey.name = event.lockKeyBean.name;
                        adapter.notifyItemChanged(i);
                        return;
                    }
                }
                break;
            }
            case 2: {
                if (event.lockKeyBean == null) return;
                List<LockKeyBean> currentKeys = adapter.getKeys();
                // A copy is extended and handed to the adapter rather than changing the adapter's
                // list; AddLockUserFragment2 posts this action once the new key id is known.
                List<LockKeyBean> newKeys = new ArrayList<>(currentKeys);
                newKeys.add(event.lockKeyBean);
                adapter.setKeys(newKeys);
                adapter.notifyDataSetChanged();
                break;
            }
            case 3: {
                if (event.lockKeyBean == null) return;
                List<LockKeyBean> currentKeys = adapter.getKeys();
                List<LockKeyBean> newKeys = new ArrayList<>(currentKeys);
                // Removes the first key that matches on keyType and keyId; breaking right after
                // the remove keeps the for-each loop from stepping on over the changed list.
                for (LockKeyBean lockKeyBean : newKeys) {
                    if (lockKeyBean.keyType == event.lockKeyBean.keyType
                            && TextUtils.equals(lockKeyBean.keyId, event.lockKeyBean.keyId)) {
                        newKeys.remove(lockKeyBean);
                        break;
                    }
                }
                adapter.setKeys(newKeys);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unlock_manage))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // fragmentManager is cast to the host activity, so this screen requires a
                        // BaseStackActivity host.
                        BaseStackActivity activity = (BaseStackActivity) fragmentManager;
                        activity.onBackPressedSupport();
                    }
                });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(fragmentManager);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LockKeyAdapter(new LockKeyAdapter.KeyActionListener() {
            @Override
            public void onKeyItemClick(LockKeyBean keyBean) {
                BaseStackActivity activity = (BaseStackActivity) fragmentManager;
                // An existing remark fragment on the stack is reused if there is one, and the
                // tapped key is passed as a Serializable under lockKey.
                LockKeyRemarkFragment fragment = activity.findFragment(LockKeyRemarkFragment.class);
                if (fragment == null) {
                    fragment = new LockKeyRemarkFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("lockKey", keyBean);
                fragment.setArguments(bundle);
                // Both child screens are started with request code 2.
                startForResult(fragment, 2);
            }

            @Override
            public void onAddUser() {
                // Regular and admin users cannot be added from the app; the dialog says they are
                // set up on the lock itself in its admin mode.
                DialogManager.showConfirmDialog(fragmentManager, null,
                        "管理员和普通用户只可在锁体上设置，双击“*”号键，输入管理员指纹或密码，进入管理员模式后添加",
                        getString(R.string.ok));
            }

            @Override
            public void onAddTempUser() {
                // Adding a temporary user needs the token, so the tap is ignored without one.
                if (TextUtils.isEmpty(token)) return;
                DTLockKeyAddUserFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(DTLockKeyAddUserFragment.class);
                if (fragment == null) {
                    fragment = new DTLockKeyAddUserFragment();
                }
                Bundle bundle = new Bundle();
                // The device id and token are handed to this screen as fragment arguments.
                bundle.putString("deviceId", deviceId);
                bundle.putString("token", token);
                fragment.setArguments(bundle);
                startForResult(fragment, 2);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClickView(View v) {

    }
}
