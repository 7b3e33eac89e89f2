/*
 * Lets the user turn the lock's SpecificUserOpenLockNotice device service on or off and choose
 * which lock keys it covers. initData fetches the device's services; when that service is found it
 * enables the switch, then fetches the lock's keys and matches them against the service rules to
 * fill selectedKeys, which updateUsersText renders into tv_time. onClickView subscribes or
 * unsubscribes through DeviceApiUnit on switch taps. On taps of the user row it opens
 * LockKeySelectDialog and resubscribes with the edited key list. isAlarmOpen and selectedKeys are
 * the state every callback reads and writes, and the switch stays disabled until the service is
 * found, which also gates the user row.
 */
package com.elralio.smarthome.ui.device.wozailock.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.LockApiUnit;
import com.elralio.smarthome.support.api.bean.device.DeviceServiceBean;
import com.elralio.smarthome.support.api.bean.device.DeviceServiceListBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyListBean;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class ParticularKeyConfigFragment extends BaseStackFragment {

    /**
     * Service code used both to pick this service out of the fetched list and to subscribe or
     * unsubscribe it.
     */
    private static final String SERVICE_CODE = "SpecificUserOpenLockNotice";
    /**
     * Key in the rules JSON whose value is an array of objects with userId and userType, read in
     * initData and written on every subscribe.
     */
    private static final String SERVICE_RULE_USER = "User";
    /**
     * Dialog tag used around key-list requests, kept apart from pageName, which tags the service
     * requests.
     */
    private static final String GET_DATA = "get_data";

    private String deviceId;

    private TitleView titleView;
    private SwitchCompat switch_alarm;
    private View item_time;
    private TextView tv_time;
    /**
     * Last subscription state confirmed by the server; it changes only in success callbacks, so
     * failure handlers can restore the switch from it.
     */
    private boolean isAlarmOpen = false;

    /**
     * Keys the notice covers: filled from the service rules in initData, replaced after a
     * successful edit, and sent as the rule list when the switch is turned on.
     */
    private ArrayList<LockKeyBean> selectedKeys = new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.fragment_lock_abnormal_config;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.particular_user_open_notification))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        // The shared layout's labels are retitled here, and its time row is reused to show the
        // chosen users.
        TextView tv_label_name = rootView.findViewById(R.id.tv_label_name);
        tv_label_name.setText(R.string.particular_user_open_notification);

        TextView tv_label_time = rootView.findViewById(R.id.tv_label_time);
        tv_label_time.setText(R.string.particular_user);


        switch_alarm = rootView.findViewById(R.id.switch_alarm);
        switch_alarm.setOnClickListener(this);
        // Disabled until initData finds the service, so neither the switch nor the user row reacts
        // before the server state is known.
        switch_alarm.setEnabled(false);

        item_time = rootView.findViewById(R.id.item_time);
        // Both the switch and the row use this fragment as their listener and are told apart in
        // onClickView.
        item_time.setOnClickListener(this);
        tv_time = rootView.findViewById(R.id.tv_time);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return this.titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // deviceId is kept for every later API call; without an arguments bundle no request is
            // made and the switch stays disabled.
            deviceId = bundle.getString("deviceId");
            String deviceType = bundle.getString("type");
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            DeviceApiUnit.getInstance().getDeviceServices(deviceId, deviceType, new CommonApiListener<DeviceServiceListBean>() {
                @Override
                public void onSuccess(DeviceServiceListBean deviceServiceListBean) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    // A missing or empty service list leaves the switch disabled and selectedKeys
                    // empty.
                    if (deviceServiceListBean.services == null || deviceServiceListBean.services.size() <= 0) {
                        return;
                    }
                    for (DeviceServiceBean deviceServiceBean : deviceServiceListBean.services) {
                        if (SERVICE_CODE.equals(deviceServiceBean.code)) {
                            // Any nonzero isSubscription counts as subscribed.
                            isAlarmOpen = deviceServiceBean.isSubscription != 0;
                            switch_alarm.setEnabled(true);
                            switch_alarm.setChecked(isAlarmOpen);
                            if (isAlarmOpen) {
                                item_time.setVisibility(View.VISIBLE);
                            } else {
                                item_time.setVisibility(View.GONE);
                            }

                            // Keys are fetched only after the matching service is found, because
                            // that service's rules decide which keys count as selected.
                            LockApiUnit.getInstance().getLockKeyDetails(deviceId, new CommonApiListener<LockKeyListBean>() {
                                @Override
                                public void onSuccess(LockKeyListBean lockKeyListBean) {
                                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                                    // When the lock returns no keys, selectedKeys is left as it
                                    // was but the label is still refreshed below.
                                    if (lockKeyListBean.keys != null && lockKeyListBean.keys.size() > 0) {
                                        // A null parse result skips matching and leaves the
                                        // selection unchanged.
                                        JSONObject jsonObject = JSON.parseObject(deviceServiceBean.rules);
                                        if (jsonObject != null) {
                                            if (jsonObject.containsKey(SERVICE_RULE_USER)) {
                                                JSONArray jsonArray = jsonObject.getJSONArray(SERVICE_RULE_USER);
                                                if (jsonArray != null && jsonArray.size() > 0) {
                                                    // Cleared only when the rule holds at least one
                                                    // entry, so an absent or empty User array keeps the
                                                    // earlier selection.
                                                    selectedKeys.clear();

                                                    HashSet<String> selectedKeyIds = new HashSet<>();
                                                    JSONObject item;
                                                    for (int i = 0; i < jsonArray.size(); i++) {
                                                        item = jsonArray.getJSONObject(i);
                                                        // Id and type are joined so that the same id under
                                                        // two key types stays distinct; an entry with userId
                                                        // 5 and userType 2 becomes "5_2" and matches only a
                                                        // key with keyId 5 and keyType 2.
                                                        selectedKeyIds.add(item.getString("userId") + "_" + item.getString("userType"));
                                                    }

                                                    // Walking the lock's list keeps the lock's order and
                                                    // drops rule entries whose key the lock no longer
                                                    // reports.
                                                    for (LockKeyBean bean : lockKeyListBean.keys) {
                                                        if (selectedKeyIds.contains(bean.keyId + "_" + bean.keyType)) {
                                                            selectedKeys.add(bean);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    updateUsersText();
                                }

                                @Override
                                public void onFail(int errCode, String msg) {
                                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                                    ToastUtil.showToast(msg);
                                }
                            });
                            // Only the first service with this code is used.
                            break;
                        }
                    }
                }

                @Override
                public void onFail(int errCode, String msg) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == switch_alarm) {
            // The branch follows isAlarmOpen rather than the switch, whose checked state the tap
            // has already flipped.
            if (isAlarmOpen) {
                DialogUtil.showLoadingDialog(fragmentManager, pageName);
                DeviceApiUnit.getInstance().unsubscribeDeviceService(deviceId, SERVICE_CODE, new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        isAlarmOpen = false;
                        item_time.setVisibility(View.GONE);
                        DialogUtil.dismissDialog(fragmentManager, pageName);
                    }

                    @Override
                    public void onFail(int errCode, String msg) {
                        // Puts the switch back to the last confirmed state, undoing the tap.
                        switch_alarm.setChecked(isAlarmOpen);
                        DialogUtil.dismissDialog(fragmentManager, pageName);
                        ToastUtil.showToast(msg);
                    }
                });
            } else {
                DialogUtil.showLoadingDialog(fragmentManager, pageName);
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                JSONObject item;
                // Turning the notice on sends the current selectedKeys as its rule; with no
                // selection this is an empty User array.
                for (LockKeyBean bean : selectedKeys) {
                    item = new JSONObject();
                    item.put("userId", bean.keyId);
                    item.put("userType", bean.keyType);
                    jsonArray.add(item);
                }
                jsonObject.put(SERVICE_RULE_USER, jsonArray);

                DeviceApiUnit.getInstance().subscribeDeviceService(deviceId, SERVICE_CODE, jsonObject, new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        isAlarmOpen = true;
                        item_time.setVisibility(View.VISIBLE);
                        DialogUtil.dismissDialog(fragmentManager, pageName);
                    }

                    @Override
                    public void onFail(int errCode, String msg) {
                        switch_alarm.setChecked(isAlarmOpen);
                        DialogUtil.dismissDialog(fragmentManager, pageName);
                        ToastUtil.showToast(msg);
                    }
                });
            }
        } else if (v == item_time) {
            // The user row is ignored until the service has been found.
            if (!switch_alarm.isEnabled()) {
                return;
            }
            DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
            // Keys are fetched again on each tap so the dialog lists what the lock holds now.
            LockApiUnit.getInstance().getLockKeyDetails(deviceId, new CommonApiListener<LockKeyListBean>() {
                @Override
                public void onSuccess(LockKeyListBean lockKeyListBean) {
                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                    // The current selectedKeys are passed in so the dialog can start from the
                    // confirmed choice.
                    LockKeySelectDialog dialog = new LockKeySelectDialog(fragmentManager, lockKeyListBean, selectedKeys);
                    dialog.setKeysEditListener(new LockKeySelectDialog.OnKeysEditListener() {
                        @Override
                        public void onKeysEdit(final ArrayList<LockKeyBean> keys) {
                            DialogUtil.showLoadingDialog(fragmentManager, pageName);
                            JSONObject jsonObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            JSONObject item;
                            for (LockKeyBean bean : keys) {
                                item = new JSONObject();
                                item.put("userId", bean.keyId);
                                item.put("userType", bean.keyType);
                                jsonArray.add(item);
                            }
                            jsonObject.put(SERVICE_RULE_USER, jsonArray);

                            DeviceApiUnit.getInstance().subscribeDeviceService(
                                    deviceId, SERVICE_CODE, jsonObject, new CommonApiListener<Object>() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            selectedKeys.clear();
                                            selectedKeys.addAll(keys);
                                            updateUsersText();
                                            DialogUtil.dismissDialog(fragmentManager, pageName);
                                        }

                                        @Override
                                        public void onFail(int errCode, String msg) {
                                            DialogUtil.dismissDialog(fragmentManager, pageName);
                                            ToastUtil.showToast(msg);
                                        }
                                    });
                        }
                    });
                    dialog.show();
                }

                @Override
                public void onFail(int errCode, String msg) {
                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    /**
     * Builds the comma-separated label for tv_time from selectedKeys. A key with an empty name
     * gets a type label plus its keyId; for example, an unnamed key of type 3 with keyId 7 shows
     * the card label followed by 7. Unnamed password keys with keyRole 2 are left out, and other
     * types keep their name as is.
     */
    private void updateUsersText() {
        StringBuilder stringBuilder = new StringBuilder();

        if (selectedKeys.size() > 0) {
            for (LockKeyBean bean : selectedKeys) {
                String keyName = bean.name;
                if (TextUtils.isEmpty(keyName)) {
                    Context context = getContext();
                    if (bean.keyType == 1) {
                        // 密码
                        if (bean.keyRole == 2) {
                            // A skipped key adds neither a name nor a comma.
                            continue;
                        } else {
                            keyName = context.getString(R.string.key_password) + bean.keyId;
                        }
                    } else if (bean.keyType == 2) {
                        // 指纹
                        keyName = context.getString(R.string.key_fingerprint) + bean.keyId;
                    } else if (bean.keyType == 3) {
                        // 卡片
                        keyName = context.getString(R.string.key_card) + bean.keyId;
                    } else if (bean.keyType == 4) {
                        // 机械钥匙
                        keyName = context.getString(R.string.key_realkey) + bean.keyId;
                    }
                }
                stringBuilder.append(keyName);
                stringBuilder.append(",");
            }
            // drop the trailing separator, if anything was appended
            if (stringBuilder.length() > 0) {
                stringBuilder.setLength(stringBuilder.length() - 1);
            }
        }
        // With no keys selected the label is cleared.
        tv_time.setText(stringBuilder.toString());
    }
}
