/*
 * Drives the QR-based binding of a background-music device. When data is initialised it launches
 * the scanner activity, reads "deviceSN" from the scanned JSON, asks the server whether that
 * device is already bound, and then binds it, retrying on one error code. Success or final failure
 * replaces this screen with the shared result fragment, carrying an "isSuccess" flag. A cancelled
 * scan, an unreadable code, a failed bind check or a user cancel pops back instead. The callbacks
 * share deviceId, the type taken from the activity intent, the isBinding guard and the remaining
 * retry count.
 */
package com.elralio.smarthome.ui.device.music.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.RecordApiUnit;
import com.elralio.smarthome.support.api.bean.CheckBindBean;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.support.zxing.QRCodeActivity;
import com.elralio.smarthome.ui.device.adddevice.nb_iot.NBIOTAddResultFragment;

public class XWMusicAddWaitingFragment extends BaseStackFragment {

    private TitleView titleView;
    /**
     * This handler is bound to the main looper, so delayed retries run on the UI thread where
     * fragment navigation happens.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Counts the remaining retries for errorCode 50115 and is never reset in this class. Starting
     * from 8 with 5000 ms between tries, a bind gets nine attempts in total, about 40 seconds of
     * waiting, before the failure page appears.
     */
    private int bindRetryCount = 8;
    /**
     * Allows only one bind request in flight. Both callbacks clear it before any retry or
     * navigation.
     */
    private boolean isBinding = false;
    private String type;
    private String deviceId;
    private boolean isWifiConfig;

    /**
     * The same tag is used to show and to dismiss the loading dialog, so the two calls must agree.
     */
    private final static String GET_DATA = "get_data";

    /**
     * onActivityResult matches this request code to recognise the scanner's answer.
     */
    private final static int REQUEST_QR = 2;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.connect_device))
                .enableBack(this);
    }

    // fullscreen
    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Activity activity = fragmentManager;
        Intent intent = activity.getIntent();
        isWifiConfig = intent.getBooleanExtra("isWifiConfig", false);
        type = intent.getStringExtra("type");
        // The scan starts as soon as data is initialised, so this screen is only visible behind
        // the scanner and the network steps that follow.
        startScanDeviceId();
    }

    private void startScanDeviceId(){
        Intent intent = new Intent(fragmentManager, QRCodeActivity.class);
        startActivityForResult(intent, REQUEST_QR);
    }

    // check whether the device is already bound before binding it
    private void checkDeviceBindStatus(final String device_id) {
        // The loading dialog stays up until the bind-check callback dismisses it.
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        DeviceApiUnit.getInstance().checkDeviceBindInfo(device_id, new CommonApiListener<CheckBindBean>() {
            @Override
            public void onSuccess(CheckBindBean result) {
                // The dialog is dismissed before the isAdded check, so it is closed even when the
                // fragment has already been detached.
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                if (!isAdded()) return;
                // The device counts as unbound when the uid is empty or the flag is not 1, and in
                // that case binding proceeds without asking the user.
                if(TextUtils.isEmpty(result.uid)||result.flag!=1){
                    bindDevice(device_id);
                } else {
                    if (AppPrefs.getInstance().getUserId().equals(result.uid)) {
                        // already bound by the current user
                        DialogUtil.showNoticeDialog(fragmentManager, null,
                                getString(R.string.you_have_bind_the_device),
                                getString(R.string.i_know), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                                    }
                                });
                    } else {
                        // bound by another user
                        final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                        // The message is filled with the value from getAnonymousPhone. "Continue
                        // add" binds anyway, and "cancel" leaves the flow.
                        dialog.setContent(String.format(getString(R.string.device_have_bean_bound), result.getAnonymousPhone()))
                                .setNegativeButton(R.string.continue_add, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        bindDevice(device_id);
                                    }
                                })
                                .setPositiveButton(R.string.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                                    }
                                })
                                .show();
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // Any failure of the check shows the server message and leaves the flow, without
                // trying to bind.
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
                ((BaseStackActivity)fragmentManager).onBackPressedSupport();
            }
        });
    }

    private void bindDevice(final String device_id){
        // A call made while a request is pending returns at once. This covers a delayed retry and
        // a dialog tap arriving close together.
        if (isBinding) return;
        isBinding = true;
        DeviceApiUnit.getInstance().bindDevice(device_id, type, new CommonApiListener() {
            @Override
            public void onSuccess(Object result) {
                // The code navigates first, then clears the guard and refreshes the device cache
                // and alarm records so that other screens pick up the new device.
                toSuccessFragment();
                isBinding = false;
                DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                RecordApiUnit.getInstance().getAlarmRecordsForHome();
                RecordApiUnit.getInstance().getAlarmRecordsSimple(null);
            }

            @Override
            public void onFail(int errorCode,String msg) {
                isBinding = false;
                // Only this code is retried. Every other code shows its message and goes straight
                // to the failure page.
                if (errorCode == 50115){
                    // retry after a delay
                    if (bindRetryCount > 0){
                        // The count is decremented before scheduling. Starting at 8, the ninth
                        // 50115 failure finds 0 and ends on the failure page.
                        bindRetryCount --;
                        // Posted on the main looper; the runnable is removed in onDestroy, so
                        // it does not fire after the fragment is gone.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bindDevice(device_id);
                            }
                        }, 5000);

                    } else {
                        ToastUtil.showToast(msg);
                        toFailedFragment();
                    }
                }
                else {
                    ToastUtil.showToast(msg);
                    toFailedFragment();
                }
            }
        });
    }

    private void toSuccessFragment(){
        // A result fragment already in the stack is reused, but it always gets a fresh arguments
        // bundle. The success and failure paths differ only in the isSuccess value.
        NBIOTAddResultFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(NBIOTAddResultFragment.class);
        if(null == fragment){
            fragment = new NBIOTAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", true);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    private void toFailedFragment(){
        NBIOTAddResultFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(NBIOTAddResultFragment.class);
        if(null == fragment){
            fragment = new NBIOTAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Anything other than an OK result with data for REQUEST_QR pops this screen, for example
        // when the user backs out of the scanner.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_QR && data != null){
            // The scanner returns its decoded text under the "content" extra.
            String result = data.getStringExtra("content");

            parseCode(result);
        } else
            ((BaseStackActivity)fragmentManager).onBackPressedSupport();
    }

    private void parseCode(String text){
        try{
            // The code expects JSON such as {"deviceSN":"..."}. Non-JSON or null text makes a call
            // throw, and the catch below absorbs it.
            JSONObject jsonObject = JSON.parseObject(text);
            String deviceSN = jsonObject.getString("deviceSN");
            // The serial is kept in the deviceId field, but only the local value is passed on to
            // the bind check.
            deviceId = deviceSN;

            if(deviceId!=null){
                //has get device id
                checkDeviceBindStatus(deviceId);
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // This is reached both after a caught exception and when "deviceSN" is absent.
        ToastUtil.showToast("二维码无法识别");
        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_waiting;
    }
}
