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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.xinqihome.smarthome.R;

/**
 * A text tab with a 28x2dp indicator bar under the label and a hidden unread badge overlay.
 */
public class TabItem2 extends FrameLayout {

    private Context context;
    private ImageView indicator;
    private TextView label;
    private TextView badgeView;
    private int tabPosition = -1;

    public TabItem2(Context context, CharSequence label) {
        // Chains to the full constructor with null attrs and no default style.
        this(context, null, label);
    }

    public TabItem2(Context context, AttributeSet attrs, CharSequence label) {
        this(context, attrs, 0, label);
    }

    public TabItem2(Context context, AttributeSet attrs, int defStyleAttr, CharSequence label) {
        super(context, attrs, defStyleAttr);
        initView(context, label);
    }

    private int dp2px(Context mContext, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mContext.getResources().getDisplayMetrics());
    }

    private void initView(Context mContext, CharSequence labelS) {
        this.context = mContext;
        // Uses the theme's borderless ripple as the background, and recycles the TypedArray after
        // the read.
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
        label.setGravity(Gravity.CENTER);
        label.setText(labelS);
        LinearLayout.LayoutParams lpT = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        lpT.weight = 1;
        label.setTextSize(15);
        label.setTextColor(ContextCompat.getColor(mContext, R.color.text_title));
        label.setLayoutParams(lpT);
        linearLayout.addView(label);

        indicator = new ImageView(mContext);
        // A colour resource is used as the indicator's image, so the bar is a solid primary-colour
        // block.
        indicator.setImageResource(R.color.colorPrimary);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2px(mContext, 28), dp2px(mContext, 2));
        indicator.setLayoutParams(lp);
        linearLayout.addView(indicator);
        // INVISIBLE rather than GONE keeps the indicator's 2dp in the layout, so selecting a tab
        // does not move its label.
        indicator.setVisibility(INVISIBLE);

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
     * Selection shows the indicator and colours the label with the primary colour.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            indicator.setVisibility(VISIBLE);
            label.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            indicator.setVisibility(INVISIBLE);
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
