package com.elralio.smarthome.support.view;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

public class PopupHelper {

    /**
     * On API 24 and above, the popup height is set before showing. It is the decor's visible
     * height minus the anchor's visible bottom.
     */
    public static void showAsDropDownCompat(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // The anchor's context must be an Activity, otherwise this cast throws.
            Activity rootActivity = (Activity) anchor.getContext();

            Rect decorFrame = new Rect();
            rootActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(decorFrame);

            //noinspection UnnecessaryLocalVariable
            int height =  decorFrame.height() - visibleFrame.bottom;
            popupWindow.setHeight(height);
        }
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

}
