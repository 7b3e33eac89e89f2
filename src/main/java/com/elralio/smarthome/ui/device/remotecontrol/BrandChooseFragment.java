/*
 * Loads the brands for a remote-control device type and shows them as a sectioned list. The list
 * starts with a header and the first ten brands in server order, followed by a second header and
 * every brand sorted by pinyin, with a letter heading wherever the initial changes. Each entry in
 * dataList carries an itemType that is also the RecyclerView view type, so the adapter builds
 * every row from that single list. The first load and pull-to-refresh use the same request.
 * Tapping a brand opens the air-conditioner or TV match fragment with the type and brand id.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.RemoteControlApiUnit;
import com.elralio.smarthome.support.api.bean.remotecontrol.BrandBean;
import com.elralio.smarthome.support.api.bean.remotecontrol.BrandListBean;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrandChooseFragment extends BaseStackFragment {
    private TitleView titleView;
    private View layout_no_data;
    private RecyclerView rv_list;
    private PtrLayout ptr_layout;
    /**
     * Holds the flattened rows: 0 is a brand, 1 the common-brands header, 2 the all-brands header
     * and 3 a letter heading. Header rows are bare BrandBean instances that set only itemType,
     * plus initial for type 3.
     */
    private ArrayList<BrandBean> dataList = new ArrayList<>();
    /**
     * Sorting uses String.compareTo on pinyin, which is plain case-sensitive character order.
     */
    private Comparator<BrandBean> dataComparator = new Comparator<BrandBean>() {
        @Override
        public int compare(BrandBean brandBean1, BrandBean brandBean2) {
            return brandBean1.getPinyin().compareTo(brandBean2.getPinyin());
        }
    };
    private BrandListAdapter adapter;
    private String deviceType;

    private final static String GET_DATA = "get_data";

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.choose_brand))
                .enableBack(this);
        layout_no_data = rootView.findViewById(R.id.layout_no_data);

        rv_list = (RecyclerView) rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new BrandListAdapter();
        rv_list.setAdapter(adapter);

        ptr_layout = (PtrLayout) rootView.findViewById(R.id.ptr_layout);
        ptr_layout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataNet();
            }
        });
    }

    // fullscreen
    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle != null) {
            // Without arguments, deviceType stays null and is passed to getBrand as it is.
            deviceType = bundle.getString("type");
        }

        getDataNet();
    }

    private void getDataNet(){
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        RemoteControlApiUnit.getInstance().getBrand(deviceType, new CommonApiListener<BrandListBean>() {
            @Override
            public void onSuccess(BrandListBean result) {
                // Both callbacks stop the refresh spinner and dismiss the dialog. On failure the
                // previously shown list is left in place.
                ptr_layout.setRefreshing(false);
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                setData(result.brands);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                ptr_layout.setRefreshing(false);
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    private void setData(List<BrandBean> allData) {
        // The list is cleared before rebuilding, so a refresh does not append duplicate rows.
        dataList.clear();
        if ((null == allData) || (allData.size() == 0)) {
            ptr_layout.setVisibility(View.GONE);
            layout_no_data.setVisibility(View.VISIBLE);
        } else {
            ptr_layout.setVisibility(View.VISIBLE);
            layout_no_data.setVisibility(View.GONE);

            // 常见品牌
            BrandBean commonlyUse = new BrandBean();
            commonlyUse.itemType = 1;// 常用品牌的标题
            dataList.add(commonlyUse);
            // The first ten brands are taken before sorting, so this section keeps server order
            // and those brands appear again below. For example, 25 brands give 1 + 10 + 1 + 25
            // rows plus the letter headings.
            for (int i = 0; (i < 10) && (i < allData.size()); i++) {
                BrandBean brand = allData.get(i);
                dataList.add(brand);
            }

            //全部品牌
            BrandBean all = new BrandBean();
            all.itemType = 2; // 所有品牌的标题
            dataList.add(all);

            // The sort reorders the list that was passed in, which is the response's brands list,
            // and does not work on a copy.
            Collections.sort(allData, dataComparator);
            // Starting from null makes the first brand always get a heading, as long as its
            // initial is not null. For initials A, A, B the rows are heading A, brand, brand,
            // heading B, brand.
            String firstCharacter = null;
            for (int i = 0; i < allData.size(); i++) {
                BrandBean data = allData.get(i);
                // A heading is added each time the initial differs from the previous brand's. If
                // initials do not follow pinyin order, the same letter can get more than one
                // heading.
                if (!TextUtils.equals(data.initial, firstCharacter)) { // 首字母变化时插入分组标题
                    firstCharacter = data.initial;
                    BrandBean title = new BrandBean();
                    title.itemType = 3;
                    title.initial = data.initial;
                    dataList.add(title);
                }

                dataList.add(data);
            }
        }
        // The whole list was rebuilt, so every row is refreshed at once.
        adapter.notifyDataSetChanged();
    }

    private void toRCAddFragment(BrandBean brandBean) {
        // Only RC_ORAC and RC_ORTV lead anywhere. Tapping a brand for any other type does nothing.
        if (TextUtils.equals(deviceType, "RC_ORAC")) {
            // An existing match fragment is reused, but its arguments are replaced each time.
            RCACMatchFragment fragment = findFragment(RCACMatchFragment.class);
            if (null == fragment)
                fragment = new RCACMatchFragment();

            Bundle bundle = new Bundle();
            bundle.putString("type", deviceType);
            bundle.putInt("brandid", brandBean.brandid);
            fragment.setArguments(bundle);
            startFragment(fragment);
        } else if (TextUtils.equals(deviceType, "RC_ORTV")) {
            RCTVMatchFragment fragment = findFragment(RCTVMatchFragment.class);
            if (null == fragment)
                fragment = new RCTVMatchFragment();

            Bundle bundle = new Bundle();
            bundle.putString("type", deviceType);
            bundle.putInt("brandid", brandBean.brandid);
            fragment.setArguments(bundle);
            startFragment(fragment);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_device_list;
    }

    @Override
    public void onClickView(View v) {

    }

    public class BrandListAdapter extends RecyclerView.Adapter<BrandListAdapter.BrandViewHolder> {
        @NonNull
        @Override
        public BrandViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
            BrandViewHolder holder;
            View view;

            // The click listener is set once, when the holder is created. The row position is read
            // from the view tag, so onBindViewHolder must refresh that tag on every bind.
            if (viewType == 0) { // 品牌条目
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand, parent, false);
                holder = new BrandViewHolder(view);

                holder.item_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        BrandBean brandBean = dataList.get(position);
                        toRCAddFragment(brandBean);
                    }
                });
            } else if (viewType == 1) { // 常用品牌的标题
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand_type, parent, false);
                holder = new BrandViewHolder(view);
                holder.tv_name.setText(R.string.familiar_brand);
                holder.tv_name.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.colorPrimary));
            } else if (viewType == 2) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand_type, parent, false);
                holder = new BrandViewHolder(view);
                holder.tv_name.setText(R.string.all_brand);
                holder.tv_name.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_normal_light));
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand_first_character, parent, false);
                holder = new BrandViewHolder(view);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull BrandViewHolder holder, int position) {
            int type = getItemViewType(position);
            BrandBean brandBean;

            if (type == 0) {
                brandBean = dataList.get(position);
                holder.item_content.setTag(position);
                holder.tv_name.setText(brandBean.cname);
                holder.tv_ename.setText(brandBean.ename);
            } else if (type == 3) {
                brandBean = dataList.get(position);
                holder.item_content.setTag(position);
                holder.tv_name.setText(brandBean.initial);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is taken directly from itemType, so server brand beans must carry 0 to
            // get the brand layout.
            return dataList.get(position).itemType;
        }

        /**
         * One holder class serves all layouts. Views whose id is missing from the inflated layout
         * come back null from findViewById.
         */
        public class BrandViewHolder extends RecyclerView.ViewHolder {
            private View item_content;
            private TextView tv_name;
            private TextView tv_ename;

            public BrandViewHolder(@NonNull View itemView) {
                super(itemView);
                item_content = itemView.findViewById(R.id.item_content);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_ename = (TextView) itemView.findViewById(R.id.tv_ename);
            }
        }
    }
}
