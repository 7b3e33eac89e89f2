/*
 * Base for the app's activities. onCreate sets the layout from getLayoutId and calls initView,
 * then makes the status bar transparent or translucent and sets its icon colour from
 * useLightStatusBar. It then adds the status bar height to the top padding of
 * getStatusBarPaddingView, or of the first content child. Subclasses steer each step through
 * overridable flags, and isEventBusEnabled or isFinishOnLogout decide whether the activity is
 * registered on the default EventBus from onCreate to onDestroy. Clicks pass a shared
 * ClickThrottle before reaching onClickView, and onResume/onPause report to Umeng unless
 * isAnalyticsEnabled returns false.
 */
package com.elralio.smarthome.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.elralio.smarthome.util.ClickThrottle;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.support.event.AccountEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Simple name of the runtime subclass, since getClass() is resolved on the actual instance,
     * not on BaseActivity.
     */
    protected final String className = getClass().getSimpleName();

    /**
     * Layout resource passed to setContentView in onCreate before initView runs.
     */
    protected abstract int getLayoutId();
    /**
     * Called right after setContentView, so findViewById works here. It runs before the status bar
     * padding is added, so top padding set here is kept and extended, not replaced.
     */
    protected abstract void initView();
    /**
     * Receives only the clicks that pass the throttle check in onClick.
     */
    public abstract void onClickView(View v);

    /**
     * 状态栏是否设置为黑色字体
     * @return true:黑色，false:白色
     */
    public boolean useLightStatusBar() {
        return true;
    }

    /**
     * 页面是否全屏，全屏时不 inset 页面布局
     * @return 是否全屏
     */
    public boolean isFullScreen() {
        // Returning true skips the status bar top padding in onCreate; the window flags are still
        // set.
        return false;
    }

    /**
     * True from API 19, the same level at which onCreate starts drawing content under the status
     * bar.
     */
    public boolean isTranslucentSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 当前 Activity 是否注册了 EventBus 事件，根据重载注册注销 EventBus 事件
     * @return true:表示注册了事件
     */
    public boolean isEventBusEnabled() {
        // Read in both onCreate and onDestroy, so it must return the same value both times or
        // register and unregister would not pair up.
        return false;
    }

    /**
     * 当用户退出登录时是否自动结束当前 Activity
     * @return 是否自动结束
     */
    public boolean isFinishOnLogout() {
        // True also registers the activity on EventBus, so onEvent can finish it when the
        // AccountEvent with action -1 from MainApplication.logoutWithReason arrives.
        return false;
    }

    /**
     * Null makes onCreate pad the first child of android.R.id.content instead.
     */
    protected View getStatusBarPaddingView() {
        return null;
    }

    /**
     * 页面数据需要刷新时调用
     */
    public void onDataRefresh() {
    }

    /**
     * 当前 Activity 是否使用友盟 Analytics 统计
     */
    public boolean isAnalyticsEnabled() {
        return true;
    }

    /**
     * Acts only on API 23+, where the light-status-bar flag exists; older versions are left
     * unchanged. enabled=true gives dark status bar icons.
     */
    protected void setLightStatusBar(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int sysUiVis = decor.getSystemUiVisibility();
            if (enabled) {
                sysUiVis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                sysUiVis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            // Only this one bit is toggled, so the layout flags set in onCreate survive; the write
            // is skipped when the value did not change.
            if (decor.getSystemUiVisibility() != sysUiVis) {
                decor.setSystemUiVisibility(sysUiVis);
            }
        }
    }

    /**
     * Uses the given view's window token, so the view must be attached; no hide flags are passed.
     */
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //防止view重复点击的时间间隔
    private final ClickThrottle clickGuard = new ClickThrottle();

    /**
     * One guard serves every view of this activity, so a click on any view within the interval of
     * the last accepted click is dropped.
     */
    @Override
    public void onClick(View view) {
        if (clickGuard.isWithinInterval()) {
            return;
        }
        // Time is marked before dispatch, so the interval counts from the accepted click even if
        // onClickView throws or takes long.
        clickGuard.markTime();
        onClickView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();

        int version = Build.VERSION.SDK_INT;
        // API 21+: content is laid out under a transparent status bar whose background the window
        // draws itself.
        if(version >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if(version >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
        // Must follow the window setup: the setSystemUiVisibility call above replaces all flags,
        // so setting the light bit earlier would be wiped out.
        setLightStatusBar(useLightStatusBar());

        // Content now lies beneath the status bar, so its height is added to the top padding;
        // below API 19 nothing is see-through and no padding is needed.
        if (isTranslucentSupported() && !isFullScreen()) {
            // 将页面内容布局向下偏移状态栏高度
            int statusBarHeight;
            // 获取status_bar_height资源的ID
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the system dimen is missing, and then a 20dp fallback
            // is used.
            if (resourceId > 0) {
                // 根据资源ID获取响应的尺寸值
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            } else {
                statusBarHeight = DensityUtil.dp2px(MainApplication.getInstance(), 20.0F);
            }
            View paddingView = getStatusBarPaddingView();
            if (paddingView == null) {
                ViewGroup content_view = (ViewGroup)(this.findViewById(android.R.id.content));
                // Relies on the layout from setContentView being child 0 of the content frame.
                paddingView = content_view.getChildAt(0);
            }
            // Padding is added, not set, so running this twice on one view would double the
            // offset.
            paddingView.setPadding(paddingView.getPaddingLeft(), paddingView.getPaddingTop() + statusBarHeight,
                    paddingView.getPaddingRight(), paddingView.getPaddingBottom());
        }

        // Registered after the views exist, so events delivered on the main thread can touch them.
        if (isEventBusEnabled() || isFinishOnLogout()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Same condition as at registration, so each register has exactly one unregister.
        if (isEventBusEnabled() || isFinishOnLogout()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * MAIN mode delivers on the UI thread, where finish() is called. Only action -1 finishes the
     * activity; other account actions are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountEvent event) {
        if (isFinishOnLogout() && event.action == -1) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call; isAnalyticsEnabled must answer the same in both.
        if (isAnalyticsEnabled()) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isAnalyticsEnabled()) {
            MobclickAgent.onPause(this);
        }
    }
}
