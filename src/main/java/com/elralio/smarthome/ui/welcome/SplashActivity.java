/*
 * Launch screen that makes startup wait for privacy consent, then chains asynchronous steps to
 * choose the next screen. onCreate shows the consent dialog unless flag 4 is set. Either consent
 * or the flag leads to startInit, which records startTime, initializes modules and registers the
 * device. Whatever registration returns, routeNextScreen opens login when no app token is cached;
 * otherwise it tries a token-based MQTT login, and success opens the main screen. Both navigations
 * are delayed so the splash stays up about one second after startTime.
 */
package com.elralio.smarthome.ui.welcome;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.elralio.smarthome.base.BaseActivity;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.LoginManager;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.UserApi;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.FlagUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.lifecycle.ModuleLauncher;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.api.bean.sso.RegisterDeviceBean;
import com.elralio.smarthome.support.api.bean.sso.TokenToMqttBean;
import com.elralio.smarthome.ui.login.LoginActivity;
import com.elralio.smarthome.ui.main.MainActivity;
import com.elralio.smarthome.ui.main.PrivacyAgreementDialog;
import com.xinqihome.smarthome.R;

/**
 * FuncName: SplashActivity
 * Description: App 启动入口Activity，处理隐私协议确认与权限回调。
 */
public class SplashActivity extends BaseActivity {

    /**
     * Set in initApp and used to pad navigation to one second; e.g. if routing runs 300 ms after
     * initApp, the delay is 1000 - 300 = 700 ms.
     */
    private long startTime;
    /**
     * Created on the thread that constructs the activity; it holds the delayed navigations, which
     * the permission-denied path cancels together.
     */
    private final Handler handler = new Handler();
    /**
     * Opens the main screen and finishes the splash so back does not return here; posted only
     * after a successful token login.
     */
    private final Runnable mainRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this,MainActivity.class));
            finish();
        }
    };

    /**
     * Assigned in initApp, so registerDevice and loginWithToken depend on initApp running first.
     */
    private LoginManager api;
    /**
     * True until the first decline: the first decline only warns, the second exits.
     */
    private boolean privacyWarned = true;


    @Override
    public boolean isAnalyticsEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean useLightStatusBar() {
        return false;
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 4: 隐私协议已同意的标记
        if (!FlagUtil.hasFlag(4)){
            showPrivacyDialog();
        }else{
            startInit();
        }
    }

    /**
     * 开始初始化
     */
    private void startInit(){
        initApp();
    }

    /**
     * Registration only affects timing: success and failure both continue to routeNextScreen, so a
     * registration error never stops startup.
     */
    private void registerDevice(){
        api.registerDevice(new ResultCallback<RegisterDeviceBean>() {
            @Override
            public void onFailure(int code, String error) {
                routeNextScreen();
            }

            @Override
            public void onSuccess(RegisterDeviceBean result) {
                routeNextScreen();
            }
        });
    }

    /**
     * 跳转到下一个界面，可能是登录界面，也可能是主界面
     */
    private void routeNextScreen(){
        // Remaining splash time, clamped at zero; e.g. 1500 ms since startTime gives -500, so
        // navigation happens at once.
        long time = 1000 - (System.currentTimeMillis() - startTime);
        if  (time < 0) {
            time = 0;
        }
            //获取缓存的token，尝试使用token登录mqtt服务器
            if (!TextUtils.isEmpty(AppPrefs.getInstance().getAppToken())) {
                // No delay is applied on this path; loginWithToken computes its own after the
                // token fetch returns.
                loginWithToken();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    }
                },time);
            }
    }
    /**
     * 使用token登录mqtt
     */
    private void loginWithToken(){
        // A failure, or any state other than 0, goes to logoutWithReason(true, 2) and schedules no
        // navigation from here.
        api.fetchMqttToken(new ResultCallback<TokenToMqttBean>() {
            @Override
            public void onFailure(int code, String error) {
                    MainApplication.getInstance().logoutWithReason(true, 2);
            }

            @Override
            public void onSuccess(TokenToMqttBean result) {
                // Session info reaches the manager before the user-info request starts and before
                // the main screen is scheduled.
                if (result != null && result.state == 0) {
                    //mqtt信息设置到manager中
                    api.onSessionReady(result.mqttInfo);

                    //加载用户信息
                    loadUserInfo();

                    //成功切换mqtt账号
                    long time = 1000 - (System.currentTimeMillis() - startTime);
                    if(time < 0){
                        time = 0;
                    }
                    // The delay is recomputed from startTime, so time spent on registration and
                    // the token fetch is subtracted.
                    handler.postDelayed(mainRunnable,time);

                } else {
                    MainApplication.getInstance().logoutWithReason(true, 2);

                }
            }
        });
    }
    /**
     * 预先拉取用户信息
     */
    private void loadUserInfo(){
        // The request is started without waiting for it; the main screen is scheduled right after,
        // whatever its outcome.
        UserApi.getInstance().fetchUserInfo(new ResultCallback<UserBean>() {
            @Override
            public void onFailure(int code, String error) {
            }

            @Override
            public void onSuccess(UserBean result) {
            }
        });
    }

    private void showPrivacyDialog(){
        PrivacyAgreementDialog dialog = new PrivacyAgreementDialog(this);

        dialog.setNegativeButton("不同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacyWarned) {
                    ToastUtil.showToastRes(R.string.privacy_agreement_dialog_toast);
                    privacyWarned = false;
                } else {
                    // The second decline ends the whole process rather than only finishing the
                    // activity.
                    System.exit(0);
                }
            }
        })
                .setPositiveButton("同意", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Third-party SDKs are initialized only after consent; flag 4 is the one
                        // onCreate checks to skip this dialog.
                        MainApplication.getInstance().initThirdParty();
                        FlagUtil.setFlag(4, true);
                        dialog.dismiss();
                        startInit();
                    }
                })
                .setPositiveButtonDefaultColor()
                .show();
    }
    /**
     * 初始化,动态权限获取成功后进入
     */
    private void initApp() {
        // startTime is reset here, so the one-second pad counts from initialization and not from
        // onCreate or time spent in the dialog.
        startTime = System.currentTimeMillis();
        ModuleLauncher.initModules(MainApplication.getInstance());
        api = LoginManager.getInstance();
        registerDevice();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; other codes go to the superclass.
        switch (requestCode) {
            case 1:
                boolean allGranted = true;
                for(int grantResult : grantResults) {
                    // &= keeps allGranted false once any result is denied; an empty grantResults
                    // array leaves it true and proceeds to initApp.
                    allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
                }
                if (allGranted) {
                    initApp();
                } else {
                    ToastUtil.showToastRes(R.string.Toast_Permission_Denied);
                    // Drops every pending runnable on this handler, including any scheduled
                    // navigation, before finishing.
                    handler.removeCallbacksAndMessages(null);
                    finish();
                }
                return;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
}
