/*
 * BaseActivity that hosts a Fragmentation fragment stack. It forwards touch, lifecycle and
 * back-press events to a SupportActivityDelegate and exposes that delegate's load and switch
 * calls. Back presses always go through the delegate. When the fragment back stack is empty,
 * onBackPressedSupport hands over to moveToBackground, which subclasses can override to change
 * behaviour at the stack bottom.
 */
package com.elralio.smarthome.base;

import android.os.Bundle;
import android.view.MotionEvent;

import me.yokeyword.fragmentation.ISupportActivity;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivityDelegate;
import me.yokeyword.fragmentation.SupportHelper;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public abstract class BaseStackActivity extends BaseActivity implements ISupportActivity {

    /**
     * Must receive onCreate, onPostCreate and onDestroy in step with the activity.
     */
    final SupportActivityDelegate fragmentDelegate = new SupportActivityDelegate(this);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The delegate sees each touch first and may consume it.
        if (fragmentDelegate.dispatchTouchEvent(ev)) return true;

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after BaseActivity.onCreate, so setContentView and initView have already run.
        fragmentDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        fragmentDelegate.onPostCreate(savedInstanceState);
    }

    @Override
    public final void onBackPressed() {
        fragmentDelegate.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        fragmentDelegate.onDestroy();
        super.onDestroy();
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        fragmentDelegate.loadRootFragment(containerId, toFragment);
    }

    /**
     * 添加多个父Fragment
     */
    public void loadMultipleRootFragments(int containerId, int showPosition, ISupportFragment... toFragments) {
        fragmentDelegate.loadMultipleRootFragment(containerId, showPosition, toFragments);
    }

    /**
     * 切换Fragment
     */
    public void replaceFragment(int containerId, ISupportFragment toFragment, boolean addToBackStack, boolean popAndReplace) {
        // Same delegate call as loadRootFragment, with back-stack and pop-and-replace options.
        fragmentDelegate.loadRootFragment(containerId, toFragment, addToBackStack, popAndReplace);
    }

    public void startFragmentFrom(ISupportFragment fragment, ISupportFragment toFragment) {
        // Shows the first fragment and hides the second; no new fragment is started.
        fragmentDelegate.showHideFragment(fragment, toFragment);
    }


    @Override
    public FragmentAnimator getFragmentAnimator() {
        return fragmentDelegate.getFragmentAnimator();
    }

    public ISupportFragment getTopFragment() {
        // Searches only the activity's own support fragment manager.
        return SupportHelper.getTopFragment(getSupportFragmentManager());
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return SupportHelper.findFragment(getSupportFragmentManager(), fragmentClass);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // Horizontal slide transitions for all fragments unless a subclass overrides this.
        return new DefaultHorizontalAnimator();
    }

    @Override
    public SupportActivityDelegate getSupportDelegate() {
        return this.fragmentDelegate;
    }

    @Override
    public void onBackPressedSupport() {
        // If back-stack entries remain, the delegate pops one; otherwise the stack bottom is
        // reached.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            fragmentDelegate.onBackPressedSupport();
        } else {
            moveToBackground();
        }
    }

    /**
     * 栈底时返回，默认结束页面
     */
    public void moveToBackground() {
        // Subclasses override this to handle a back press at the stack bottom.
        fragmentDelegate.onBackPressedSupport();
    }
}
