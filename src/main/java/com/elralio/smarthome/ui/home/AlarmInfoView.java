/*
 * Shows device alarm records as a horizontally paged banner that moves forward on its own while it
 * holds more than one record. setData copies records into the shared data list that the inner
 * pager adapter reads, then refreshes the pager, shows or hides the view, and starts or stops
 * scrolling. Attaching to and detaching from the window restart and stop the same scroll cycle.
 * Tapping a page opens that device's detail screen, and two other views open the main screen's
 * device tab or the full record list.
 */
package com.elralio.smarthome.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceRoute;
import com.elralio.smarthome.ui.main.MainActivity;
import com.elralio.smarthome.ui.record.all.AllRecordActivity;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class AlarmInfoView extends FrameLayout {

    private AlarmPagerAdapter adapter;
    private ViewPager viewPager;
    private LayoutInflater inflater;
    private TextView moreView;
    private View arrowView;

    private final Handler handler = new Handler();
    private final ArrayList<DeviceRecordBean> data = new ArrayList<>();
    /**
     * Advances one page every 2500 ms and wraps from the last page back to 0 (with 3 records: 0,
     * 1, 2, 0, ...). It then reposts itself, so the chain runs until stopAutoScroll removes it.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            int next = viewPager.getCurrentItem() + 1;
            if (next >= adapter.getCount()) {
                next = 0;
            }
            viewPager.setCurrentItem(next, true);
            handler.postDelayed(this, 2500);
        }
    };


    public AlarmInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The view stays hidden until setData supplies at least one record.
        setVisibility(GONE);

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_home_alarm_info, this);

        moreView = findViewById(R.id.tv_title);
        viewPager = findViewById(R.id.viewpager);
        adapter = new AlarmPagerAdapter();
        viewPager.setAdapter(adapter);
        moreView = findViewById(R.id.tv_more);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MainActivity.class);
                intent.putExtra("tab", "device");
                v.getContext().startActivity(intent);
            }
        });

        arrowView = findViewById(R.id.iv_arrow);
        arrowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AllRecordActivity.class);
                v.getContext().startActivity(intent);
            }
        });
    }

    private void startAutoScroll() {
        // Removing any pending post first keeps a single scroll chain alive, so repeated setData
        // calls don't make the pages change faster.
        stopAutoScroll();
        handler.postDelayed(scrollRunnable, 2500);
    }

    private void stopAutoScroll() {
        handler.removeCallbacks(scrollRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes scrolling on reattach, because onDetachedFromWindow cancelled it. A single
        // record is never scrolled.
        if (data.size() > 1) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting runnable so it doesn't keep paging a detached pager.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }


    /**
     * Returns the live backing list. Changing it directly skips the adapter refresh and the scroll
     * update that setData performs.
     */
    public List<DeviceRecordBean> getData() {
        return data;
    }

    public void setData(List<DeviceRecordBean> data) {
        // A null list is ignored and the current records stay shown. An empty list hides the view
        // and stops scrolling.
        if (data != null) {
            this.data.clear();
            this.data.addAll(data);
            adapter.notifyDataSetChanged();
            setVisibility(data.size() == 0 ? GONE : VISIBLE);
            if (data.size() > 1) {
                startAutoScroll();
            } else {
                stopAutoScroll();
            }
        }
    }


    /**
     * Pages read the outer data list by position, so that list must only change through setData,
     * which notifies this adapter.
     */
    private class AlarmPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.item_home_alarm_info, container, false);
            DeviceRecordBean bean = data.get(position);
            TextView nameView = view.findViewById(R.id.tv_name);
            TextView contentView = view.findViewById(R.id.tv_content);

            nameView.setText(bean.alarmMessage);
            contentView.setText("");

            View contentLayout = view.findViewById(R.id.layout_alarm_content);
            // The listener reads the position back from the tag to pick the record at tap time.
            contentLayout.setTag(position);
            contentLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    DeviceRecordBean bean = data.get(pos);
                    // When both a product code and a thing id are present, the detail screen opens
                    // from them directly. Otherwise the device is looked up by thingId in the
                    // application's device cache, and nothing opens if it isn't there.
                    if (!TextUtils.isEmpty(bean.procuctCode) && !TextUtils.isEmpty(bean.thingId)) {
                        DeviceRoute.startDetailActivity(
                                v.getContext(), bean.procuctCode, bean.thingId);
                    } else {
                        Device device = MainApplication.getInstance()
                                .getDeviceCache().get(bean.thingId);
                        if (device != null) {
                            DeviceRoute.startDetailActivity(v.getContext(), device);
                        }
                    }
                }
            });
            container.addView(view);

            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so new
            // records replace the old pages.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
