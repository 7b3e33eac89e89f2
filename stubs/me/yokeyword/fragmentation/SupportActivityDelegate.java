// Stand-in for Fragmentation's SupportActivityDelegate: root fragments of the activity, and the
// back key (the shown top fragment, its children first, may consume it; else the stack pops when
// it holds more than the root; else the activity finishes).
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivityDelegate {
    private final ISupportActivity support;
    private final FragmentActivity activity;
    private FragmentAnimator fragmentAnimator;

    public SupportActivityDelegate(ISupportActivity support) {
        if (!(support instanceof FragmentActivity)) throw new RuntimeException("Must extend FragmentActivity");
        this.support = support;
        this.activity = (FragmentActivity) support;
    }

    /** True would swallow the touch; nothing runs a transition here, so touches always pass. */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public FragmentAnimator getFragmentAnimator() {
        if (fragmentAnimator == null) fragmentAnimator = support.onCreateFragmentAnimator();
        return fragmentAnimator;
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        // The root gets no back-stack entry, whereas the library's default records one. That is
        // why onBackPressedSupport pops at a count above 0 rather than above 1.
        loadRootFragment(containerId, toFragment, false, false);
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment, boolean addToBackStack, boolean allowAnimation) {
        // allowAnimation is ignored, so the root appears without a transition.
        SupportHelper.loadRoot(getFragmentManager(), containerId, toFragment, addToBackStack);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        SupportHelper.loadMultipleRoot(getFragmentManager(), containerId, showPosition, toFragments);
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        SupportHelper.showHide(showFragment, hideFragment);
    }

    public void onBackPressed() {
        ISupportFragment top = SupportHelper.getTopFragment(getFragmentManager());
        if (dispatchBackPressed(top)) return;
        support.onBackPressedSupport();
    }

    private static boolean dispatchBackPressed(ISupportFragment f) {
        Fragment fragment = (Fragment) f;
        if (fragment == null || fragment.isHidden()) return false;
        if (fragment.getHost() != null && dispatchBackPressed(SupportHelper.getTopFragment(fragment.getChildFragmentManager()))) {
            return true;
        }
        return f.onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            SupportHelper.pop(fm);
        } else {
            ActivityCompat.finishAfterTransition(activity);
        }
    }

    private FragmentManager getFragmentManager() {
        return activity.getSupportFragmentManager();
    }
}
