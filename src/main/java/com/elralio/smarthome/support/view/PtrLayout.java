/*
 * Wraps PtrFrameLayout with a PtrLoadingView header and exposes a single-method refresh listener.
 * A pull can start a refresh only while canDoRefresh is set and the inherited ScrollTopChecker
 * check passes. Once the pull starts a refresh, the handler forwards it to the listener unless the
 * refresh was started in code. The header stays in place for the whole refresh.
 */
package com.elralio.smarthome.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elralio.smarthome.util.DensityUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;
import view.scroll.ScrollTopChecker;

/**
 * 下拉刷新布局，头部为 PtrLoadingView
 */
public class PtrLayout extends PtrFrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private boolean canDoRefresh = true;
    // true while a refresh started by setRefreshing(true) runs: it does not call the listener
    private boolean silentRefresh;

    public PtrLayout(Context context) {
        this(context, null);
    }

    public PtrLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        PtrLoadingView header = new PtrLoadingView(context);
        int padding = DensityUtil.dp2px(context, 10);
        header.setPadding(0, padding, 0, padding);
        setHeaderView(header);
        // Registering the header as a UI handler as well lets it receive the pull and refresh
        // state changes it animates.
        addPtrUIHandler(header);
        setKeepHeaderWhenRefresh(true);
        setPtrHandler(new ScrollTopChecker() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Both conditions must hold: the flag set through setCanDoRefresh or one of its
                // aliases, and the check inherited from ScrollTopChecker.
                return canDoRefresh && super.checkCanDoRefresh(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (!silentRefresh && onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /**
     * 显示或结束刷新状态；显示刷新时不回调 OnRefreshListener
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            // If a refresh is already running, it keeps its flag, so a user pull that is in
            // progress still reaches the listener.
            if (!isRefreshing()) {
                silentRefresh = true;
                // autoRefresh(true) starts the refresh at once; onRefreshBegin then sees
                // silentRefresh and skips the listener.
                autoRefresh(true);
            }
        } else {
            // The flag is cleared before completing, so the next user pull reaches the listener
            // again.
            silentRefresh = false;
            refreshComplete();
        }
    }

    public void setCanDoRefresh(boolean canDoRefresh) {
        this.canDoRefresh = canDoRefresh;
    }

    /**
     * setRefreshEnabled, setRefreshEnable and setPullRefreshEnabled all set the same flag as
     * setCanDoRefresh.
     */
    public void setRefreshEnabled(boolean enabled) {
        setCanDoRefresh(enabled);
    }

    public void setRefreshEnable(boolean enabled) {
        setCanDoRefresh(enabled);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        setCanDoRefresh(enabled);
    }
}
