/*
 * Loads a lock's keys from LockApi into LockKeyAdapter2 and keeps the list in step with
 * LockKeyEvent posts. Actions 0 and 1 patch one row in place, action 2 adds a key and action 3
 * removes one. Tapping a key opens LockKeyEditFragment with the bean as an argument, and the
 * temp-user add button opens AddLockUserFragment2 with the device id. The adapter is created in
 * initView and filled by loadKeys from initData, so the loading call relies on initView having
 * run.
 */
package com.elralio.smarthome.ui.device.lock.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.LockApi;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyListBean;
import com.elralio.smarthome.support.event.lock.LockKeyEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockKeyListFragment2 extends BaseStackFragment {

    private TitleView titleView;
    private RecyclerView recyclerView;

    private LockKeyAdapter2 adapter;
    private LinearLayoutManager layoutManager;

    private String deviceId;

    /**
     * On success the list is regrouped by setKeys and redrawn; a null keys list leaves the old
     * rows. On failure the message is shown as a toast. Either way the "get_data" loading dialog
     * is dismissed.
     */
    private void loadKeys(){
        DialogManager.showLoading(fragmentManager, "get_data");
        LockApi.getInstance().getLockKeyList(deviceId, new ResultCallback<LockKeyListBean>() {
            @Override
            public void onFailure(int code, String message) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(message);
            }

            @Override
            public void onSuccess(LockKeyListBean lockKeyListBean) {
                adapter.setKeys(lockKeyListBean.keys);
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
    public int getLayoutId() {
        return R.layout.fragment_wozailock_keys;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle  = getArguments();
        Intent intent = fragmentManager.getIntent();
        // The same host intent supplies deviceId to LockKeyEditFragment.
        deviceId = intent.getStringExtra("deviceId");

        loadKeys();
    }

    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onEvent(LockKeyEvent event){
        int action = event.action;
        if(action == 0 || action == 1){
            List<LockKeyBean> keyBeans = adapter.getItems();
            if(event.lockKeyBean != null && keyBeans != null){
                for (int i = 0; i < keyBeans.size(); i++) {
                    LockKeyBean lockKeyBean = keyBeans.get(i);
                    // Position i counts header rows too, since getItems returns the adapter's own
                    // display list, so notifyItemChanged(i) redraws exactly the matching row.
                    if(lockKeyBean.keyType == event.lockKeyBean.keyType && TextUtils.equals(lockKeyBean.keyId, event.lockKeyBean.keyId)){
                        lockKeyBean.avatar = event.lockKeyBean.avatar;
                        lockKeyBean.name = event.lockKeyBean.name;
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }else {
                // An update event without a bean cannot be matched to a row, so the whole list is
                // fetched again.
                loadKeys();
            }
        }else if(action == 2){
            if(event.lockKeyBean == null) return;
            List<LockKeyBean> keys = adapter.getItems();
            // The copy still contains the header beans. setKeys drops them because their keyRole
            // is -1, then regroups everything with the new key placed in its role's section.
            ArrayList<LockKeyBean> cache = new ArrayList(keys);
            cache.add(event.lockKeyBean);
            adapter.setKeys(cache);
            adapter.notifyDataSetChanged();
        }else if(action == 3){
            if(event.lockKeyBean == null) return;
            List<LockKeyBean> keys = adapter.getItems();
            ArrayList<LockKeyBean> cache = new ArrayList(keys);
            // Only the first key matching keyType and keyId is removed. The loop stops right after
            // remove, because advancing a for-each over a list just changed could throw
            // ConcurrentModificationException.
            for (LockKeyBean key : cache) {
                if(key.keyType == event.lockKeyBean.keyType && TextUtils.equals(key.keyId, event.lockKeyBean.keyId)){
                    cache.remove(key);
                    break;
                }
            }
            adapter.setKeys(cache);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unlock_manage))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseStackActivity activity = (BaseStackActivity) fragmentManager;
                        activity.onBackPressedSupport();
                    }
                });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(fragmentManager);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new LockKeyAdapter2(new LockKeyAdapter2.OnKeyActionListener() {
            @Override
            public void onAddNormalUser() {
                // Normal users cannot be added in the app, so this opens an informational confirm
                // dialog instead of a form.
                DialogManager.showConfirmDialog(fragmentManager, null, "管理员和普通用户只可在锁体上设置，双击“*”号键，输入管理员指纹或密码，进入管理员模式后添加", getString(R.string.ok));
            }

            @Override
            public void onAddTempUser() {
                // Reuses an AddLockUserFragment2 already held by the activity, or makes a new one,
                // and gives it fresh arguments carrying deviceId each time.
                AddLockUserFragment2 addFragment = ((BaseStackActivity)fragmentManager).findFragment(AddLockUserFragment2.class);
                if(addFragment == null){
                    addFragment = new AddLockUserFragment2();
                }
                Bundle args = new Bundle();
                args.putString("deviceId", deviceId);
                addFragment.setArguments(args);
                startForResult(addFragment, 2);
            }

            @Override
            public void onItemClick(LockKeyBean item) {
                LockKeyEditFragment editFragment = ((BaseStackActivity)fragmentManager).findFragment(LockKeyEditFragment.class);
                if(editFragment == null){
                    editFragment = new LockKeyEditFragment();
                }
                Bundle args = new Bundle();
                // The edit screen reads the bean under "lockKey". Its changes come back to this
                // list through LockKeyEvent rather than through the fragment result.
                args.putSerializable("lockKey", item);
                editFragment.setArguments(args);
                startForResult(editFragment, 2);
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

    }
}
