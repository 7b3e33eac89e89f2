package com.elralio.smarthome.base;

import android.os.Bundle;
import android.view.MotionEvent;

import d.a.a.h;

/**
 * Activity hosting a fragment stack; lifecycle, touch and back events are forwarded to the
 * delegate.
 */
public abstract class BaseStackActivity extends BaseActivity implements d.a.a.b_2 {

    final h fragmentDelegate = new h(this);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The delegate may consume touches, which then never reach the views.
        if (fragmentDelegate.d(ev)) return true;

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentDelegate.n(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        fragmentDelegate.p(savedInstanceState);
    }

    @Override
    public final void onBackPressed() {
        fragmentDelegate.l();
    }

    @Override
    protected void onDestroy() {
        // The delegate is torn down before the activity's own destroy.
        fragmentDelegate.o();
        super.onDestroy();
    }

    public void loadRootFragment(int containerId, d.a.a.c_2 toFragment) {
        fragmentDelegate.j(containerId, toFragment);
    }

    /**
     * 添加多个父Fragment
     */
    public void loadMultipleRootFragments(int containerId, int showPosition, d.a.a.c_2... toFragments) {
        fragmentDelegate.i(containerId, showPosition, toFragments);
    }

    /**
     * 切换Fragment
     */
    public void replaceFragment(int containerId, d.a.a.c_2 toFragment, boolean addToBackStack, boolean popAndReplace) {
        fragmentDelegate.k(containerId, toFragment, addToBackStack, popAndReplace);
    }

    public void startFragmentFrom(d.a.a.c_2 fragment, d.a.a.c_2 toFragment) {
        fragmentDelegate.r(fragment, toFragment);
    }


    @Override
    public d.a.a.l.c_2 o() {
        return fragmentDelegate.f();
    }

    public d.a.a.c_2 getTopFragment() {
        return d.a.a.j.i(getSupportFragmentManager());
    }

    public <T extends d.a.a.c_2> T findFragment(Class<T> fragmentClass) {
        return d.a.a.j.b(getSupportFragmentManager(), fragmentClass);
    }

    @Override
    public d.a.a.l.c_2 b() {
        return new d.a.a.l.a_2();
    }

    @Override
    public h c() {
        return this.fragmentDelegate;
    }

    @Override
    public void a() {
        fragmentDelegate.m();
    }
}
