package com.elralio.smarthome.support.view;

import android.content.Context;

import com.elralio.smarthome.logging.Logger2;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Only onUIReset and onUIRefreshBegin do anything: reset stops the loading animation and logs,
 * refresh begin starts it. The other
 * callbacks are no-ops.
 */
public class PtrLoadingView extends LoadingAnimationView implements PtrUIHandler {

    public PtrLoadingView(Context context) {
        super(context);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        stopLoading();
        Logger2.infoWithTag("PtrLoadingView","onUIReset");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        startLoading();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {

    }
}
