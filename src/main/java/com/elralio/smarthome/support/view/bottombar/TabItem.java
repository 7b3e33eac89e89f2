package com.elralio.smarthome.support.view.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.xinqihome.smarthome.R;

/**
 * A bottom-bar tab with a 24dp icon above a label, plus a hidden unread badge overlaid in the same
 * frame.
 */
public class TabItem extends FrameLayout {

    private Context context;
    private ImageView icon;
    private TextView label;
    private TextView badgeView;
    private int tabPosition = -1;

    private int selectedIconRes = 0;
    private int unselectedIconRes = 0;

    private boolean useIcons = false;

    public TabItem(Context context, int iconResId, CharSequence label, int unselIconResId) {
        super(context);
        this.selectedIconRes = iconResId;
        this.unselectedIconRes = unselIconResId;
        // initView reads useIcons and unselectedIconRes, so both must be set before it is called.
        useIcons = true;
        initView(context, iconResId, label);
    }

    private int dp2px(Context mContext, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mContext.getResources().getDisplayMetrics());
    }

    private void initView(Context mContext, int iconResId, CharSequence labelS) {
        this.context = mContext;
        // Uses the theme's borderless ripple as the background. The TypedArray is recycled once
        // the drawable has been read.
        TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        Drawable selectedItemDrawable = typedArray.getDrawable(0);
        setBackgroundDrawable(selectedItemDrawable);
        typedArray.recycle();

        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(layoutParams);

        icon = new ImageView(mContext);
        int wh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wh, wh);
        icon.setLayoutParams(lp);
        if (!useIcons) {
            icon.setImageResource(iconResId);
            icon.setColorFilter(ContextCompat.getColor(mContext, R.color.tab_unselect));
        } else {
            icon.setImageResource(unselectedIconRes);
        }
        linearLayout.addView(icon);

        label = new TextView(mContext);
        label.setText(labelS);
        LinearLayout.LayoutParams lpT = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        lpT.topMargin = marginTop;
        label.setTextSize(12);
        label.setTextColor(ContextCompat.getColor(mContext, R.color.tab_unselect));
        label.setLayoutParams(lpT);
        linearLayout.addView(label);

        addView(linearLayout);

        //=========create badge view
        int height = dp2px(mContext, 20);
        int px5 = dp2px(mContext, 5);
        badgeView = new TextView(mContext);
        badgeView.setBackgroundResource(R.drawable.bg_msg_bubble);
        // The minimum width equals the 20dp height, so a one-digit badge is at least as wide as it
        // is tall.
        badgeView.setMinWidth(height);
        badgeView.setTextColor(Color.WHITE);
        int p = px5;
        badgeView.setPadding(p, 0, p, 0);
        badgeView.setGravity(Gravity.CENTER);
        LayoutParams lpB = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height);
        // The badge is centred, and then the margins shift it 17dp right and 14dp up from the
        // centre.
        lpB.gravity = Gravity.CENTER;
        lpB.leftMargin = dp2px(mContext, 17);
        lpB.bottomMargin = dp2px(mContext, 14);
        badgeView.setLayoutParams(lpB);
        badgeView.setVisibility(GONE);
        addView(badgeView);
    }//==============end initView.

    public int getTabPosition() {
        return tabPosition;
    }

    /**
     * This reads the count back from the badge text. "99+" gives 99, so larger counts are not
     * recovered.
     */
    public int getUnreadCount() {
        if (TextUtils.isEmpty(badgeView.getText())) {
            return 0;
        }
        if (badgeView.getText().toString().equals("99+")) {
            return 99;
        }
        int count = 0;
        try {
            // Text that does not parse leaves the count at 0.
            count = Integer.valueOf(badgeView.getText().toString());
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * With icons, selection swaps the drawable. Otherwise it tints the single icon. The label
     * colour follows in both cases.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (useIcons) {
            if (!selected) {
                icon.setImageResource(unselectedIconRes);
                label.setTextColor(ContextCompat.getColor(context, R.color.tab_unselect));
            } else {
                icon.setImageResource(selectedIconRes);
                label.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }
        } else {
            if (!selected) {
                icon.setColorFilter(ContextCompat.getColor(context, R.color.tab_unselect));
                label.setTextColor(ContextCompat.getColor(context, R.color.tab_unselect));
            } else {
                icon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
                label.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }
        }
    }

    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;

        // Position 0 selects itself when assigned. Other positions leave the selection state
        // unchanged.
        if (tabPosition == 0) {
            setSelected(true);
        }
    }

    public void setUnreadCount(int count) {

        // A zero or negative count stores "0" and hides the badge, so getUnreadCount then returns
        // 0.
        if (count <= 0) {
            badgeView.setText(String.valueOf(0));
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            // Counts above 99 are shown as "99+".
            if (count > 99) {
                badgeView.setText("99+");
            } else {
                badgeView.setText(String.valueOf(count));
            }
        }
    }
}
