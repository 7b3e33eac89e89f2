/*
 * Shows the unlock keys of one lock, given by the "deviceId" argument, as a list. loadLockKeys
 * fetches them through LockApi behind a loading dialog, and its callback fills the adapter that
 * initView creates, so the adapter must exist before the reply arrives. Tapping a key opens the
 * remark screen for a result, while the add-fingerprint and add-card actions only show a tip.
 * LockKeyEvent posts, delivered on the main thread, either patch one matching row in place or
 * start a full reload.
 */
package com.elralio.smarthome.ui.device.wozailock.manage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.api.LockApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyListBean;
import com.elralio.smarthome.support.event.lock.LockKeyEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.device.lock.manage.LockKeyRemarkFragment;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 门锁钥匙管理界面
 */

public class WozailockKeysFragment extends BaseStackFragment {

    private TitleView titleView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LockKeyAdapter adapter;

    /**
     * The same "get_data" tag is used to show the dialog and to dismiss it in both callbacks, so
     * either outcome closes it. On failure the list keeps whatever items it already had and the
     * error text is shown as a toast.
     */
    private void loadLockKeys() {
        DialogManager.showLoading(fragmentManager, "get_data");
        String deviceId = getArguments().getString("deviceId");
        LockApi.getInstance().getLockKeyList(deviceId, new ResultCallback<LockKeyListBean>() {

            @Override
            public void onFailure(int code, String error) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(error);
            }

            @Override
            public void onSuccess(LockKeyListBean data) {
                // The whole item list is replaced and fully redrawn, because the new key count can
                // differ from the old one.
                adapter.setItems(data.keys);
                adapter.notifyDataSetChanged();
                DialogManager.dismissDialog(fragmentManager, "get_data");
            }
        });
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

    @Override
    public void initData(Bundle savedInstanceState) {
        loadLockKeys();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unlock_manage))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });

        recyclerView = rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(fragmentManager);
        recyclerView.setLayoutManager(layoutManager);
        // The listener is the only link between rows and screens: a row tap edits that key, and
        // the two add actions lead only to dialogs.
        adapter = new LockKeyAdapter(new LockKeyAdapter.KeyActionListener() {
            @Override
            public void onItemClick(LockKeyBean key) {
                // An instance already on the stack is reused if one is found. Its arguments are
                // replaced on each tap, so it always receives the key that was just tapped under
                // "lockKey".
                LockKeyRemarkFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(LockKeyRemarkFragment.class);
                if (fragment == null) {
                    fragment = new LockKeyRemarkFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("lockKey", key);
                fragment.setArguments(bundle);
                startForResult(fragment, 2);
            }

            @Override
            public void onAddFingerprint() {
                // No key is added from this screen: the user only gets a confirm dialog with
                // instructions, and the card action below works the same way.
                DialogManager.showConfirmDialog(fragmentManager, null, getString(R.string.add_fingerprint_key_tip), getString(R.string.ok));
            }

            @Override
            public void onAddCard() {
                DialogManager.showConfirmDialog(fragmentManager, null, getString(R.string.add_card_key_tip), getString(R.string.ok));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Actions 0 and 1 are handled alike, and any other action value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockKeyEvent event) {
        switch (event.action) {
            case 0:
            case 1: {
                List<LockKeyBean> items = adapter.getItems();
                // With no key in the event, or before the first load has filled the list, there is
                // nothing to patch, so the list is fetched again from the server.
                if (event.lockKeyBean == null || items == null) {
                    loadLockKeys();
                    return;
                }
                // A row matches on both keyType and keyId, and TextUtils.equals counts two null
                // ids as equal. Only avatar and name are copied and only that row is redrawn; if
                // no row matches, nothing changes.
                for (int i = 0; i < items.size(); i++) {
                    LockKeyBean key = items.get(i);
                    if (key.keyType == event.lockKeyBean.keyType && TextUtils.equals(key.keyId, event.lockKeyBean.keyId)) {
                        key.avatar = event.lockKeyBean.avatar;
                        key.name = event.lockKeyBean.name;
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
                break;
            }
        }
    }
}
