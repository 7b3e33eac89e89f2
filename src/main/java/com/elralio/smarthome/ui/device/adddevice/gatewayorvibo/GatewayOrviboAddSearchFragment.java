/*
 * Handles the search-and-bind step for adding a gateway, and `initData` starts `startSearch` when
 * data setup runs. `checkDeviceBindStatus` asks the server who owns a device id. It then binds the
 * device, tells the user they already own it, or asks before binding a device owned by another
 * account. `bindDevice` sends the bind request and, on success, refreshes the device cache and
 * moves to `GatewayWLAddSuccessFragment` with the device id. Both network calls share one loading
 * dialog keyed by `GET_DATA`, which each callback closes before doing anything else.
 */
package com.elralio.smarthome.ui.device.adddevice.gatewayorvibo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.bean.CheckBindBean;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayWLAddSuccessFragment;

public class GatewayOrviboAddSearchFragment extends BaseStackFragment{
    /**
     * Tag that pairs each loading-dialog show with its dismiss; both requests in this class reuse
     * it.
     */
    private static final String GET_DATA = "get_data";


    @Override
    public void initView() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        startSearch();
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gatewayorvibo_add_search;
    }


    //搜索设备
    private void startSearch(){

    }

    /**
     * Looks up the owner of deviceId and picks one of three outcomes; gatewayType is only carried
     * through to `bindDevice`.
     */
    private void checkDeviceBindStatus(String gatewayType, String deviceId){
        //检查绑定状态
        DialogUtil.showLoadingDialog(fragmentManager,GET_DATA);
        DeviceApiUnit.getInstance().checkDeviceBindInfo(deviceId, new CommonApiListener<CheckBindBean>(){
            @Override
            public void onSuccess(CheckBindBean bean) {
                DialogUtil.dismissDialog(fragmentManager,GET_DATA);
                // The reply can arrive after the user has left. `getString` and the dialogs below
                // need an attached fragment, so a detached fragment stops here, after the loading
                // dialog is already closed.
                if(!isAdded()) return;
                // A device counts as bound only when uid is non-empty and flag is 1. A uid of ""
                // with flag 1, or a set uid with flag 0, goes straight to binding.
                if(TextUtils.isEmpty(bean.uid) || bean.flag != 1) {//未绑定
                    bindDevice(gatewayType, deviceId);
                }else{
                    //已绑定
                    if(AppPrefs.getInstance().getUserId().equals(bean.uid)) {
                        //本人绑定
                        DialogUtil.showNoticeDialog(fragmentManager,null,
                                getString(R.string.you_have_bind_the_device),
                                getString(R.string.i_know));
                    }else{
                        //非本人绑定
                        final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                        // Bound to another account: the message is formatted with
                        // `getAnonymousPhone`. The negative button, labelled continue, dismisses
                        // and binds anyway; the positive button, labelled cancel, only dismisses.
                        dialog.setContent(String.format(getString(R.string.device_have_bean_bound), bean.getAnonymousPhone()))
                                .setNegativeButton(R.string.continue_add, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        bindDevice(gatewayType, deviceId);
                                    }
                                }).setPositiveButton(R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // On failure the loading dialog is closed and the server's message is shown as is;
                // no retry is made.
                DialogUtil.dismissDialog(fragmentManager,GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * Binds deviceId as gatewayType through the two-argument `bindDevice` call, with no password,
     * then hands the id to the success page.
     */
    private void bindDevice(String gatewayType, final String deviceId){
        DialogUtil.showLoadingDialog(fragmentManager,GET_DATA);
        DeviceApiUnit.getInstance().bindDevice(deviceId, gatewayType, new CommonApiListener() {
            @Override
            public void onSuccess(Object bean) {
                DialogUtil.dismissDialog(fragmentManager,GET_DATA);
                // Asks for a network refresh of the device cache before navigating away.
                DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                // A success page already on the stack is reused rather than created again, and its
                // arguments are replaced with the new deviceId before the `SINGLETASK` start.
                GatewayWLAddSuccessFragment successFragment = ((BaseStackActivity)fragmentManager).findFragment(GatewayWLAddSuccessFragment.class);
                if(successFragment == null){
                    successFragment = new GatewayWLAddSuccessFragment();
                }
                Bundle args = new Bundle();
                args.putString("deviceId", deviceId);
                successFragment.setArguments(args);
                start(successFragment,SINGLETASK);
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissDialog(fragmentManager,GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * Returns "GW_OR" for every model, including null.
     */
    private String getTypeByModel(String model){
        return "GW_OR";
    }



    /**
     * Looks up the row's content, name, icon, content text and bind views once at construction, so
     * filling a row needs no repeated `findViewById` calls.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder{
        private View item_content;
        private TextView tv_name;
        private ImageView iv_icon;
        private TextView tv_content;
        private TextView tv_bind;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);

            item_content = itemView.findViewById(R.id.item_content);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_bind = (TextView) itemView.findViewById(R.id.tv_bind);

        }
    }
}
