/*
 * Shows the brand picker for TV or air-conditioner infrared remotes. initData reads the "type"
 * argument and fetches brands through RemoteControlRepository, and pull-to-refresh repeats that
 * fetch. showBrands flattens the reply into one row list in which header rows are plain BrandBean
 * objects marked only by itemType. BrandAdapter picks a layout from each row's itemType. Tapping a
 * brand row opens the AC or TV matching screen with the type and the brand id.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.api.RemoteControlRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.bean.remotecontrol.BrandBean;
import com.elralio.smarthome.support.api.bean.remotecontrol.BrandListBean;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * RC_ORTV 电视品牌列表
 * RC_ORAC 空调品牌列表
 */
public class BrandListFragment extends BaseStackFragment {
    /**
     * Flattened rows that the adapter reads by position: real brands mixed with synthetic header
     * beans. showBrands rebuilds it after each successful load.
     */
    private ArrayList<BrandBean> brands = new ArrayList<>();
    private BrandAdapter adapter;
    private TitleView titleView;
    private PtrLayout refreshLayout;
    private RecyclerView recyclerView;
    private View noDataView;
    private String type; // RC_ORAC 或 RC_ORTV
    /**
     * Orders brands by pinyin with String.compareTo, which is case-sensitive. The letter grouping
     * in showBrands relies on this order keeping brands with the same initial next to each other.
     */
    private Comparator<BrandBean> pinyinComparator = new Comparator<BrandBean>() {
        @Override
        public int compare(BrandBean o1, BrandBean o2) {
            return o1.getPinyin().compareTo(o2.getPinyin());
        }
    };

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_device_list;
    }

    @Override
    public void initData(Bundle bundle) {
        // Without arguments, type stays null. The request is then sent with a null type, and
        // openRemoteControl does nothing when a brand is tapped.
        Bundle bundleTemp = getArguments();
        if (null != bundleTemp)
            type = bundleTemp.getString("type");
        loadBrands();
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView
                .setTitle(getString(R.string.choose_brand))
                .bindFragment(this);
        noDataView = rootView.findViewById(R.id.layout_no_data);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new BrandAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout = (PtrLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBrands();
            }
        });
    }

    @Override
    public void onClickView(View view) {
    }

    //加载品牌列表
    private void loadBrands() {
        // Both callbacks dismiss the dialog by the same "get_data" tag and stop the refresh
        // spinner, so the first load and a pull-to-refresh end the same way. The callbacks touch
        // refreshLayout and the adapter, which initView creates.
        DialogManager.showLoading(fragmentManager, "get_data");
        RemoteControlRepository.getInstance().getBrands(type, new ResultCallback<BrandListBean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                refreshLayout.setRefreshing(false);
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(msg);
            }
            @Override
            public void onSuccess(BrandListBean result) {
                refreshLayout.setRefreshing(false);
                DialogManager.dismissDialog(fragmentManager, "get_data");
                List<BrandBean> brands = result.brands;
                showBrands(brands);
            }
        });
    }

    //处理品牌列表
    private void showBrands(List<BrandBean> brandBeans) {
        // Clearing first means a null or empty reply leaves no stale rows behind the no-data view.
        brands.clear();
        if (null == brandBeans || brandBeans.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);

            // 常用品牌
            BrandBean headerCommonBrands = new BrandBean();
            // itemType 1 is the common-brands header. It carries no data; its title is fixed when
            // its view holder is created.
            headerCommonBrands.itemType = 1;
            brands.add(headerCommonBrands);
            // The first ten brands in server order become the common section. They are copied
            // before the sort below reorders the same list, so a reply of 4 brands gives 4 common
            // rows. These brands appear again under all brands.
            for (int i = 0; i < 10 && i < brandBeans.size(); i ++) {
                brands.add(brandBeans.get(i));
            }
            // 全部品牌
            BrandBean headerAllBrands = new BrandBean();
            headerAllBrands.itemType = 2;
            brands.add(headerAllBrands);
            // Sorts the reply's own list in place, which is why the common section has to be
            // copied before this line.
            Collections.sort(brandBeans, pinyinComparator);
            String index = null;
            // A header row (itemType 3) is inserted whenever the initial differs from the previous
            // brand's. For initials A, A, B the rows are header A, brand, brand, header B, brand.
            // index starts null, so the first brand always gets a header unless its own initial is
            // also null.
            for (int i = 0; i < brandBeans.size(); i ++) {
                BrandBean brand = brandBeans.get(i);
                // 首字母分组
                if (!TextUtils.equals(brand.initial, index)) {
                    index = brand.initial;
                    BrandBean headerInitial = new BrandBean();
                    headerInitial.itemType = 3;
                    headerInitial.initial = brand.initial;
                    brands.add(headerInitial);
                }
                brands.add(brand);
            }
        }
        // A full refresh is used because headers and brands shift position together.
        adapter.notifyDataSetChanged();
    }

    /**
     * A null or unknown type returns before navigating. A matching fragment already in the stack
     * is reused through findFragment and given fresh arguments instead of a new one being built.
     */
    private void openRemoteControl(BrandBean brand) {
        BaseStackFragment fragment = null;
        Bundle bundle = new Bundle();
        if (TextUtils.equals(type, "RC_ORAC")) {
            fragment = (RcMatchAcFragment) findFragment(RcMatchAcFragment.class);
            if (null == fragment) {
                fragment = new RcMatchAcFragment();
            }
        } else if (TextUtils.equals(type, "RC_ORTV")) {
            fragment = (RcMatchTvFragment) findFragment(RcMatchTvFragment.class);
            if (null == fragment) {
                fragment = new RcMatchTvFragment();
            }
        } else {
            return;
        }
        bundle.putString("type", type);
        bundle.putInt("brandid", brand.brandid);
        fragment.setArguments(bundle);
        startFragment(fragment);
    }

    /**
     * View types are the rows' BrandBean.itemType values, so brand rows from the server need
     * itemType 0 to get the clickable brand layout.
     */
    public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.BrandViewHolder> {
        @Override
        public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BrandViewHolder holder = null;
            // 0 品牌项, 1 常用品牌标题, 2 全部品牌标题, 其他 首字母标题
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand, parent, false);
                holder = new BrandViewHolder(view);
                // The listener is attached once per holder and reads the position stored as the
                // tag in onBindViewHolder. When a recycled holder is rebound, its click therefore
                // goes to the new row.
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        BrandBean brand = brands.get(position);
                        openRemoteControl(brand);
                    }
                });
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand_type, parent, false);
                holder = new BrandViewHolder(view);
                holder.nameView.setText(R.string.familiar_brand);
                holder.nameView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.colorPrimary));
            } else if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand_type, parent, false);
                holder = new BrandViewHolder(view);
                holder.nameView.setText(R.string.all_brand);
                holder.nameView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_normal_light));
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand_first_character, parent, false);
                holder = new BrandViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BrandViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                BrandBean brand = brands.get(position);
                holder.contentView.setTag(position);
                holder.nameView.setText(brand.cname);
                holder.enameView.setText(brand.ename);
            } else if (viewType == 3) {
                BrandBean brand = brands.get(position);
                holder.contentView.setTag(position);
                holder.nameView.setText(brand.initial);
            }
        }

        @Override
        public int getItemCount() {
            return brands.size();
        }

        @Override
        public int getItemViewType(int position) {
            return brands.get(position).itemType;
        }

        public class BrandViewHolder extends RecyclerView.ViewHolder {
            private View contentView;
            private TextView nameView;
            private TextView enameView;

            public BrandViewHolder(View itemView) {
                super(itemView);
                contentView = itemView.findViewById(R.id.item_content);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                enameView = (TextView) itemView.findViewById(R.id.tv_ename);
            }
        }
    }
}
