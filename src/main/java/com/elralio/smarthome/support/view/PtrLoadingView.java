package com.elralio.smarthome.support.view;

import android.content.Context;

import com.elralio.smarthome.logging.Logger2;

import view.scroll.b_2;
import view.scroll.d_2;
import c.a.a.a.a.h.a_2;

/**
 * Only b and d do anything. b calls h() and logs the UI reset, and d calls g(). The other
 * callbacks are no-ops.
 */
public class PtrLoadingView extends LoadingAnimationView implements d_2 {

    public PtrLoadingView(Context context) {
        super(context);
    }

    @Override
    public void a(b_2 frame) {

    }

    @Override
    public void b(b_2 frame) {
        h();
        Logger2.infoWithTag("PtrLoadingView","onUIReset");
    }

    @Override
    public void c(b_2 frame, boolean isUnderTouch, byte status, a_2 indicator) {

    }

    @Override
    public void d(b_2 frame) {
        g();
    }

    @Override
    public void e(b_2 frame) {

    }
}
