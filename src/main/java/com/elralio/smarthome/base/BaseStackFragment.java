package com.elralio.smarthome.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;

import androidx.fragment.app.e_2;

import d.a.a.i;

/**
 * Fragment that forwards every lifecycle callback to its stack delegate; keep the super-call order
 * of each override when changing them.
 */
public abstract class BaseStackFragment extends BaseFragment implements  d.a.a.c_2 {

    protected e_2 fragmentManager;
    private final i delegate = new i(this);

    @Override
    public void f(Bundle args) {
        delegate.M(args);
    }

    @Override
    public d.a.a.l.c_2 b()  {
        return delegate.G();
    }

    @Override
    public final boolean d() {
        return delegate.w();
    }

    @Override
    public boolean a() {
        return delegate.D();
    }

    @Override
    public i c() {
        return delegate;
    }

    /**
     * 加载根Fragment
     */
    public void loadRootFragment(int containerId, d.a.a.c_2 toFragment) {
        delegate.y(containerId, toFragment);
    }

    /**
     * 加载多个根Fragment
     */
    public void loadMultipleRootFragments(int containerId, int showPosition, d.a.a.c_2... toFragments) {
        delegate.x(containerId, showPosition, toFragments);
    }

    public void startFragment(d.a.a.c_2 fragment) {
        delegate.a0(fragment);
    }

    /**
     * 出栈到目标fragment
     */
    public void popToFragment(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        delegate.U(targetFragmentClass, includeTargetFragment);
    }

    @Override
    public void h(Bundle data) {
        delegate.N(data);
    }

    @Override
    public void i(Bundle newBundle) {
        delegate.J(newBundle);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return delegate.F(transit, enter, nextAnim);
    }

    /**
     * 出栈
     */
    public void popFragment() {
        delegate.T();
    }

    /**
     * 启动目标Fragemnt
     *
     */
    public void startForResult(d.a.a.c_2 toFragment, int requestCode) {
        delegate.b0(toFragment, requestCode);
    }

    /**
     * 启动目标fragment，然后出栈自己
     */
    public void startWithPop(d.a.a.c_2 toFragment) {
        delegate.c0(toFragment);
    }

    /**
     * 替换当前fragment, 使用新的fragment
     *
     *@param targetFragment 目标fragment
     */
    public void replaceFragment(d.a.a.c_2 fromFragment, d.a.a.c_2 targetFragment) {
        delegate.Z(fromFragment, targetFragment);
    }

    public <T extends d.a.a.c_2> T findChildFragment(Class<T> fragmentClass) {
        return d.a.a.j.b(getChildFragmentManager(), fragmentClass);
    }

    public <T extends d.a.a.c_2> T findFragment(Class<T> fragmentClass) {
        return d.a.a.j.b(getFragmentManager(), fragmentClass);
    }

    protected void lazyInitView() {
        delegate.v();
    }

    @Override
    public void g() {
        delegate.S();
        // On becoming visible, re-applies this fragment's status bar text colour to the host,
        // since fragments in one activity may want different colours.
        if (this.shouldSetStatusBar() && this.getActivity() instanceof BaseActivity) {
            ((BaseActivity)this.getActivity()).setLightStatusBar(this.useLightStatusBar());
        }
    }

    @Override
    public void j() {
        delegate.R();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        delegate.C(activity);
        // The fragment manager is only available after attach, so it is null before onAttach.
        fragmentManager = delegate.k();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.E(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The delegate is notified before the view is released by super.
        delegate.I();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The delegate is notified before super completes destruction.
        delegate.H();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        delegate.B(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Delegate state is written after super so it lands in the same saved bundle.
        delegate.Q(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        delegate.L(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        delegate.Y(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.O();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.P();
    }

    @Override
    public void k(int requestCode, int resultCode, Bundle data) {
        delegate.K(requestCode, resultCode, data);
    }
}
