/*
 * Lets the user turn an SMS alarm on or off for each key of one lock, with each enabled key tied
 * to a phone number. initData reads deviceId and type from the arguments, loads the key list and
 * labels each key. It then loads the device's services and fills openKeyMap from the rule of the
 * service whose code is SERVICE_CODE. KeysAdapter draws one row per entry of dataList and sets
 * each switch from openKeyMap. A switch click either asks for a phone number or goes straight to
 * subscribeService, which sends the whole rule and changes openKeyMap only once the server accepts
 * it.
 */
package com.elralio.smarthome.ui.device.wozailock.service;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.LockApiUnit;
import com.elralio.smarthome.support.api.bean.device.DeviceServiceBean;
import com.elralio.smarthome.support.api.bean.device.DeviceServiceListBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyListBean;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.util.PhoneUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.support.view.dialog.EditDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AntiHijackingConfigFragment extends BaseStackFragment {

    /**
     * Tag for the loading dialog shown during both fetches; showing and dismissing must pass the
     * same tag.
     */
    private static final String GET_DATA = "get_data";
    /**
     * Service code matched against the device's service list and sent again when subscribing.
     */
    private static final String SERVICE_CODE = "UserOpenLockNotify";
    /**
     * Field of the rule JSON that holds the array of enabled keys, each entry with keyType, keyId
     * and phone.
     */
    private static final String SERVICE_RULE_KEYS = "keys";

    private String deviceId;
    private String type;

    private TitleView titleView;
    private RecyclerView rv_list;
    private KeysAdapter adapter;
    /**
     * Keys of the lock in server order; adapter positions and the switch tags index straight into
     * this list.
     */
    private ArrayList<LockKeyBean> dataList = new ArrayList<>();
    // 开启告警的key的键值对，- key: 查询使用的关键字; - value: 需要告警的手机号
    private HashMap<String, String> openKeyMap = new HashMap<>();

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        // fragmentManager is passed as a Context and cast to BaseStackActivity, so it refers to
        // the hosting activity.
        titleView.title(getString(R.string.anti_hijacking_alarm)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity)fragmentManager).onBackPressedSupport();
            }
        });
        rv_list = rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new KeysAdapter();
        rv_list.setAdapter(adapter);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments nothing is requested and the list stays empty.
        if(bundle != null) {
            deviceId = bundle.getString("deviceId");
            type = bundle.getString("type");

            //获取用户操作密钥列表
            DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
            LockApiUnit.getInstance().getLockKeyDetails(deviceId, new CommonApiListener<LockKeyListBean>() {
                @Override
                public void onSuccess(LockKeyListBean bean) {
                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                    dataList.clear();
                    dataList.addAll(bean.keys);
                    Context context = fragmentManager;
                    // Builds the label from keyType. Type 1 is a password, shown with the
                    // admin_password label when keyRole is 2, and otherwise with key_password plus
                    // keyId. Types 2, 3 and 4 use key_fingerprint, key_card and key_realkey plus
                    // keyId, and any other type keeps the keyName it arrived with. For example,
                    // keyType 3 with keyId "5" gives the key_card text followed by 5.
                    for (LockKeyBean item : dataList) {
                        if(item.keyType == 1) {
                            if (item.keyRole == 2) {
                                item.keyName = context.getString(R.string.admin_password);
                            } else {
                                item.keyName = context.getString(R.string.key_password) + item.keyId;
                            }
                        } else if(item.keyType == 2) {
                            item.keyName = context.getString(R.string.key_fingerprint) + item.keyId;
                        } else if(item.keyType == 3) {
                            item.keyName = context.getString(R.string.key_card) + item.keyId;
                        } else if(item.keyType == 4) {
                            item.keyName = context.getString(R.string.key_realkey) + item.keyId;
                        }
                    }
                    // Rows are drawn now and are redrawn when getServiceData has filled
                    // openKeyMap.
                    adapter.notifyDataSetChanged();

                    //获取服务数据
                    getServiceData();
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    // When the key list fails, the service rules are never requested.
                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    /**
     * 获取服务规则数据
     */
    private void getServiceData() {
        // Shown again because the first loading dialog was dismissed in the key list callback.
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        DeviceApiUnit.getInstance().getDeviceServices(deviceId, type, new CommonApiListener<DeviceServiceListBean>() {
            @Override
            public void onSuccess(DeviceServiceListBean bean) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                if (bean.services != null && bean.services.size() > 0) {
                    for(DeviceServiceBean item : bean.services) {
                        // Only the first service with this code is read; the loop breaks after it
                        // whether or not its rules hold keys.
                        if(SERVICE_CODE.equals(item.code)) {
                            JSONObject rule = JSON.parseObject(item.rules);
                            // If the rules cannot be parsed or lack the keys field, openKeyMap
                            // keeps its earlier contents.
                            if(rule != null && rule.containsKey(SERVICE_RULE_KEYS)) {
                                List<ServiceLockKeyBean> list = JSON.parseObject(rule.getString(SERVICE_RULE_KEYS), new TypeReference<List<ServiceLockKeyBean>>(){});
                                openKeyMap.clear();
                                if(list != null) {
                                    for(ServiceLockKeyBean lockKeyBean : list) {
                                        // Stored under keyType_keyId, so keyType 2 with keyId "7"
                                        // becomes "2_7". This is the same form getTypeIdKey builds
                                        // from a LockKeyBean, which lets each row find its phone.
                                        openKeyMap.put(lockKeyBean.keyType + "_" + lockKeyBean.keyId, lockKeyBean.phone);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * 订阅服务
     */
    private void subscribeService(int position, LockKeyBean key, String phone) {
        // Uses pageName as the dialog tag, not GET_DATA, and dismisses with the same tag in both
        // callbacks.
        DialogUtil.showLoadingDialog(fragmentManager, pageName);
        JSONObject rule = new JSONObject();
        JSONArray keys = new JSONArray();
        // Rebuilds the whole keys array from dataList. The target key is left out when phone is
        // null (turning off) or written with the new phone, and every other key goes in with its
        // stored phone if openKeyMap holds it. Example: with 1_1 and 2_3 on, turning on 3_4 sends
        // all three, while turning off 2_3 sends only 1_1. Only keys present in dataList can
        // appear in the array.
        for(LockKeyBean item : dataList) {
            if(phone == null) {
                if(item.keyType == key.keyType && TextUtils.equals(item.keyId, key.keyId)) {
                    continue;
                }
            } else {
                if(item.keyType == key.keyType && TextUtils.equals(item.keyId, key.keyId)) {
                    JSONObject keyInfo = new JSONObject();
                    keyInfo.put("keyType", item.keyType);
                    keyInfo.put("keyId", item.keyId);
                    keyInfo.put("phone", phone);
                    keys.add(keyInfo);
                    continue;
                }
            }
            String regx = getTypeIdKey(item);
            if(openKeyMap.containsKey(regx)) {
                JSONObject keyInfo = new JSONObject();
                keyInfo.put("keyType", item.keyType);
                keyInfo.put("keyId", item.keyId);
                keyInfo.put("phone", openKeyMap.get(regx));
                keys.add(keyInfo);
            }
        }
        rule.put(SERVICE_RULE_KEYS, keys);
        DeviceApiUnit.getInstance().subscribeDeviceService(deviceId, SERVICE_CODE, rule, new CommonApiListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                // openKeyMap changes only after the server accepts the rule, so it mirrors what
                // was saved.
                if(phone == null) {
                    openKeyMap.remove(getTypeIdKey(key));
                } else {
                    openKeyMap.put(getTypeIdKey(key), phone);
                }
                adapter.notifyItemChanged(position);
                DialogUtil.dismissDialog(fragmentManager, pageName);
            }

            // The switch already flipped when tapped; rebinding from the unchanged openKeyMap puts
            // it back to its saved state.
            @Override
            public void onFail(int errorCode, String msg) {
                //更新UI
                adapter.notifyItemChanged(position);
                DialogUtil.dismissDialog(fragmentManager, pageName);
                ToastUtil.showToast(msg);
            }
        });
    }

    //获取类型id
    private String getTypeIdKey(LockKeyBean key) {
        // Must produce the same keyType_keyId form used when filling openKeyMap in getServiceData,
        // or rows would never appear enabled.
        return key.keyType + "_" + key.keyId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_title_list;
    }

    @Override
    public void onClickView(View v) {

    }

    /**
     * Shape of one entry in the rule's keys array, filled by fastjson through its public fields.
     */
    static class ServiceLockKeyBean {
        public int keyType;
        public String keyId;
        public String phone;
    }

    class KeyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name, tv_remark;
        public ImageView iv_avatar;
        public TextView tv_status;
        public SwitchCompat switch_alarm;

        public KeyViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            tv_remark = itemView.findViewById(R.id.tv_remark);
            tv_status = itemView.findViewById(R.id.tv_status);
            switch_alarm = itemView.findViewById(R.id.switch_alarm);
            switch_alarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag set in onBindViewHolder, because this
                    // listener is attached once per holder while the holder is rebound to other
                    // rows.
                    int position = (int) v.getTag();
                    //根据状态更新
                    LockKeyBean key = dataList.get(position);
                    String typeIdKey = getTypeIdKey(key);
                    // A key absent from openKeyMap is off, so the tap turns it on and first needs
                    // a phone number; a key already present is turned off at once.
                    if(!openKeyMap.containsKey(typeIdKey)) {
                        //开启，需要告警手机号
                        EditDialog editDialog = DialogUtil.getEditDialog(fragmentManager, "接收告警短信手机号", null, "请输入接收告警短信的手机号", new EditDialog.OnEditConfirmListener() {
                            @Override
                            public void onConfirm(String inputText) {
                                // An invalid number only shows a toast and sends nothing.
                                if(PhoneUtils.isValidPhone(inputText)) {
                                    //更新服务规则
                                    subscribeService(position, key, inputText);

                                } else {
                                    ToastUtil.showToastRes(R.string.invalid_phone_number);
                                }
                            }
                        });
                        // Rebinds the row whenever the dialog closes, so a cancelled or rejected
                        // entry returns the switch to off. A request still running rebinds the row
                        // again when it finishes.
                        editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                //更新UI
                                adapter.notifyItemChanged(position);
                            }
                        });
                        editDialog.show();
                    } else {
                        //关闭
                        subscribeService(position, key, null);
                    }
                }
            });
        }
    }

    class KeysAdapter extends RecyclerView.Adapter<KeyViewHolder> {

        @Override
        public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater from = LayoutInflater.from(parent.getContext());
            View view = from.inflate(R.layout.item_lock_key_anti_hijacking, parent, false);
            KeyViewHolder holder = new KeyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(KeyViewHolder holder, int position) {
            LockKeyBean key = dataList.get(position);
            GlideUtil.loadLockKeyAvatar(holder.iv_avatar.getContext(), key.avatar, holder.iv_avatar);
            holder.tv_name.setText(key.keyName);
            // The remark shows the key's name in full-width brackets, or a placeholder when the
            // name is empty.
            if(TextUtils.isEmpty(key.name)) {
                holder.tv_remark.setText("（未添加备注）");
            } else {
                holder.tv_remark.setText(String.format("（%s）", key.name));
            }
            holder.switch_alarm.setTag(position);
            String typeIdKey = getTypeIdKey(key);
            // Both the checked state and the phone line come from openKeyMap, never from the
            // switch's own state.
            if(openKeyMap.containsKey(typeIdKey)) {
                holder.switch_alarm.setChecked(true);
                holder.tv_status.setVisibility(View.VISIBLE);
                holder.tv_status.setText(String.format("告警手机号：%s", openKeyMap.get(typeIdKey)));
            } else {
                holder.switch_alarm.setChecked(false);
                holder.tv_status.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }
}
