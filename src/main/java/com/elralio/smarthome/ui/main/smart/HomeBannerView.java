/*
 * A banner carousel that cross-fades between images by stacking two full-size ImageViews and
 * switching which one is opaque. Building the view fills the banner list with two asset images,
 * shows the first at once and schedules the autoplay task. Every 5 seconds a main-thread Handler
 * task moves to the other slot and the next banner index and loads that image into the slot. It
 * then starts a 1.5-second animator that fades that slot in and the other slot out. startAutoPlay
 * and stopAutoPlay clear pending handler work before rescheduling or stopping, so only one switch
 * task is ever queued.
 */
package com.elralio.smarthome.ui.main.smart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.support.api.bean.BannerDataBean;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerView extends FrameLayout {

    /**
     * Two stacked views; currentSlot indexes the one that is, or is fading to, fully visible, and
     * (currentSlot + 1) % 2 is the other one.
     */
    private final ImageView[] bannerViews = new ImageView[2];
    private final List<BannerDataBean> banners = new ArrayList<>();
    /**
     * Bound to the main looper so the switch task can touch views and start the animator from the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ValueAnimator animator;

    /**
     * currentSlot is always 0 or 1; bannerIndex wraps modulo banners.size().
     */
    private int currentSlot = 0;
    private int bannerIndex = 0;


    public HomeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private ImageView createImageView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    // 加载banner图片
    private void loadBannerImage(Object bannerItem, ImageView imageView) {
        // The item must be a BannerDataBean, or the cast throws ClassCastException.
        String imageUrl = ((BannerDataBean) bannerItem).imageUrl;
        GlideUtil.loadIcon(getContext(), imageUrl, imageView);
    }

    private void initViews(Context context) {
        // 创建两个ImageView用于交叉淡入
        bannerViews[0] = createImageView();
        bannerViews[1] = createImageView();
        // 添加两个图片布局
        addView(bannerViews[0], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // FrameLayout draws later children on top, so the two views overlap exactly and only their
        // alpha values decide which image shows.
        addView(bannerViews[1], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 初始状态：第一个可见，第二个透明（用于第一次切换）
        bannerViews[currentSlot].setAlpha(1f);
        bannerViews[(currentSlot + 1) % 2].setAlpha(0f); // 另一个为0

        // 配置淡入淡出动画
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500); // 1.5秒过渡时间
        // For animated value v, the new current slot gets alpha v and the other gets 1 - v, so the
        // two always sum to 1. At the midpoint both are 0.5, and at the end the new image is
        // opaque.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 简单的淡入淡出
                bannerViews[currentSlot].setAlpha((float) animation.getAnimatedValue());
                bannerViews[(currentSlot + 1) % 2].setAlpha(1 - (float) animation.getAnimatedValue());
            }
        });

        // Called from the constructor, so autoplay starts without any call to startAutoPlay.
        getDataNet();
    }

    private void getDataNet() {
        banners.clear();
        BannerDataBean bannerData = new BannerDataBean();
        bannerData.imageUrl = "file:///android_asset/banner/image_banner0.png";
        banners.add(bannerData);
        bannerData = new BannerDataBean();
        bannerData.imageUrl = "file:///android_asset/banner/image_banner1.png";
        banners.add(bannerData);
        if (!banners.isEmpty()) {
            // 加载第一张图片作为初始显示
            loadBannerImage(banners.get(0), bannerViews[currentSlot]);
        }

        // Schedules the first switch 5 seconds after the first image is loaded.
        restartAutoPlay();
    }

    private void restartAutoPlay() {
        cancelAutoPlay();
        if (handler != null) {
            handler.postDelayed(autoSwitchTask, 5000);
        }
    }

    // 取消轮播
    private void cancelAutoPlay() {
        if (handler != null) {
            // A null token removes every callback and message on this handler, including
            // autoSwitchTask, so repeated restarts never stack up duplicate tasks.
            handler.removeCallbacksAndMessages(null);
        }
    }

    // 核心切换逻辑：指定当前展示给指定img
    private void showNextBanner() {
        // 切换到下一个ImageView（交替使用），确保每次可见切换
        currentSlot = (currentSlot + 1) % 2;
        // 切换到下一个banner索引，循环
        bannerIndex = (bannerIndex + 1) % banners.size();
        loadBannerImage(banners.get(bannerIndex), bannerViews[currentSlot]);
        // The slot is already updated before start, so the update listener fades in the view that
        // just received the new image.
        animator.start();
    }

    // 自动切换任务：每5秒执行一次
    private final Runnable autoSwitchTask = new Runnable() {
        @Override
        public void run() {
            // 展示下一个图片
            showNextBanner();
            // 5秒后再次执行
            handler.postDelayed(this, 5000);
        }
    };

    // 启动自动轮播（每5秒）
    public void startAutoPlay() {
        restartAutoPlay();
    }

    // 停止自动轮播
    public void stopAutoPlay() {
        cancelAutoPlay();
    }
}
