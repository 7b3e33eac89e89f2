/*
 * Builds a title bar in code as a FrameLayout with four children: a left image button, a centred
 * single-line title, and a text button and an icon button that share the same spot at the right
 * end. Every child except the title starts hidden and appears when its setter is called. Each
 * setter returns this, so calls can be chained. Many methods are aliases that forward unchanged to
 * setTitle, setLeftButton, enableBack, setRightText, setRightIcon, setLightStyle or
 * setTransparentStyle.
 */
package com.elralio.smarthome.support.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elralio.smarthome.util.DensityUtil;
import com.xinqihome.smarthome.R;

/**
 * 页面标题栏：左侧返回按钮，居中标题，右侧文字或图标按钮
 */
public class TitleView extends FrameLayout {

    /**
     * The four children are created once in the constructor and never replaced; the setters only
     * change their content, listeners and visibility.
     */
    private final ImageView leftButton;
    private final TextView titleText;
    private final TextView rightText;
    private final ImageView rightIcon;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp sets the minimum bar height, the square size of both icon buttons and the title's
        // side margins; at density 3, for example, this is 144 px.
        int height = DensityUtil.dp2px(context, 48);
        setMinimumHeight(height);

        leftButton = new ImageView(context);
        leftButton.setScaleType(ImageView.ScaleType.CENTER);
        // Stays GONE until setLeftButton or enableBack supplies an icon and a listener.
        leftButton.setVisibility(GONE);
        addView(leftButton, new LayoutParams(height, height, Gravity.START | Gravity.CENTER_VERTICAL));

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // One line, so a long title cannot make the bar taller.
        titleText.setSingleLine();
        titleText.setTextColor(ContextCompat.getColor(context, R.color.text_title));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Margins equal to a button's width on both sides keep the title centred on the bar and
        // clear of the 48 dp square buttons.
        titleParams.leftMargin = titleParams.rightMargin = height;
        addView(titleText, titleParams);

        rightText = new TextView(context);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightText.setTextColor(ContextCompat.getColor(context, R.color.text_normal));
        rightText.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dp2px(context, 16);
        // The 16 dp padding on each side widens the tap area beyond the word itself, and the full
        // bar height makes it tall as well.
        rightText.setPadding(padding, 0, padding, 0);
        rightText.setVisibility(GONE);
        addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.END | Gravity.CENTER_VERTICAL));

        rightIcon = new ImageView(context);
        rightIcon.setScaleType(ImageView.ScaleType.CENTER);
        rightIcon.setVisibility(GONE);
        // Added after the text, so it is drawn on top of it; both sit at END, and the right-side
        // setters keep only one of them visible at a time.
        addView(rightIcon, new LayoutParams(height, height, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    /**
     * Returns this, so title setup can be chained, as in setTitle(...).enableBack(this).
     */
    public TitleView setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    /**
     * title and setTitleText are plain aliases of setTitle.
     */
    public TitleView title(String title) {
        return setTitle(title);
    }

    public TitleView setTitleText(String title) {
        return setTitle(title);
    }

    /**
     * A later call replaces both the icon and the listener. Once shown, the button stays visible,
     * because no method here hides it again.
     */
    public TitleView setLeftButton(int iconRes, OnClickListener listener) {
        leftButton.setImageResource(iconRes);
        leftButton.setOnClickListener(listener);
        leftButton.setVisibility(VISIBLE);
        return this;
    }

    /**
     * left, setLeftIcon, setBackButton with an icon id, and setImageVisibility all forward to
     * setLeftButton unchanged.
     */
    public TitleView left(int iconRes, OnClickListener listener) {
        return setLeftButton(iconRes, listener);
    }

    public TitleView setLeftIcon(int iconRes, OnClickListener listener) {
        return setLeftButton(iconRes, listener);
    }

    public TitleView setBackButton(int iconRes, OnClickListener listener) {
        return setLeftButton(iconRes, listener);
    }

    public TitleView setImageVisibility(int iconRes, OnClickListener listener) {
        return setLeftButton(iconRes, listener);
    }

    /**
     * 显示返回按钮，点击时按返回键处理（交给Activity的回退）
     */
    public TitleView enableBack(final Activity activity) {
        // Uses the shared back icon and routes the tap through the activity's onBackPressed, so
        // any override of it runs.
        return setLeftButton(R.mipmap.icon_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * The fragment's activity is looked up at tap time rather than when enableBack is called.
     */
    public TitleView enableBack(final Fragment fragment) {
        return setLeftButton(R.mipmap.icon_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fragment with no activity at tap time makes the tap do nothing instead of
                // throwing.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * bindActivity, attachActivity, setBackTarget, bindBack, and the Activity overloads of
     * setBackListener and setOnBackClickListener all forward to enableBack(Activity).
     */
    public TitleView bindActivity(Activity activity) {
        return enableBack(activity);
    }

    public TitleView attachActivity(Activity activity) {
        return enableBack(activity);
    }

    public TitleView setBackTarget(Activity activity) {
        return enableBack(activity);
    }

    public TitleView bindBack(Activity activity) {
        return enableBack(activity);
    }

    public TitleView setBackListener(Activity activity) {
        return enableBack(activity);
    }

    /**
     * The Fragment overloads of setBackListener, setOnBackClickListener and setBackButton, along
     * with setBackClickListener, bindFragment, bindFragmentBack, attach and setBackFragment,
     * forward to enableBack(Fragment).
     */
    public TitleView setBackListener(Fragment fragment) {
        return enableBack(fragment);
    }

    public TitleView setOnBackClickListener(Activity activity) {
        return enableBack(activity);
    }

    public TitleView setOnBackClickListener(Fragment fragment) {
        return enableBack(fragment);
    }

    public TitleView setBackClickListener(Fragment fragment) {
        return enableBack(fragment);
    }

    public TitleView bindFragment(Fragment fragment) {
        return enableBack(fragment);
    }

    public TitleView bindFragmentBack(Fragment fragment) {
        return enableBack(fragment);
    }

    public TitleView attach(Fragment fragment) {
        return enableBack(fragment);
    }

    public TitleView setBackFragment(Fragment fragment) {
        return enableBack(fragment);
    }

    public TitleView setBackButton(Fragment fragment) {
        return enableBack(fragment);
    }

    public TitleView setRightText(String text, OnClickListener listener) {
        // The icon is hidden first because both right controls share the same end slot, so
        // whichever of setRightText and setRightIcon runs last wins.
        rightIcon.setVisibility(GONE);
        rightText.setText(text);
        rightText.setOnClickListener(listener);
        rightText.setVisibility(VISIBLE);
        return this;
    }

    public TitleView setRightIcon(int iconRes, OnClickListener listener) {
        // Mirror of setRightText: hides the text, then shows the icon with its listener.
        rightText.setVisibility(GONE);
        rightIcon.setImageResource(iconRes);
        rightIcon.setOnClickListener(listener);
        rightIcon.setVisibility(VISIBLE);
        return this;
    }

    /**
     * setRightButton and right pick text or icon by overload: a String goes to setRightText and an
     * int resource id to setRightIcon.
     */
    public TitleView setRightButton(String text, OnClickListener listener) {
        return setRightText(text, listener);
    }

    public TitleView setRightButton(int iconRes, OnClickListener listener) {
        return setRightIcon(iconRes, listener);
    }

    public TitleView right(String text, OnClickListener listener) {
        return setRightText(text, listener);
    }

    public TitleView right(int iconRes, OnClickListener listener) {
        return setRightIcon(iconRes, listener);
    }

    /**
     * Replaces the current right control rather than adding a second icon.
     */
    public TitleView addRightIcon(int iconRes, OnClickListener listener) {
        return setRightIcon(iconRes, listener);
    }

    /**
     * Gives callers the right text view for changes these setters do not cover.
     */
    public TextView getRightText() {
        return rightText;
    }

    /**
     * 浅色风格：白色标题和文字，用于深色背景
     */
    public TitleView setLightStyle(boolean light) {
        // Passing false sets the title colour on both texts, so the right text ends up in
        // text_title rather than the text_normal it started with.
        int color = light ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.text_title);
        // Only the two text views change; the left and right icons keep their own colours.
        titleText.setTextColor(color);
        rightText.setTextColor(color);
        return this;
    }

    /**
     * setWhiteTheme is an alias of setLightStyle.
     */
    public TitleView setWhiteTheme(boolean white) {
        return setLightStyle(white);
    }

    public TitleView setTransparentStyle(boolean transparent) {
        // Switches the background between the transparent and white colour resources; setImmersive
        // is an alias.
        setBackgroundResource(transparent ? R.color.transparent : R.color.white);
        return this;
    }

    public TitleView setImmersive(boolean immersive) {
        return setTransparentStyle(immersive);
    }
}
