/*
 * Lists a lock's keys and keeps that list current while the screen is open. initData reads the
 * device id and token from the host activity's intent and calls getData, which sends a user
 * synchronize command, shows a loading dialog and loads the key list into the adapter. Adapter
 * callbacks open a remark screen for a tapped key, open the add screen with the lowest free
 * temporary key id, or show a notice that other users must be added on the lock itself.
 * LockKeyEvent posts then patch, append to or remove from the adapter's list, and fall back to a
 * full reload when there is nothing to patch.
 */
package com.elralio.smarthome.ui.device.lock.manage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MMLockKeysFragment extends BaseStackFragment {
    /**
     * Tag for the loading dialog, so getData can dismiss the same dialog on success and on
     * failure.
     */
    private static final String GET_DATA = "get_data";

    private TitleView titleView;
    private RecyclerView rv_list;
    private LinearLayoutManager linearLayoutManager;
    private MMLockKeysAdapter adapter;

    private String deviceId;
    private String token;

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.temporary_password))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });

        rv_list = (RecyclerView) rootView.findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(fragmentManager);
        rv_list.setLayoutManager(linearLayoutManager);
        adapter = new MMLockKeysAdapter(new MMLockKeysAdapter.KeysAdapterListener() {
            @Override
            public void onItemClick(LockKeyBean data) {
                // Reuses a remark fragment already in the host's stack if one exists; start with
                // SINGLETASK then brings it forward with the new arguments instead of stacking a
                // second copy.
                MMLockKeyRemarkFragment fragment = (MMLockKeyRemarkFragment) ((BaseStackActivity) fragmentManager).findFragment(MMLockKeyRemarkFragment.class);
                if (fragment == null) {
                    fragment = new MMLockKeyRemarkFragment();
                }
                Bundle args = new Bundle();
                args.putSerializable("lockKey", data);
                fragment.setArguments(args);
                start(fragment, SINGLETASK);
            }

            @Override
            public void onTempKeyAdd() {
                // Temporary keys are capped at five; at the cap only a toast is shown and no add
                // screen opens.
                if (adapter.getTempList().size() < 5) {
                    List<LockKeyBean> data = adapter.getTempList();
                    Set<String> had = new HashSet<>();
                    for (LockKeyBean lockKeyBean : data) {
                        had.add(lockKeyBean.keyId);
                    }
                    String keyId = "00";
                    // Picks the lowest unused id from "00" to "04" by scanning in order, e.g.
                    // existing ids 00, 01 and 03 give "02".
                    for (int i = 0; i < 5; i++) {
                        String s = "0" + i;
                        if (!had.contains(s)) {
                            keyId = s;
                            break;
                        }
                    }
                    MMLockKeyAddUserFragment fragment = (MMLockKeyAddUserFragment) ((BaseStackActivity) fragmentManager).findFragment(MMLockKeyAddUserFragment.class);
                    if (fragment == null) {
                        fragment = new MMLockKeyAddUserFragment();
                    }
                    Bundle args = new Bundle();
                    args.putString("deviceId", deviceId);
                    args.putString("keyId", keyId);
                    fragment.setArguments(args);
                    start(fragment, SINGLETASK);
                } else {
                    ToastUtil.showToast("最多添加5个临时密码");
                }
            }

            @Override
            public void onNormalKeyAdd() {
                // Only temporary keys can be added from the app, so this branch just shows a
                // notice dialog and changes no data.
                DialogUtil.showNoticeDialog(fragmentManager, null,
                        "管理员和普通用户只可在锁体上设置，双击“*”号键，输入管理员指纹或密码，进入管理员模式后添加",
                        getString(R.string.ok));
            }
        });
        rv_list.setAdapter(adapter);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The device id and token come from the host activity's intent, not from this fragment's
        // arguments, and both must be set before getData runs.
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        token = fragmentManager.getIntent().getStringExtra("token");
        getData();
    }

    private void getData() {
        // The synchronize command is published before the list request, and the result of the
        // publish is not awaited; the list shown is whatever the details API returns.
        PublishHelper.publishRequest(LockCmdHelper.createSynchronizeUserCmd(deviceId, token));
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        LockApiUnit.getInstance().getLockKeyDetails(deviceId, new CommonApiListener<LockKeyListBean>() {
            @Override
            public void onSuccess(LockKeyListBean data) {
                // Replaces the whole adapter list with the fetched keys and redraws it, then
                // closes the dialog opened above.
                adapter.setData(data.keys);
                adapter.notifyDataSetChanged();
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
            }

            @Override
            public void onFail(int errCode, String msg) {
                // On failure the current list stays as it was and only the server message is
                // shown.
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockKeyEvent event) {
        // Actions 0 and 1 patch one existing key in place; with no key in the event or no list
        // loaded yet, the whole list is fetched again instead.
        if (event.action == 0
                || event.action == 1) {
            List<LockKeyBean> list = adapter.getData();
            if (event.lockKeyBean == null || list == null) {
                getData();
            } else {
                for (int i = 0; i < list.size(); i++) {
                    LockKeyBean lockKeyBean = list.get(i);
                    // A key is matched by keyType together with keyId, so the same keyId under a
                    // different type is a different key; only avatar and name are copied, and only
                    // the first match is redrawn.
                    if (lockKeyBean.keyType == event.lockKeyBean.keyType
                            && TextUtils.equals(lockKeyBean.keyId, event.lockKeyBean.keyId)) {
                        lockKeyBean.avatar = event.lockKeyBean.avatar;
                        lockKeyBean.name = event.lockKeyBean.name;
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        } else if (event.action == 2) {
            if (event.lockKeyBean != null) {
                List<LockKeyBean> data = adapter.getData();
                // The new key goes onto a copy of the current list, so the adapter always receives
                // a new list instance; nothing checks whether the key is already present.
                List<LockKeyBean> newList = new ArrayList<>(data);
                newList.add(event.lockKeyBean);
                adapter.setData(newList);
                adapter.notifyDataSetChanged();
            }
        } else if (event.action == 3) {
            if (event.lockKeyBean != null) {
                List<LockKeyBean> data = adapter.getData();
                List<LockKeyBean> newList = new ArrayList<>(data);
                // Removes only the first key matching both keyType and keyId; breaking right after
                // the removal keeps the loop from continuing over the list it just changed.
                for (LockKeyBean lockKeyBean : newList) {
                    if (lockKeyBean.keyType == event.lockKeyBean.keyType
                            && TextUtils.equals(lockKeyBean.keyId, event.lockKeyBean.keyId)) {
                        newList.remove(lockKeyBean);
                        break;
                    }
                }
                adapter.setData(newList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClickView(View v) {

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
