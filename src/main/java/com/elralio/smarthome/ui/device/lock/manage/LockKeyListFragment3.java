/*
 * Shows a lock's keys in a list and keeps that list in step with the server and with key edits
 * made on other screens. initData reads the device id and token from the host activity's intent
 * and calls loadKeys. loadKeys sends an MQTT sync command, shows a loading dialog tagged
 * "get_data" and fills the adapter from the LockApi reply. LockKeyEvent messages then patch, add
 * or remove single entries in the adapter. Item taps and the add-temporary-key button open other
 * screens for a result with request code 2.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockKeyListFragment3 extends BaseStackFragment {
    private TitleView      titleView;
    private RecyclerView   recyclerView;
    private LockKeyAdapter3 keyAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Both come from the host activity's intent extras, not from this fragment's arguments.
     * deviceId is used for the key list request and is also passed on to the add-key screen.
     */
    private String deviceId;
    private String token;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_keys;
    }

    @Override
    public void initData(Bundle bundle) {
        getArguments();
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        token = fragmentManager.getIntent().getStringExtra("token");
        loadKeys();
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    /**
     * Runs on the main thread because it changes the adapter. Actions 0 and 1 edit an entry in
     * place, 2 appends and 3 deletes, and any other action is ignored. A key is matched on both
     * keyType and keyId, so equal ids of different types stay distinct.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockKeyEvent event) {
        switch (event.action) {
            case 0:
            case 1: {
                List<LockKeyBean> keyList = keyAdapter.getItems();
                // Without the changed key or a loaded list there is nothing to patch, so the whole
                // list is fetched again instead.
                if (event.lockKeyBean == null || keyList == null) {
                    loadKeys();
                    return;
                }
                LockKeyBean key;
                for (int i = 0; i < keyList.size(); i++) {
                    key = keyList.get(i);
                    // Only avatar and name are copied, and notifyItemChanged redraws just that
                    // row. Only the first matching key is changed.
                    if (key.keyType == event.lockKeyBean.keyType && TextUtils.equals(key.keyId, event.lockKeyBean.keyId)) {
                        key.avatar = event.lockKeyBean.avatar;
                        key.name = event.lockKeyBean.name;
                        keyAdapter.notifyItemChanged(i);
                        break;
                    }
                }
                break;
            }
            case 2:
                if (event.lockKeyBean == null) {
                    return;
                }
                List<LockKeyBean> keyList = keyAdapter.getItems();
                // Appends to a copy rather than the adapter's own list, then hands the copy back
                // through setKeys, so the adapter receives a complete new list.
                keyList = new ArrayList<>(keyList);
                keyList.add(event.lockKeyBean);
                keyAdapter.setKeys(keyList);
                keyAdapter.notifyDataSetChanged();
                break;

            case 3:
                if (event.lockKeyBean == null) {
                    return;
                }
                keyList = keyAdapter.getItems();
                keyList = new ArrayList<>(keyList);
                // Removing inside this for-each works only because of the break right after it;
                // going on with the loop after remove would throw ConcurrentModificationException.
                for (LockKeyBean temp : keyList) {
                    if (temp.keyType == event.lockKeyBean.keyType && TextUtils.equals(temp.keyId, event.lockKeyBean.keyId)) {
                        keyList.remove(temp);
                        break;
                    }
                }
                keyAdapter.setKeys(keyList);
                keyAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }


    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.temporary_password))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(fragmentManager);
        recyclerView.setLayoutManager(layoutManager);
        keyAdapter = new LockKeyAdapter3(new LockKeyAdapter3.KeyItemListener() {
            @Override
            public void onItemClick(LockKeyBean key) {
                // Reuses the remark fragment if one is already on the stack, otherwise creates
                // one. The tapped key is passed as the serializable "lockKey" argument.
                LockKeyRemarkFragment2 lockKeyRemarkFragment2 = ((BaseStackActivity) fragmentManager).findFragment(LockKeyRemarkFragment2.class);
                if (lockKeyRemarkFragment2 == null) {
                    lockKeyRemarkFragment2 = new LockKeyRemarkFragment2();
                }
                Bundle data = new Bundle();
                data.putSerializable("lockKey", key);
                lockKeyRemarkFragment2.setArguments(data);
                startForResult(lockKeyRemarkFragment2, 2);
            }

            @Override
            public void onAddNormalKey() {
                // Admin and normal keys cannot be created from the app. The dialog tells the user
                // to add them on the lock itself, in its admin mode.
                DialogManager.showConfirmDialog(fragmentManager, null,
                        "管理员和普通用户只可在锁体上设置，双击“*”号键，输入管理员指纹或密码，" +
                                "进入管理员模式后添加", getString(R.string.ok));
            }

            @Override
            public void onAddTemporaryKey() {
                // Temporary keys are capped at five, each holding one of the slot ids "00" to
                // "04".
                if (keyAdapter.getTemporaryKeys().size() < 5) {
                    List<LockKeyBean> temporaryKeys = keyAdapter.getTemporaryKeys();
                    Set<String> keySet = new HashSet<>();
                    for (LockKeyBean temp : temporaryKeys) {
                        keySet.add(temp.keyId);
                    }
                    // first free id from "00" to "04", "00" if all are taken
                    String keyId = "00";
                    // For example, with "00", "01" and "03" taken, i = 2 is the first id missing
                    // from keySet, so keyId becomes "02".
                    for (int i = 0; i < 5; i++) {
                        if (!keySet.contains("0" + i)) {
                            keyId = "0" + i;
                            break;
                        }
                    }
                    AddLockKeyFragment addLockKeyFragment = ((BaseStackActivity) fragmentManager).findFragment(AddLockKeyFragment.class);
                    if (addLockKeyFragment == null) {
                        addLockKeyFragment = new AddLockKeyFragment();
                    }
                    Bundle data = new Bundle();
                    // The add screen gets only the device id and the chosen slot id, not the
                    // token.
                    data.putString("deviceId", deviceId);
                    data.putString("keyId", keyId);
                    addLockKeyFragment.setArguments(data);
                    startForResult(addLockKeyFragment, 2);
                } else {
                    ToastUtil.showToast("最多添加5个临时密码");
                }
            }
        });
        recyclerView.setAdapter(keyAdapter);
    }

    private void loadKeys() {
        // Sends the sync command over MQTT, then fetches the list over HTTP without waiting for
        // any MQTT reply.
        MqttRequests.sendRequest(LockCommands.buildSyncKeyListCommand(deviceId, token));
        DialogManager.showLoading(fragmentManager, "get_data");
        LockApi.getInstance().getLockKeyList(deviceId, new ResultCallback<LockKeyListBean>() {
            @Override
            public void onFailure(int i, String s) {
                // Both outcomes dismiss the dialog by the same "get_data" tag used to show it. On
                // failure the adapter keeps whatever list it already had.
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(s);
            }

            @Override
            public void onSuccess(LockKeyListBean lockKeyListBean) {
                // The server's list replaces the adapter's keys as a whole.
                keyAdapter.setKeys(lockKeyListBean.keys);
                keyAdapter.notifyDataSetChanged();
                DialogManager.dismissDialog(fragmentManager, "get_data");
            }
        });
    }

    @Override
    public void onClickView(View v) {

    }
}
