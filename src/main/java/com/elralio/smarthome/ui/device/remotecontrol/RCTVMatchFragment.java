/*
 * Drives matching of a TV infrared code library. initData loads the candidate rid codes for the
 * chosen brand and type into dataList, and each page shows one rid, indexed by pageIndex. Pressing
 * a key button publishes an irCodeMatch request for that key and the current rid, then asks
 * whether the TV reacted. Keys the user confirms go into activeActionSet and get the match icon.
 * Once three keys are confirmed, the confirm button appears; it requests a device id for the
 * current rid, binds it under the parent device and closes the screen. Paging either way drops all
 * confirmations, since they belong to a single rid.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.RecordApiUnit;
import com.elralio.smarthome.support.api.RemoteControlApiUnit;
import com.elralio.smarthome.support.api.bean.remotecontrol.RCDeviceBean;
import com.elralio.smarthome.support.api.bean.remotecontrol.RidListBean;
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.support.util.FlagsTool;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.util.VibrationUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.device.remotecontrol.data.RCDataMapTv;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class RCTVMatchFragment extends BaseStackFragment {

    /**
     * Tag shared by the loading dialog of both network calls, so each callback dismisses whichever
     * one is showing.
     */
    private static final String GET_DATA = "get_data";
    /**
     * Number of confirmed keys needed before the confirm button is shown; updateView compares
     * against it with >=.
     */
    private static final int CONFIRM_TO_USE_COUNT = 3;

    private TitleView titleView;
    private View btn_confirm, btn_last, btn_next;

    private String parentDeviceId;
    private String deviceType;
    /**
     * Stays -1 when the arguments carry no "brandid", and is passed as-is to getRids and
     * getRemoteControlDeviceId.
     */
    private int brandId = -1;
    private TextView tv_page;
    /**
     * Zero-based index into dataList of the rid being tested; the page label shows it plus one.
     */
    private int pageIndex = 0;
    /**
     * Keys, without the "btn_" prefix, that the user has confirmed as working for the current rid;
     * the set ignores duplicates and the key listener skips them anyway.
     */
    private HashSet<String> activeActionSet = new HashSet<>();

    /**
     * Candidate rid codes from getRids, in the order returned; cleared and refilled on each
     * successful load.
     */
    private ArrayList<Integer> dataList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_rc_match_tv;
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.match_remote_control))
                .right(getString(R.string.direction_for_use), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showInstructionDialog();
                    }
                })
                .enableBack(this);
        btn_confirm = rootView.findViewById(R.id.btn_confirm);
        btn_last = rootView.findViewById(R.id.btn_last);
        btn_next = rootView.findViewById(R.id.btn_next);

        btn_confirm.setOnClickListener(this);
        btn_last.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        tv_page = ((TextView) rootView.findViewById(R.id.tv_page));

        // Key buttons are found by their "btn_"-prefixed view tag, so only actions in RCDataMapTv
        // that have a matching tagged view get the listener.
        for (String action : RCDataMapTv.dataMap.keySet()) {
            View button = findButtonByAction(action);
            if (button != null) {
                button.setOnClickListener(rcButtonListener);
            }
        }

        // 首次进入时显示使用说明
        if (!FlagsTool.getFlag(1)) {
            showInstructionDialog();
            // Setting the flag right after showing the dialog means it appears on the first visit
            // only.
            FlagsTool.setFlag(1, true);
        }
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedState) {
        // The parent device id comes from the hosting intent, while type and brand come from the
        // fragment arguments.
        parentDeviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        Bundle args = getArguments();
        if (args != null) {
            deviceType = args.getString("type");
            brandId = args.getInt("brandid", -1);
        }
        getDataNet();
    }

    /**
     * Looks up a key button by tag, e.g. action "power" finds the view tagged "btn_power"; returns
     * null when no view carries that tag.
     */
    private ImageView findButtonByAction(String action) {
        return rootView.findViewWithTag("btn_" + action);
    }

    private void showInstructionDialog() {
        final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
        dialog.getContentView().setGravity(Gravity.CENTER_VERTICAL);
        dialog.setTitleRes(R.string.direction_for_use)
                .setContent(R.string.rc_add_direction_tv)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Moving to another rid clears confirmations first, so icons are reset before pageIndex
        // changes and updateView redraws; confirm is handled in onClickView instead.
        if (v == btn_last) {
            clearActiveAction();
            pageIndex--;
            updateView();
        } else if (v == btn_next) {
            clearActiveAction();
            pageIndex++;
            updateView();
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_confirm) {
            getDeviceIdAndBind();
        }
    }

    /**
     * Tests one key against the current rid: publish the code, vibrate, then let the user say
     * whether the TV responded.
     */
    private View.OnClickListener rcButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // With no rids loaded there is no code to send.
            if (dataList.size() == 0) return;
            // Strips the four-character "btn_" prefix from the tag, so "btn_mute" becomes "mute".
            final String action = ((String) v.getTag()).substring(4);

            // A key already confirmed on this rid is not sent again.
            if (activeActionSet.contains(action)) return;
            // 发送命令
            if (sendActionMessage(action)) {
                VibrationUtil.vibrate();
                final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                dialog.setContent(R.string.rc_add_response_tip_tv)
                        .setPositiveButton(R.string.have_response, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Only a "have response" answer marks the key; updateView then
                                // swaps its icon and may reveal confirm.
                                activeActionSet.add(action);
                                updateView();
                                dialog.dismiss();
                            }
                        })
                        .setPositiveDefaultColor()
                        .setNegativeButton(R.string.no_response, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // "No response" jumps to the next rid unless this is the last one,
                                // e.g. with 5 rids it advances from index 3 to 4 but stays on 4.
                                if (pageIndex < dataList.size() - 1) {
                                    clearActiveAction();
                                    pageIndex++;
                                    updateView();
                                    ToastUtil.showToast("已切换到下一个码库");
                                }
                            }
                        })
                        .show();
            } else {
                ToastUtil.showToast("发送失败");
            }
        }
    };

    private boolean sendActionMessage(String action) {
        // Power and mute send the fixed state "1" under their property names; every other key
        // sends its action name with a null value.
        if (TextUtils.equals("power", action)) {//电源键默认都是开机
            return PublishHelper.publishRequest(RemoteControlCmdHelper.
                    createCodeMatch(parentDeviceId, String.valueOf(dataList.get(pageIndex)), deviceType, "PowerSwitch", "1"));
        } else if (TextUtils.equals("mute", action)) {//静音键也是默认打开
            return PublishHelper.publishRequest(RemoteControlCmdHelper.
                    createCodeMatch(parentDeviceId, String.valueOf(dataList.get(pageIndex)), deviceType, "MuteState", "1"));
        } else {
            return PublishHelper.publishRequest(RemoteControlCmdHelper.
                    createCodeMatch(parentDeviceId, String.valueOf(dataList.get(pageIndex)), deviceType, action, null));
        }
    }

    private void getDataNet() {
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        // The loading dialog stays until either callback dismisses it; on failure dataList is left
        // as it was and the view is not refreshed.
        RemoteControlApiUnit.getInstance().getRids(brandId, deviceType, new CommonApiListener<RidListBean>() {
            @Override
            public void onSuccess(RidListBean result) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                // Clearing before adding keeps a reload from appending to the old list; a null
                // rids field leaves the list empty and the label shows "1/0".
                dataList.clear();
                if (result.rids != null) {
                    dataList.addAll(result.rids);
                }
                updateView();
            }

            @Override
            public void onFail(int errorCode, String eString) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
            }
        });
    }

    private void getDeviceIdAndBind() {
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        // Two chained calls: first get a device id for the current rid, then bind that id under
        // the parent device; the shared loading dialog is dismissed on each exit path.
        RemoteControlApiUnit.getInstance().getRemoteControlDeviceId(brandId, deviceType, parentDeviceId,
                dataList.get(pageIndex), new CommonApiListener<RCDeviceBean>() {
                    @Override
                    public void onSuccess(RCDeviceBean result) {
                        String deviceId = result.deviceId;
                        DeviceApiUnit.getInstance().bindDevice(deviceId, deviceType, null, parentDeviceId, new CommonApiListener() {
                            @Override
                            public void onSuccess(Object result) {
                                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                                // After a successful bind, the device cache and alarm records are
                                // refreshed before the screen closes.
                                DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                                RecordApiUnit.getInstance().getAlarmRecordsForHome();
                                RecordApiUnit.getInstance().getAlarmRecordsSimple(null);
                                fragmentManager.finish();
                            }

                            @Override
                            public void onFail(int errorCode, String eString) {
                                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                                ToastUtil.showToast(eString);
                            }
                        });
                    }

                    @Override
                    public void onFail(int errorCode, String eString) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        ToastUtil.showToast(eString);
                    }
                });
    }

    private void clearActiveAction() {
        // Restores the normal icon of each confirmed key before the set is emptied, because the
        // set is what says which buttons to reset.
        for (String action : activeActionSet) {
            ImageView button = findButtonByAction(action);
            button.setImageResource(RCDataMapTv.getIcon(action));
        }
        activeActionSet.clear();
    }

    private void updateView() {
        // E.g. pageIndex 2 with 7 rids shows "3/7".
        tv_page.setText(String.format(Locale.getDefault(), "%d/%d", pageIndex + 1, dataList.size()));

        for (String action : activeActionSet) {
            ImageView button = findButtonByAction(action);
            button.setImageResource(RCDataMapTv.getMatchIcon(action));
        }
        // Confirm appears only once three distinct keys are confirmed on this rid; otherwise it is
        // INVISIBLE rather than GONE, so the layout keeps its space.
        if (activeActionSet.size() >= CONFIRM_TO_USE_COUNT) {
            btn_confirm.setVisibility(View.VISIBLE);
        } else {
            btn_confirm.setVisibility(View.INVISIBLE);
        }

        // 翻页箭头显隐
        // 当pageIndex为0时，隐藏上翻按钮
        if (pageIndex == 0) {
            btn_last.setVisibility(View.INVISIBLE);
        } else {
            btn_last.setVisibility(View.VISIBLE);
        }
        // 当pageIndex为list.size-1时，隐藏下翻按钮
        if (pageIndex == dataList.size() - 1) {
            btn_next.setVisibility(View.INVISIBLE);
        } else {
            btn_next.setVisibility(View.VISIBLE);
        }
    }
}
