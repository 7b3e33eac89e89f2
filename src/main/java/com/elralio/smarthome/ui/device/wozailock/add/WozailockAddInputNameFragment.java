/*
 * Collects the name for a lock being added and passes it to WozailockAddWifiFragment. The field's
 * hint is a default name for the device type, made unique against the aliases in the device cache.
 * The incoming arguments carry "type" and become the next page's arguments with "name" added, so
 * everything already in them moves forward. An empty field means the hint is used as the name.
 */
package com.elralio.smarthome.ui.device.wozailock.add;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.TitleView;

public class WozailockAddInputNameFragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView btn_next;
    private EditText et_content;
    private ButtonSkinWrapper buttonSkinWrapper;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.set_lock_name))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });
        et_content = rootView.findViewById(R.id.et_content);
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if(bundle != null) {
            String type = bundle.getString("type");
            // The type string maps to a string resource id for the default name. Without arguments
            // the hint is never set.
            int nameRes = DeviceInfoMap.getDefaultNameByType(type);
            String defaultName = getString(nameRes);
            et_content.setHint(getNewName(defaultName));
            // Moves the cursor to the end of whatever text the field holds, so the user types
            // after it.
            et_content.setSelection(et_content.getText().length());
        }
    }


    /**
     * Returns name unchanged when no cached device uses it as an alias. Otherwise it appends a
     * counter starting at 1, zero-padded to two digits only up to 9, until the result is free. For
     * example, with "Lock" and "Lock01" taken, the loop tries "Lock01" and then returns "Lock02".
     */
    private String getNewName(String name) {
        int i = 1;
        String newName = name;
        while (hasDuplicationOfName(newName)) {
            newName = name + (i > 9 ? "" : "0") + i++;
        }
        return newName;
    }


    /**
     * Scans every device in the application's device cache. TextUtils.equals treats two nulls as
     * equal, so a null alias matches only a null name.
     */
    private boolean hasDuplicationOfName(String name) {
        for (Device device : MainApplication.getInstance().getDeviceCache().getDevices()) {
            if(TextUtils.equals(device.getAlias(), name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_next) {
            String content = et_content.getText().toString();
            // A blank field falls back to the hint, which initData has already made unique.
            if(TextUtils.isEmpty(content)) {
                content = et_content.getHint().toString();
            }
            // Reuses a WozailockAddWifiFragment already on the stack if one is found, and starts
            // it in SINGLETASK mode.
            WozailockAddWifiFragment toFragment = ((BaseStackActivity)fragmentManager).findFragment(WozailockAddWifiFragment.class);
            if (toFragment == null) {
                toFragment = new WozailockAddWifiFragment();
            }

            Bundle bundle = getArguments();
            // Typed names are deduplicated too, so entering an alias already in use gives that
            // alias plus a numeric suffix.
            bundle.putString("name", getNewName(content));
            toFragment.setArguments(bundle);
            start(toFragment, SINGLETASK);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_inputname;
    }

}
