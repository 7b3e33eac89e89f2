/*
 * Lists the lock's keys and lets the user turn on an SMS alarm for each key by giving a phone
 * number. initData loads the key list and names each key by its type, and only after that calls
 * loadNotifyRules, which reads the "UserOpenLockNotify" service rules into alarmPhones, keyed by
 * buildKeyTag. Each row's switch either asks for a phone number or, if one is already set, removes
 * it. updateAlarmPhone rebuilds and uploads the whole keys array from keys and alarmPhones, and
 * changes the map only after the server accepts it. keys and alarmPhones are shared by the
 * adapter, the view holders and both loaders.
 */
package com.elralio.smarthome.ui.device.wozailock.alarm;

import android.app.Dialog;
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

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.LockApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.bean.device.DeviceServiceBean;
import com.elralio.smarthome.support.api.bean.device.DeviceServiceListBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyListBean;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.view.dialog.EditDialog;
import com.elralio.smarthome.util.PhoneUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AntiHijackingFragment extends BaseStackFragment {

    private TitleView titleView;
    private RecyclerView recyclerView;
    private KeyAdapter adapter;

    private String deviceId;
    private String deviceType;

    /**
     * Holds the row data for the adapter, in the order the server returns it; a row's position
     * indexes this list.
     */
    private ArrayList<LockKeyBean> keys = new ArrayList<>();
    /**
     * Maps each key to its phone number under the key "keyType_keyId" (type 2 with id "3" gives
     * "2_3"). A key has an alarm exactly when it has an entry here.
     */
    private HashMap<String, String> alarmPhones = new HashMap<>();

    /**
     * Describes one element of the "keys" array in the service rules; loadNotifyRules parses it
     * and updateAlarmPhone writes the same three fields.
     */
    static class KeyPhoneEntry {

        public int keyType;
        public String keyId;
        public String phone;

    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_title_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            deviceType = bundle.getString("type");

            // The loading dialog is tagged "get_data" so that each callback can dismiss it by the
            // same tag.
            DialogManager.showLoading(fragmentManager, "get_data");
            LockApi.getInstance().getLockKeyList(deviceId, new ResultCallback<LockKeyListBean>() {
                @Override
                public void onSuccess(LockKeyListBean data) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");

                    keys.clear();
                    // Copies into the existing list rather than replacing it, because the adapter
                    // and the holders read this same list object.
                    keys.addAll(data.keys);

                    // update key name
                    Context context = fragmentManager;
                    // Builds the display names. Type 1 with role 2 gets the admin password label.
                    // Other type 1 keys and types 2 to 4 get a type label followed by the key id,
                    // so a fingerprint with id "3" reads as the fingerprint label plus "3". Any
                    // other type keeps the name it came with.
                    for (LockKeyBean key : keys) {
                        int keyType = key.keyType;
                        if (keyType == 1) {
                            if (key.keyRole == 2) {
                                key.keyName = context.getString(R.string.admin_password);
                            } else {
                                key.keyName = context.getString(R.string.key_password) + key.keyId;
                            }
                        } else if (keyType == 2) {
                            key.keyName = context.getString(R.string.key_fingerprint) + key.keyId;
                        } else if (keyType == 3) {
                            key.keyName = context.getString(R.string.key_card) + key.keyId;
                        } else if (keyType == 4) {
                            key.keyName = context.getString(R.string.key_realkey) + key.keyId;
                        }
                    }
                    // This uses adapter, which initView creates, so this callback must arrive
                    // after the view has been set up.
                    adapter.notifyDataSetChanged();
                    // load status
                    loadNotifyRules();
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.anti_hijacking_alarm))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });

        recyclerView = rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new KeyAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClickView(View v) {

    }

    /**
     * Fetches the device's services and takes the first one with code "UserOpenLockNotify". It
     * fills alarmPhones from that service's rules, shaped as
     * {"keys":[{"keyType":..,"keyId":..,"phone":..}]}. If the service or its "keys" entry is
     * missing, the map and the list are left as they are.
     */
    private void loadNotifyRules() {
        DialogManager.showLoading(fragmentManager, "get_data");
        DeviceRepository.getInstance().fetchDeviceServices(deviceId, deviceType, new ResultCallback<DeviceServiceListBean>() {
            @Override
            public void onSuccess(DeviceServiceListBean data) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                if (data.services != null && data.services.size() > 0) {
                    DeviceServiceBean serviceBean = null;
                    for (DeviceServiceBean tmp : data.services) {
                        if ("UserOpenLockNotify".equals(tmp.code)) {
                            serviceBean = tmp;
                            break;
                        }
                    }
                    if (serviceBean != null) {
                        JSONObject args = JSON.parseObject(serviceBean.rules);
                        if (args != null && args.containsKey("keys")) {
                            List<KeyPhoneEntry> keys = JSON.parseObject(args.getString("keys"), new TypeReference<List<KeyPhoneEntry>>() {
                            });
                            // The map is cleared first so that it mirrors the server rules exactly
                            // and drops entries the server no longer lists.
                            alarmPhones.clear();
                            if (keys != null) {
                                for (KeyPhoneEntry key : keys) {
                                    // Uses the same "type_id" form as buildKeyTag, so lookups made
                                    // from a LockKeyBean find these entries.
                                    alarmPhones.put(key.keyType + "_" + key.keyId, key.phone);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * Builds the key used in alarmPhones; its form must match the one written in loadNotifyRules.
     */
    private String buildKeyTag(LockKeyBean key) {
        return key.keyType + "_" + key.keyId;
    }

    /**
     * Sets the alarm phone for one key when phone is non-null, or clears it when phone is null.
     * The request is rebuilt from every entry in keys: the target key gets the new phone or is
     * left out, and every other key is sent with its current phone from alarmPhones if it has one.
     * For example, with keys "1_1" and "2_3" and only "2_3" in alarmPhones, enabling "1_1" sends
     * both entries, while disabling "2_3" sends an empty array.
     */
    private void updateAlarmPhone(final int position, final LockKeyBean key, final String phone) {
        // The dialog is tagged with pageName here and dismissed with the same tag in both
        // callbacks below.
        DialogManager.showLoading(fragmentManager, pageName);
        JSONObject rules = new JSONObject();
        JSONArray keysParams = new JSONArray();

        for (LockKeyBean item : keys) {
            // Matches the target key by type and id, the same pair that forms its tag.
            if (item.keyType == key.keyType && TextUtils.equals(item.keyId, key.keyId)) {
                if (phone == null) {
                    continue;
                } else {
                    JSONObject keyParams = new JSONObject();
                    keyParams.put("keyType", item.keyType);
                    keyParams.put("keyId", item.keyId);
                    keyParams.put("phone", phone);
                    keysParams.add(keyParams);
                    continue;
                }
            }

            String tag = buildKeyTag(item);
            if (alarmPhones.containsKey(tag)) {
                JSONObject keyParams = new JSONObject();
                keyParams.put("keyType", item.keyType);
                keyParams.put("keyId", item.keyId);
                keyParams.put("phone", alarmPhones.get(tag));
                keysParams.add(keyParams);
            }
        }

        rules.put("keys", keysParams);

        DeviceRepository.getInstance().setServiceRules(deviceId, "UserOpenLockNotify", rules, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // The local map changes only after the server accepts the rules, so a failure
                // leaves the previous state in place.
                if (phone == null) {
                    alarmPhones.remove(buildKeyTag(key));
                } else {
                    alarmPhones.put(buildKeyTag(key), phone);
                }
                adapter.notifyItemChanged(position);
                DialogManager.dismissDialog(fragmentManager, pageName);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Rebinding the row resets the switch from alarmPhones, undoing the visual toggle
                // that the click already made.
                adapter.notifyItemChanged(position);
                DialogManager.dismissDialog(fragmentManager, pageName);
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * Holds one key row. Its click listener reads the row's position from the switch tag that
     * onBindViewHolder sets.
     */
    class KeyViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView avatarImage;
        public TextView remarkText;
        public TextView statusText;
        public SwitchCompat alarmSwitch;

        public KeyViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_name);
            avatarImage = view.findViewById(R.id.iv_avatar);
            remarkText = view.findViewById(R.id.tv_remark);
            statusText = view.findViewById(R.id.tv_status);
            alarmSwitch = view.findViewById(R.id.switch_alarm);

            alarmSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the adapter position stored at bind time, cast to int, so it must
                    // have been set before any click.
                    final int position = (int) v.getTag();
                    final LockKeyBean key = keys.get(position);
                    String tag = buildKeyTag(key);
                    // If the key has no phone yet, the tap turns the alarm on, so an edit dialog
                    // asks for a number. Otherwise the tap turns the alarm off and the phone is
                    // cleared at once.
                    if (!alarmPhones.containsKey(tag)) {
                        Dialog dialog = DialogManager.showEditDialog(fragmentManager, "接收告警短信手机号", null,
                                "请输入接收告警短信的手机号", new EditDialog.OnEditConfirmListener() {
                                    @Override
                                    public void onConfirm(String content) {
                                        // Only numbers accepted by PhoneUtils.isPhoneNumber are
                                        // sent; any other input shows an error toast and changes
                                        // nothing.
                                        if (PhoneUtils.isPhoneNumber(content)) {
                                            updateAlarmPhone(position, key, content);
                                        } else {
                                            ToastUtil.showToastRes(R.string.invalid_phone_number);
                                        }
                                    }
                                });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Rebinding on every dismiss puts the switch back in line with
                                // alarmPhones, whether the user cancelled, entered a bad number,
                                // or the update is still pending.
                                adapter.notifyItemChanged(position);
                            }
                        });
                        dialog.show();
                    } else {
                        updateAlarmPhone(position, key, null);
                    }
                }
            });
        }
    }

    class KeyAdapter extends RecyclerView.Adapter<KeyViewHolder> {

        @Override
        public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_key_anti_hijacking, parent, false);
            return new KeyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(KeyViewHolder holder, int position) {
            LockKeyBean key = keys.get(position);

            GlideUtil.loadImage(holder.avatarImage.getContext(), key.avatar, holder.avatarImage, null);
            holder.nameText.setText(key.keyName);
            // The remark shows the key's name field in full-width brackets, or a placeholder when
            // the name is empty.
            if (TextUtils.isEmpty(key.name)) {
                holder.remarkText.setText("（未添加备注）");
            } else {
                holder.remarkText.setText(String.format("（%s）", key.name));
            }

            // Stores the position for the switch's click listener; each rebind after a change
            // refreshes it.
            holder.alarmSwitch.setTag(position);

            String tag = buildKeyTag(key);
            // Both the switch state and the status line come only from alarmPhones, so any refresh
            // of a row shows the last server-confirmed state.
            if (alarmPhones.containsKey(tag)) {
                holder.alarmSwitch.setChecked(true);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(String.format("告警手机号：%s", alarmPhones.get(tag)));
            } else {
                holder.alarmSwitch.setChecked(false);
                holder.statusText.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return keys.size();
        }
    }
}
