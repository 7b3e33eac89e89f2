package com.elralio.smarthome.support.view.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.xinqihome.smarthome.R;

/**
 * A text-only tab whose label grows and changes colour when selected, with a hidden unread badge
 * overlay.
 */
public class TabItem3 extends FrameLayout {

    private Context context;
    private TextView label;
    private TextView badgeView;
    private int tabPosition = -1;

    /**
     * Chains to the full constructor with null attrs and no default style.
     */
    public TabItem3(Context context, CharSequence label) {
        this(context, null, label);
    }

    public TabItem3(Context context, AttributeSet attrs, CharSequence label) {
        this(context, attrs, 0, label);
    }

    public TabItem3(Context context, AttributeSet attrs, int defStyleAttr, CharSequence label) {
        super(context, attrs, defStyleAttr);
        initView(context, label);
    }

    private int dp2px(Context mContext, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mContext.getResources().getDisplayMetrics());
    }

    private void initView(Context mContext, CharSequence labelS) {
        this.context = mContext;
        TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        Drawable selectedItemDrawable = typedArray.getDrawable(0);
        setBackgroundDrawable(selectedItemDrawable);
        typedArray.recycle();

        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(layoutParams);

        label = new TextView(mContext);
        // Bottom gravity plus 8dp of bottom padding keeps the text on a fixed bottom line, so
        // changes in size grow upward.
        label.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        label.setText(labelS);
        LinearLayout.LayoutParams lpT = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        lpT.topMargin = marginTop;
        // 16sp applies only until setSelected is first called, which then switches to 18sp or
        // 15sp.
        label.setTextSize(16);
        label.setTextColor(ContextCompat.getColor(mContext, R.color.text_title));
        label.setLayoutParams(lpT);
        int bottomPadding = dp2px(mContext, 8);
        label.setPadding(0, 0, 0, bottomPadding);
        linearLayout.addView(label);

        addView(linearLayout);

        //=========create badge view
        int height = dp2px(mContext, 20);
        int px5 = dp2px(mContext, 5);
        badgeView = new TextView(mContext);
        badgeView.setBackgroundResource(R.drawable.bg_msg_bubble);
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
     * This reads the count back from the badge text. "99+" gives 99, and text that does not parse
     * gives 0.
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
            count = Integer.valueOf(badgeView.getText().toString());
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Selection uses 18sp and the primary colour; deselection returns to 15sp and the title
     * colour.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            label.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            label.setTextColor(ContextCompat.getColor(context, R.color.text_title));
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

        // A zero or negative count stores "0" and hides the badge. Counts above 99 are shown as
        // "99+".
        if (count <= 0) {
            badgeView.setText(String.valueOf(0));
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            if (count > 99) {
                badgeView.setText("99+");
            } else {
                badgeView.setText(String.valueOf(count));
            }
        }
    }
}
