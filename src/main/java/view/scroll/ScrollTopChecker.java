/*
 * Provides the pull-to-refresh check so refresh is allowed only while the indicator view cannot
 * scroll further up; being abstract, it leaves the rest of PtrHandler to subclasses.
 */
package view.scroll;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class ScrollTopChecker implements PtrHandler {


    public static boolean canScrollUp(View v) {
        // Below API 14, a list counts as scrolled when its first visible item is past index 0 or
        // the first child's top lies above the top padding; other views use their scroll offset.
        if (Build.VERSION.SDK_INT < 14) {
            if (v instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) v;
                return absListView.getChildCount() > 0 &&
                        (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                                .getTop() < absListView.getPaddingTop());
            } else {
                return v.getScrollY() > 0;
            }
        } else {
            // A negative direction asks whether the view can still scroll toward its top.
            return v.canScrollVertically(-1);
        }
    }

    public static boolean isAtTop(PtrFrameLayout ptrLayout, View indicatorView, View viewGroup) {
        return !canScrollUp(indicatorView);
    }


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrLayout, View indicatorView, View viewGroup) {
        return isAtTop(ptrLayout, indicatorView, viewGroup);
    }
}
