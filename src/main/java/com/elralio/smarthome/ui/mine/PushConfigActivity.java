/*
 * Shows and edits push-notification settings: one master switch and one switch per product type.
 * On start every switch is disabled and two requests run at once. The user-level result sets the
 * master switch and shows or hides the detail layout, and the per-type result sets each type
 * switch. A tap sends the opposite of the cached flag. The caches (pushEnabled, typeEnabled)
 * change only on success, and on failure the tapped switch is reset to the cached value. Every
 * request shares the "get_data" loading-dialog tag.
 */
package com.elralio.smarthome.ui.mine;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.elralio.smarthome.api.PushRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.support.api.bean.UserPushInfo;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushConfigActivity extends BaseStackActivity {
    private TitleView titleView;
    private View detailLayout;
    private SwitchCompat notificationSwitch;
    /**
     * Order defines the index: entry i pairs with the view tagged "switch_type" + i and with slot
     * i of typeSwitches and typeEnabled.
     */
    private final static String[] productTypes = new String[]{"powerSwitch",
            "curtain",
            "lock",
            "security",
            "socket",
            "camera",
            "ENVMonitor",};
    private SwitchCompat[] typeSwitches = new SwitchCompat[productTypes.length];

    /**
     * Stays true if the server returns no user-level entries.
     */
    private boolean pushEnabled = true;
    /**
     * All false until the per-type request succeeds. Types missing from its response are then set
     * to true.
     */
    private boolean[] typeEnabled = new boolean[productTypes.length];

    @Override
    public boolean isTranslucentSupported() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_config;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.push_config)).setBackTarget(this);

        detailLayout = findViewById(R.id.layout_detail);

        notificationSwitch = findViewById(R.id.switch_notification);
        notificationSwitch.setOnClickListener(this);
        // The switches stay disabled until server data arrives, so no toggle is sent from the
        // placeholder state.
        notificationSwitch.setEnabled(false);

        for (int i = 0; i < productTypes.length; i++) {
            // The view is found by its string tag before that tag is replaced by the Integer
            // index. typeClickListener reads the index back from the tag.
            typeSwitches[i] = detailLayout.findViewWithTag("switch_type" + i);
            typeSwitches[i].setOnClickListener(typeClickListener);
            typeSwitches[i].setEnabled(false);
            typeSwitches[i].setTag(i);
        }

        loadPushInfo();
    }

    private void loadPushInfo() {
        DialogManager.showLoading(this, "get_data");
        PushRepository.getInstance().loadUserPushInfo(new ResultCallback<UserPushInfo>() {

            @Override
            public void onSuccess(UserPushInfo userPushInfo) {
                notificationSwitch.setEnabled(true);

                // Only the first entry's pushFlag is used, and any non-zero value means on. A null
                // or empty list keeps the current value.
                List<UserPushInfo.UserPushInfoBean> infos = userPushInfo.pushInfos;
                if (infos != null && infos.size() > 0) {
                    pushEnabled = (infos.get(0).pushFlag != 0);
                }
                notificationSwitch.setChecked(pushEnabled);
                detailLayout.setVisibility(pushEnabled ? View.VISIBLE : View.GONE);
                // Only this request dismisses the loading dialog; the per-type request below never
                // touches it.
                DialogManager.dismissDialog(PushConfigActivity.this, "get_data");
            }

            @Override
            public void onFailure(int code, String message) {
                DialogManager.dismissDialog(PushConfigActivity.this, "get_data");
                ToastUtil.showToast(message);
            }
        });
        PushRepository.getInstance().loadPushInfo(1, new ResultCallback<UserPushInfo>() {
            @Override
            public void onSuccess(UserPushInfo userPushInfo) {
                List<UserPushInfo.UserPushInfoBean> infos = userPushInfo.pushInfos;
                // Indexes beans by productType. If a type appears twice, the later bean wins.
                Map<String, UserPushInfo.UserPushInfoBean> pushInfoBeanMap = new HashMap<>();
                if (infos != null) {
                    for (UserPushInfo.UserPushInfoBean bean : infos) {
                        pushInfoBeanMap.put(bean.productType, bean);
                    }
                }

                    for (int i = 0; i < productTypes.length; i++) {
                        String productType = productTypes[i];
                        typeSwitches[i].setEnabled(true);
                        // A type absent from the response defaults to on. For example, a response
                        // holding only "lock" with pushFlag 0 leaves lock off and the other six
                        // types on. A key mapped to a null bean leaves the earlier value
                        // unchanged.
                        if (!pushInfoBeanMap.containsKey(productType)) {
                            typeEnabled[i] = true;
                        } else {
                            UserPushInfo.UserPushInfoBean bean = pushInfoBeanMap.get(productType);
                            if (bean != null) {
                                typeEnabled[i] = bean.pushFlag != 0;
                            }
                        }
                        typeSwitches[i].setEnabled(true);
                        typeSwitches[i].setChecked(typeEnabled[i]);
                    }
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the type switches stay disabled, so per-type settings cannot be
                // changed on this visit.
                ToastUtil.showToast(message);
            }
        });
    }


    @Override
    public void onClickView(View v) {
        if (v == notificationSwitch) {
            DialogManager.showLoading(this, "get_data");
            // Requests the opposite of the cached flag, since the switch has already flipped
            // itself on the click.
            PushRepository.getInstance().setAllPushFlag(!pushEnabled, new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    pushEnabled = !pushEnabled;
                    detailLayout.setVisibility(pushEnabled ? View.VISIBLE : View.GONE);
                    DialogManager.dismissDialog(PushConfigActivity.this, "get_data");
                }

                @Override
                public void onFailure(int code, String message) {
                    // Flips the switch back to match the unchanged cache.
                    notificationSwitch.setChecked(pushEnabled);
                    DialogManager.dismissDialog(PushConfigActivity.this, "get_data");
                    ToastUtil.showToast(message);
                }
            });
        }
    }

    private View.OnClickListener typeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the Integer index set in initView, which locates the type and its slot
            // in both arrays.
            int index = ((int) (int) v.getTag());
            DialogManager.showLoading(PushConfigActivity.this, "get_data");
            PushRepository.getInstance().setProductPushFlag(productTypes[index], !typeEnabled[index], 1, new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    // Only the cache needs flipping, because the switch already shows the new
                    // state.
                    typeEnabled[index] = !typeEnabled[index];
                    DialogManager.dismissDialog(PushConfigActivity.this, "get_data");
                }

                @Override
                public void onFailure(int code, String message) {
                    // Restores the switch to the cached value, since the server did not accept the
                    // change.
                    typeSwitches[index].setChecked(typeEnabled[index]);
                    DialogManager.dismissDialog(PushConfigActivity.this, "get_data");
                    ToastUtil.showToast(message);
                }
            });
        }
    };
}
