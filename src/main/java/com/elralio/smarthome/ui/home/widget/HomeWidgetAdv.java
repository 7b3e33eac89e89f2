/*
 * Shows an auto-rotating banner of slides on the home screen, fetched once from the banner API
 * when the view is built. The slides are held both in dataList and in the banner itself, so a tap
 * position points to the matching entry. When the home list binds and recycles this card,
 * automatic paging starts and stops.
 */
package com.elralio.smarthome.ui.home.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.AppApiUnit;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.bean.BannerDataBean;
import com.elralio.smarthome.support.api.bean.BannerListBean;
import com.elralio.smarthome.support.h5.CommonWebActivity;
import com.elralio.smarthome.support.image.GlideUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeWidgetAdv extends FrameLayout implements IHomeWidget {

    private Banner banner;
    /**
     * Used only to look up the tapped slide. It stays empty until the first successful fetch.
     */
    private List<BannerDataBean> dataList = new ArrayList<>();

    public HomeWidgetAdv(Context context) {
        super(context);
        init(context);
        // The fetch runs once per instance. Later binds only resume paging and do not reload.
        getDataNet();
    }

    private void init(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_home_adv, this, true);
        banner = (Banner) view.findViewById(R.id.banner);
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(7);
        // Sets a delay of 3000 between automatic page turns.
        banner.setDelayTime(3000);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // setImages receives the BannerDataBean objects themselves, so each path here is a
                // bean, and its imageUrl is what gets loaded.
                BannerDataBean bean = (BannerDataBean) path;
                GlideUtil.loadIcon(context, bean.imageUrl, imageView);
            }
        });
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Guards against taps that arrive before data loads or point past the list. For
                // example, position 0 with an empty list returns here.
                if (position >= dataList.size()) {
                    return;
                }
                BannerDataBean bean = dataList.get(position);
                // A slide with no link opens nothing. The slide name becomes the web page title.
                if (!TextUtils.isEmpty(bean.url)) {
                    CommonWebActivity.start(getContext(), bean.name, bean.url);
                }
            }
        });
    }

    private void getDataNet() {
        AppApiUnit.getInstance().getBannerData(new CommonApiListener<BannerListBean>() {
            @Override
            public void onSuccess(BannerListBean bean) {
                // A null slide list leaves the current slides in place. Failures are ignored too,
                // so the banner keeps whatever it showed before.
                if (bean.slideshows != null) {
                    dataList.clear();
                    dataList.addAll(bean.slideshows);
                    banner.setImages(bean.slideshows);
                    banner.start();
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    @Override
    public void onBindViewHolder() {
        banner.startAutoPlay();
    }

    @Override
    public void onViewRecycled() {
        banner.stopAutoPlay();
    }
}
