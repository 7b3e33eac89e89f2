/*
 * Bottom-sheet dialog for picking several keys of a lock from a list. The constructor copies the
 * caller's selection, builds the view and fills a MultiValueEnumView with one option per key, each
 * identified by keyType, separator and keyId. Pressing OK turns the chosen ids back into
 * LockKeyBean objects from the full list and passes them to the OnKeysEditListener before closing.
 * Cancel closes without calling it.
 */
package com.elralio.smarthome.ui.device.wozailock.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyListBean;
import com.elralio.smarthome.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择门锁密钥列表
 */
public class LockKeySelectDialog extends Dialog {

    public static final String identifier = "KEY";
    /**
     * Joins keyType and keyId into option ids, so keyType 3 with keyId "12" gives "3_12". The same
     * join builds the options, the preselection and the lookup in updateSelectedKeys.
     */
    public static final String separator = "_";

    private LinearLayout layout_content;
    private TextView tv_title;
    private View btn_cancel, btn_ok;

    private Activity activity;

    private LockKeyListBean lockKeyListBean;
    private ArrayList<LockKeyBean> selectedKeys = new ArrayList<>();

    private MultiValueEnumView actionValueEnumView;

    /**
     * Builds the view before loading data, because initData fills actionValueEnumView, which
     * initContentView creates.
     */
    public LockKeySelectDialog(Activity activity, LockKeyListBean listInfo, ArrayList<LockKeyBean> selectList) {
        //设置主题样式
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        lockKeyListBean = listInfo;
        // The caller's list is copied, so later changes to selectedKeys leave it as it was.
        if(selectList != null) {
            selectedKeys.clear();
            selectedKeys.addAll(selectList);
        }
        //初始化
        initDialog(true);
        //刷新数据
        initData();
    }

    public LockKeySelectDialog setKeysEditListener(OnKeysEditListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnKeysEditListener {
        void onKeysEdit(ArrayList<LockKeyBean> itemSet);
    }
    private OnKeysEditListener listener;

    private void initDialog(boolean cancelable) {
        // Width is the screen width and -1 is MATCH_PARENT height; together with bottom gravity
        // this anchors the sheet to the foot of the window.
        setContentView(initContentView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity),
                -1));
        setCancelable(cancelable);
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
    }

    private View initContentView() {
        View contentView = View.inflate(activity, R.layout.dialog_automation_action_add, null);
        tv_title = contentView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.select_particular_user);
        layout_content = contentView.findViewById(R.id.layout_content);

        actionValueEnumView = new MultiValueEnumView(activity);
        layout_content.addView(actionValueEnumView);

        btn_cancel = contentView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_ok = contentView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更新密钥
                updateSelectedKeys();
                //回调
                if(listener != null) {
                    // The listener receives the dialog's own selectedKeys list, which
                    // updateSelectedKeys clears and refills on each OK.
                    listener.onKeysEdit(selectedKeys);
                }
                dismiss();
            }
        });
        return contentView;
    }

    private void initData() {
        // With no key list the view is never given data and shows no options.
        if(lockKeyListBean.keys != null) {
            JSONObject dataInfo = new JSONObject();
            JSONObject dataSpecs = new JSONObject();
            for(LockKeyBean key : lockKeyListBean.keys) {
                String keyName = key.name;
                // A key with a name keeps it. An unnamed key gets a label built from keyType and
                // keyId, and an unnamed admin password (keyType 1, keyRole 2) is left out of the
                // options entirely.
                if(TextUtils.isEmpty(keyName)) {
                    Context context = LockKeySelectDialog.this.getContext();
                    if(key.keyType == 1) {
                        if(key.keyRole == 2) {
                            continue;
                        } else {
                            keyName = context.getString(R.string.key_password) + key.keyId;
                        }
                    } else if(key.keyType == 2) {
                        keyName = context.getString(R.string.key_fingerprint) + key.keyId;
                    } else if(key.keyType == 3) {
                        keyName = context.getString(R.string.key_card) + key.keyId;
                    } else if(key.keyType == 4) {
                        keyName = context.getString(R.string.key_realkey) + key.keyId;
                    }
                }
                // specs maps each option id to its label, for example "2_3" to the key_fingerprint
                // text followed by 3.
                dataSpecs.put(key.keyType + separator + key.keyId, keyName);
            }
            dataInfo.put("specs", dataSpecs);
            //已选列表
            String[] specVals = null;
            // specVals stays null when nothing was selected beforehand.
            if(selectedKeys.size() > 0) {
                specVals = new String[selectedKeys.size()];
                for(int i = 0; i < selectedKeys.size(); i++) {
                    LockKeyBean tailKey = selectedKeys.get(i);
                    specVals[i] = tailKey.keyType + separator + tailKey.keyId;
                }
            }
            //填充数据
            actionValueEnumView.setData(identifier, dataInfo.toString(), specVals);
        }
    }

    /**
     * 更新密钥值
     */
    private void updateSelectedKeys() {
        HashMap<String, Object> selectedItems =  actionValueEnumView.getData();
        selectedKeys.clear();
        if(selectedItems != null && selectedItems.size() > 0) {
            // Walks the full key list rather than the returned map, so the result keeps the list's
            // order and holds only keys the list contains. An empty or null map leaves
            // selectedKeys empty.
            for(LockKeyBean key : lockKeyListBean.keys) {
                if(selectedItems.containsKey(key.keyType + separator + key.keyId)) {
                    selectedKeys.add(key);
                }
            }
        }
    }
}
