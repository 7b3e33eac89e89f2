// Stand-in for Fragmentation's SupportFragmentDelegate: the fragment's lifecycle calls come in here
// and drive its stack operations (start, SINGLETASK, startForResult, startWithPop, pop, popTo; root
// fragments go into the child manager) and the visibility hooks (onLazyInitView once,
// onSupportVisible/onSupportInvisible on show/hide/push/pop/pause, onEnterAnimationEnd).
// No fragment here sets a result, so startForResult is a plain start.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragmentDelegate {
    private final ISupportFragment supportF;
    private final Fragment fragment;
    private FragmentActivity activity;
    private Bundle savedInstanceState;
    private boolean resumed;
    private boolean visible;
    private boolean firstVisible = true;
    private boolean holdVisible;

    public SupportFragmentDelegate(ISupportFragment support) {
        if (!(support instanceof Fragment)) throw new RuntimeException("Must extend Fragment");
        supportF = support;
        fragment = (Fragment) support;
    }

    public void onAttach(Activity activity) {
        if (activity instanceof FragmentActivity) this.activity = (FragmentActivity) activity;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
    }

    public void onActivityCreated(final Bundle savedInstanceState) {
        // The library calls this when the enter animation ends. Here it runs on the next
        // main-thread message, and it is skipped if the fragment was removed or lost its view by
        // then.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.isAdded() && fragment.getView() != null) supportF.onEnterAnimationEnd(savedInstanceState);
        });
    }

    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // This always returns null, so the fragment manager runs no animation. The library builds
        // enter and exit animations from the FragmentAnimator here.
        return null;
    }

    /**
     * Nothing is saved here. The library stores the fragment's hidden state here and restores it
     * after recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
        resumed = true;
        if (!visible && shouldBeVisible()) dispatchVisible(true);
    }

    public void onPause() {
        resumed = false;
        if (visible) dispatchVisible(false);
    }

    public void onHiddenChanged(boolean hidden) {
        updateVisible();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        updateVisible();
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    private void updateVisible() {
        if (holdVisible) return;
        if (visible && !shouldBeVisible()) {
            dispatchVisible(false);
        } else if (!visible && shouldBeVisible()) {
            dispatchVisible(true);
        }
    }

    private boolean shouldBeVisible() {
        Fragment parent = fragment.getParentFragment();
        return resumed && !fragment.isHidden() && fragment.getUserVisibleHint()
                && (!(parent instanceof ISupportFragment) || ((ISupportFragment) parent).isSupportVisible());
    }

    private void dispatchVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            if (firstVisible) {
                firstVisible = false;
                supportF.onLazyInitView(savedInstanceState);
            }
            supportF.onSupportVisible();
        } else {
            supportF.onSupportInvisible();
        }
        if (fragment.getHost() == null) return;
        List<Fragment> children = fragment.getChildFragmentManager().getFragments();
        for (Fragment child : children) {
            if (child instanceof ISupportFragment) ((ISupportFragment) child).getSupportDelegate().updateVisible();
        }
    }

    public boolean isSupportVisible() {
        return visible;
    }

    // Default hooks, called by the fragment's own implementations.

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    public void onNewBundle(Bundle args) {
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public boolean onBackPressedSupport() {
        return false;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        if (activity instanceof ISupportActivity) return ((ISupportActivity) activity).getFragmentAnimator();
        return new DefaultHorizontalAnimator();
    }

    public void hideSoftInput() {
        View view = activity != null ? activity.getCurrentFocus() : null;
        if (view == null) view = fragment.getView();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Root fragments go into this fragment's child manager.

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        // These roots get no back-stack entry, whereas the library's two-argument loadRootFragment
        // adds them to the back stack by default.
        SupportHelper.loadRoot(fragment.getChildFragmentManager(), containerId, toFragment, false);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        SupportHelper.loadMultipleRoot(fragment.getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        SupportHelper.showHide(showFragment, hideFragment);
    }

    // Stack operations in the manager and container this fragment lives in.

    public void start(ISupportFragment toFragment) {
        SupportHelper.push(fragment.getParentFragmentManager(), fragment, (Fragment) toFragment);
    }

    /** SINGLETASK: a fragment of the same class already in the stack comes to the top and gets the new arguments. */
    public void start(ISupportFragment toFragment, int launchMode) {
        FragmentManager fm = fragment.getParentFragmentManager();
        Class<?> toClass = toFragment.getClass();
        // Only SINGLETASK looks for an existing fragment. Other modes, such as SINGLETOP, start a
        // new fragment here; in the library, SINGLETOP reuses a same-class fragment that is
        // already on top and calls its onNewBundle.
        ISupportFragment existing = launchMode == ISupportFragment.SINGLETASK ? (ISupportFragment) SupportHelper.findFragment(fm, (Class) toClass) : null;
        if (existing == null) {
            start(toFragment);
            return;
        }
        if (SupportHelper.getTopFragment(fm) != existing) SupportHelper.popTo(fm, toClass, false);
        existing.onNewBundle(((Fragment) toFragment).getArguments());
    }

    public void startForResult(ISupportFragment toFragment, int requestCode) {
        start(toFragment);
    }

    /** Starts toFragment in place of this one: back from it returns to the fragment below this. */
    public void startWithPop(ISupportFragment toFragment) {
        FragmentManager fm = fragment.getParentFragmentManager();
        Fragment to = (Fragment) toFragment;
        if (fm.getBackStackEntryCount() == 0) {
            SupportHelper.commit(fm, fm.beginTransaction().remove(fragment).add(fragment.getId(), to, SupportHelper.tagOf(to)));
            return;
        }
        List<Fragment> fragments = fm.getFragments();
        int index = fragments.indexOf(fragment);
        Fragment below = index > 0 ? fragments.get(index - 1) : null;
        // The fragment below is shown by the pop and hidden again by the start: it stays invisible.
        SupportFragmentDelegate held = below instanceof ISupportFragment ? ((ISupportFragment) below).getSupportDelegate() : null;
        if (held != null) held.holdVisible = true;
        SupportHelper.pop(fm);
        if (below != null && below.isAdded()) {
            SupportHelper.push(fm, below, to);
        } else {
            SupportHelper.loadRoot(fm, fragment.getId(), toFragment, true);
        }
        if (held != null) {
            held.holdVisible = false;
            held.updateVisible();
        }
    }

    public void pop() {
        SupportHelper.pop(fragment.getParentFragmentManager());
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        SupportHelper.popTo(fragment.getParentFragmentManager(), targetFragmentClass, includeTargetFragment);
    }
}
