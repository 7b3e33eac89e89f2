/*
 * Screen of SMS notification switches, one per product type, loaded and saved through
 * PushRepository with push type 2. The switch at index i is found by the tag switch_type + i and
 * then retagged with the integer i, so one shared click listener can map it back to
 * productTypes[i] and switchStates[i]. The switches start disabled and are enabled only when a
 * non-empty push list arrives. switchStates holds the last value the server confirmed, while a
 * widget may show its toggled value until the update call returns.
 */
package com.elralio.smarthome.ui.mine;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.api.PushRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.UserPushInfo;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsPushConfigActivity extends BaseStackActivity {

    /**
     * Order matters: index i pairs this type with the layout tag switch_type + i and with slot i
     * of switches and switchStates, so a new type needs a matching switch in the layout.
     */
    private static final String[] productTypes = new String[]{"powerSwitch", "curtain", "lock", "security", "socket", "camera", "ENVMonitor"};

    private TitleView titleView;
    private View detailLayout;
    private SwitchCompat[] switches = new SwitchCompat[productTypes.length];
    /**
     * Last state confirmed by the server for each type; every click requests the opposite of this
     * value.
     */
    private boolean[] switchStates = new boolean[productTypes.length];

    @Override
    public boolean isFinishOnLogout() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sms_push_config;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.sms_config)).bindActivity(this);

        detailLayout = findViewById(R.id.layout_detail);
        for (int i = 0; i < switches.length; i++) {
            // findViewWithTag returns null when no view has the tag, and the next line would then
            // throw.
            switches[i] = detailLayout.findViewWithTag("switch_type" + i);
            switches[i].setOnClickListener(switchClickListener);
            switches[i].setEnabled(false);
            // Replaces the string tag that was just used for lookup with the index, which the
            // click listener casts back to int.
            switches[i].setTag(i);
        }

        loadPushConfig();
    }

    @Override
    public void onClickView(View view) {

    }

    private void loadPushConfig() {
        // The same key get_data is used to close the loading dialog in both callbacks.
        DialogManager.showLoading(this, "get_data");
        // Push type 2: SMS
        PushRepository.getInstance().loadPushInfo(2, new ResultCallback<UserPushInfo>() {
            @Override
            public void onSuccess(UserPushInfo data) {
                DialogManager.dismissDialog(SmsPushConfigActivity.this, "get_data");
                List<UserPushInfo.UserPushInfoBean> pushInfos = data.pushInfos;
                // With a null or empty list nothing is enabled or checked, so every switch stays
                // disabled.
                if (pushInfos != null && pushInfos.size() > 0) {
                    // Keyed by productType; if the server sends the same type twice, the later
                    // entry wins.
                    Map<String, UserPushInfo.UserPushInfoBean> pushInfoMap = new HashMap<>();
                    for (UserPushInfo.UserPushInfoBean pushInfoBean : data.pushInfos) {
                        pushInfoMap.put(pushInfoBean.productType, pushInfoBean);
                    }

                    for (int i = 0; i < productTypes.length; ++i) {
                        String productType = productTypes[i];
                        switches[i].setEnabled(true);
                        if (pushInfoMap.containsKey(productType)) {
                            UserPushInfo.UserPushInfoBean info = pushInfoMap.get(productType);
                            if (info != null) {
                                // Any non-zero pushFlag counts as on, so a pushFlag of 1 checks
                                // the switch and 0 unchecks it; a null entry keeps the previous
                                // state.
                                switchStates[i] = info.pushFlag != 0;
                            }
                        } else {
                            // Default on.
                            switchStates[i] = true;
                        }

                        switches[i].setEnabled(true);
                        switches[i].setChecked(switchStates[i]);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogManager.dismissDialog(SmsPushConfigActivity.this, "get_data");
                ToastUtil.showToast(msg);
            }
        });
    }

    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set to the switch's index in initView.
            int index = (int) v.getTag();
            DialogManager.showLoading(SmsPushConfigActivity.this, "get_data");
            // Asks for the opposite of the confirmed state; for example, if switchStates[index] is
            // false, this requests that the type be turned on.
            PushRepository.getInstance().setProductPushFlag(productTypes[index], !switchStates[index], 2, new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    // Only the stored state flips here, because the switch toggled itself when it
                    // was clicked.
                    switchStates[index] = !switchStates[index];
                    DialogManager.dismissDialog(SmsPushConfigActivity.this, "get_data");
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Puts the already toggled switch back to the last confirmed state.
                    switches[index].setChecked(switchStates[index]);
                    DialogManager.dismissDialog(SmsPushConfigActivity.this, "get_data");
                    ToastUtil.showToast(msg);
                }
            });
        }
    };
}
