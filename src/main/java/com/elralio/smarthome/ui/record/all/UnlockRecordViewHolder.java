/*
 * Binds an unlock record: the time, the device name, the unlocking user's avatar, and a detail
 * line joining the user name with the kind of key used. The name follows thingName, then the
 * cached device alias, then an empty string. Detail and avatar come from UnlockRecordArgs. Rows
 * whose args are of another type get an empty detail and the default avatar.
 */
package com.elralio.smarthome.ui.record.all;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.automation.record.DeviceRecordViewHolder;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.api.bean.record.UnlockRecordArgs;
import com.elralio.smarthome.support.device.Device;
import com.xinqihome.smarthome.R;

public class UnlockRecordViewHolder extends DeviceRecordViewHolder {

    public TextView nameView;
    public ImageView avatarView;
    public TextView detailView;
    public TextView subtitleView;
    public TextView timeView;

    public UnlockRecordViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_content);
        timeView = itemView.findViewById(R.id.tv_time);
        detailView = itemView.findViewById(R.id.tv_name);
        subtitleView = itemView.findViewById(R.id.tv_type);
        avatarView = itemView.findViewById(R.id.iv_avatar);
    }

    @Override
    public void bind(DeviceRecordBean record) {
        timeView.setText(record.getTime());
        if (!TextUtils.isEmpty(record.thingName)) {
            nameView.setText(record.thingName);
        } else {
            Device device = MainApplication.getInstance().getDeviceCache().get(record.thingId);
            if (device != null) {
                nameView.setText(device.getAlias());
            } else {
                nameView.setText("");
            }
        }

        subtitleView.setText("");

        if (record.argsObj instanceof UnlockRecordArgs) {
            UnlockRecordArgs argsObj = (UnlockRecordArgs) record.argsObj;
            GlideUtil.loadAvatar(avatarView.getContext(), argsObj.userAvatar, avatarView);

            String userKey = null;
            // KeyType 2 to 5 map to the unlock_fingerprint, unlock_card, unlock_realkey and
            // unlock_remote strings. Every other value, including 0 and 1, falls back to
            // unlock_password.
            if (argsObj.KeyType == 2) {
                userKey = detailView.getContext().getString(R.string.unlock_fingerprint);
            } else if (argsObj.KeyType == 3) {
                userKey = detailView.getContext().getString(R.string.unlock_card);
            } else if (argsObj.KeyType == 4) {
                userKey = detailView.getContext().getString(R.string.unlock_realkey);
            } else if (argsObj.KeyType == 5) {
                userKey = detailView.getContext().getString(R.string.unlock_remote);
            } else {
                userKey = detailView.getContext().getString(R.string.unlock_password);
            }

            // A missing name is replaced by the user string plus KeyID and written back into
            // argsObj, so later binds of the same record reuse it. For KeyID 7 and KeyType 3, the
            // detail reads the user string with 7, then "  |  ", then the card string.
            if (argsObj.userName == null) {
                argsObj.userName = detailView.getContext().getString(R.string.user) + argsObj.KeyID;
            }

            // An empty userName, unlike null, shows only the key text.
            if (!TextUtils.isEmpty(argsObj.userName)) {
                detailView.setText(String.format("%s  |  %s", argsObj.userName, userKey));
            } else {
                detailView.setText(userKey);
            }
        } else {
            detailView.setText("");
            avatarView.setImageResource(R.mipmap.default_avatar);
        }
    }
}
