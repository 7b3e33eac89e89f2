/*
 * Base for fragments. onCreateView inflates getLayoutId, runs initView and can add the status bar
 * height to the top padding of the root or a chosen view. It then registers on EventBus when
 * isEventBusEnabled says so and calls initData last. Clicks pass a per-fragment ClickThrottle
 * before onClickView, and onResume/onPause report the page to Umeng under the class name.
 */
package com.elralio.smarthome.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.elralio.smarthome.util.ClickThrottle;
import com.elralio.smarthome.util.DensityUtil;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {


    /**
     * Called last in onCreateView, after the views exist and EventBus registration, with the same
     * saved state.
     */
    public abstract void initData(Bundle savedInstanceState);

    /**
     * rootView is already set when this runs, so subclasses find their views through it.
     */
    public abstract void initView();

    public abstract int getLayoutId();

    /**
     * Not applied here; BaseStackFragment.onSupportVisible passes it to the host BaseActivity.
     */
    public boolean useLightStatusBar() {
        return true;
    }

    /**
     * False skips the status bar padding in onCreateView.
     */
    public boolean needsStatusBarPadding() { return true;}

    //fragment的名字
    protected String pageName = getClass().getSimpleName();
    //防止view重复点击的时间间隔
    private ClickThrottle clickGuard = new ClickThrottle();

    protected LayoutInflater layoutInflater;
    protected View rootView;


    @Override
    public void onClick(View view) {
        if (clickGuard.isWithinInterval()) {
            return;
        }
        clickGuard.markTime();
        onClickView(view);
    }

    public abstract void onClickView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Inflated without the container as parent, so the view is not attached here; the fragment
        // manager attaches the returned view.
        rootView = inflater.inflate(getLayoutId(), null);
        // A clickable root consumes touches on its empty areas, so they do not reach views beneath
        // it.
        rootView.setClickable(true);
        initView();
        if (needsStatusBarPadding()) {
            // 将页面内容布局向下偏移状态栏高度
            int statusBarHeight;
            // 获取status_bar_height资源的ID
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                // 根据资源ID获取响应的尺寸值
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            } else {
                statusBarHeight = DensityUtil.dp2px(MainApplication.getInstance(), 20.0F);
            }
            View paddingView = getStatusBarPaddingView();
            if (paddingView == null) {
                paddingView = rootView;
            }
            paddingView.setPadding(paddingView.getPaddingLeft(), paddingView.getPaddingTop() + statusBarHeight,
                    paddingView.getPaddingRight(), paddingView.getPaddingBottom());
        }
        // The isRegistered check is needed because onCreateView can run again for the same
        // instance, while unregistering happens only in onDestroy.
        if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData(savedInstanceState);
        return rootView;
    }

    /**
     * Read by BaseStackFragment.onSupportVisible to decide whether to apply useLightStatusBar to
     * the host BaseActivity.
     */
    public boolean shouldSetStatusBar() {
        return true;
    }

    protected View getStatusBarPaddingView() { return null; }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * onCreateView中是否注册EventBus
     *
     */
    public boolean isEventBusEnabled() {
        return false;
    }


    public void hideSoftKeyboard(View view) {
        // getActivity() is null once the fragment is detached, so call this only while it is
        // attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering in onDestroy rather than onDestroyView keeps the instance registered
        // across view recreations, matching the guarded register.
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
