/*
 * BaseFragment that joins the Fragmentation stack. Each lifecycle callback, animation hook and
 * visibility change is forwarded to a SupportFragmentDelegate, and the start, pop and load methods
 * are thin wrappers over it. On the creation side super runs first, while in onDestroyView and
 * onDestroy the delegate runs before super. When the delegate reports the fragment visible,
 * onSupportVisible also updates the host BaseActivity's status bar icon colour from this
 * fragment's flags.
 */
package com.elralio.smarthome.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentActivity;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragmentDelegate;
import me.yokeyword.fragmentation.SupportHelper;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public abstract class BaseStackFragment extends BaseFragment implements  ISupportFragment {

    /**
     * Host FragmentActivity taken from the delegate in onAttach; null before attach.
     */
    protected FragmentActivity fragmentManager;
    /**
     * Created in the field initialiser, so it exists before onAttach forwards to it.
     */
    private final SupportFragmentDelegate delegate = new SupportFragmentDelegate(this);

    @Override
    public void onLazyInitView(Bundle args) {
        delegate.onLazyInitView(args);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator()  {
        return delegate.onCreateFragmentAnimator();
    }

    /**
     * Final: visibility is decided only by the delegate's tracking.
     */
    @Override
    public final boolean isSupportVisible() {
        return delegate.isSupportVisible();
    }

    @Override
    public boolean onBackPressedSupport() {
        // An override returning true consumes the back press for this fragment.
        return delegate.onBackPressedSupport();
    }

    @Override
    public SupportFragmentDelegate getSupportDelegate() {
        return delegate;
    }

    /**
     * 加载根Fragment
     */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        delegate.loadRootFragment(containerId, toFragment);
    }

    /**
     * 加载多个根Fragment
     */
    public void loadMultipleRootFragments(int containerId, int showPosition, ISupportFragment... toFragments) {
        delegate.loadMultipleRootFragment(containerId, showPosition, toFragments);
    }

    public void startFragment(ISupportFragment fragment) {
        // Pushes the fragment on top of this one in the same stack.
        delegate.start(fragment);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        // launchMode takes one of ISupportFragment's launch mode constants.
        delegate.start(toFragment, launchMode);
    }

    /**
     * 当前fragment是否在回退栈中，可以出栈
     */
    public boolean canPop() {
        // True only when attached to a manager with at least one back-stack entry; it counts the
        // manager's entries, not whether this fragment is one of them.
        return getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * 出栈到目标fragment
     */
    public void popToFragment(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        // With includeTargetFragment true the target is popped as well.
        delegate.popTo(targetFragmentClass, includeTargetFragment);
    }

    @Override
    public void onNewBundle(Bundle data) {
        delegate.onNewBundle(data);
    }

    @Override
    public void onEnterAnimationEnd(Bundle newBundle) {
        delegate.onEnterAnimationEnd(newBundle);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The animation comes from the delegate, which uses the FragmentAnimator.
        return delegate.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * 出栈
     */
    public void popFragment() {
        delegate.pop();
    }

    /**
     * 启动目标Fragemnt
     *
     */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        // The result comes back through onFragmentResult with the same requestCode.
        delegate.startForResult(toFragment, requestCode);
    }

    /**
     * 启动目标fragment，然后出栈自己
     */
    public void startWithPop(ISupportFragment toFragment) {
        delegate.startWithPop(toFragment);
    }

    /**
     * 替换当前fragment, 使用新的fragment
     *
     *@param showFragment 要显示的fragment
     *@param hideFragment 要隐藏的fragment
     */
    public void replaceFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        // Delegates to showHideFragment, with the first argument shown and the second hidden.
        delegate.showHideFragment(showFragment, hideFragment);
    }

    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        // Looks among this fragment's children.
        return SupportHelper.findFragment(getChildFragmentManager(), fragmentClass);
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        // Looks in the manager this fragment itself belongs to.
        return SupportHelper.findFragment(getFragmentManager(), fragmentClass);
    }

    protected void lazyInitView() {
        // Only hides the soft keyboard through the delegate.
        delegate.hideSoftInput();
    }

    @Override
    public void onSupportVisible() {
        delegate.onSupportVisible();
        // Runs on every visibility gain, so switching between fragments reapplies each one's icon
        // colour. Hosts that are not a BaseActivity are skipped by the type check.
        if (this.shouldSetStatusBar() && this.getActivity() instanceof BaseActivity) {
            ((BaseActivity)this.getActivity()).setLightStatusBar(this.useLightStatusBar());
        }
    }

    @Override
    public void onSupportInvisible() {
        delegate.onSupportInvisible();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        delegate.onAttach(activity);
        // Read after delegate.onAttach, so the delegate already holds the activity.
        fragmentManager = delegate.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The delegate cleans up while the view still exists.
        delegate.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        delegate.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        delegate.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Called through the delegate when a fragment started with startForResult returns its
        // result.
        delegate.onFragmentResult(requestCode, resultCode, data);
    }
}
