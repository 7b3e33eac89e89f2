/*
 * Binds one lock-operation record row. The content line is the record's thingName, else the alias
 * of the cached device with the record's thingId, else empty. When the record carries
 * UnlockRecordArgs, the avatar value goes to GlideUtil.loadLockKeyAvatar and the name line joins a
 * user name with a localized key-type label. Otherwise the name is cleared and the default avatar
 * resource is shown.
 */
package com.elralio.smarthome.ui.record.all;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.api.bean.record.UnlockRecordArgs;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.ui.record.RecordViewHolder;

public class UnlockViewHolder extends RecordViewHolder {
    public TextView tv_content;
    public TextView tv_time;
    public TextView tv_type;
    public TextView tv_name;
    public ImageView iv_avatar;
    public UnlockViewHolder(View itemView){
        super(itemView);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_content = itemView.findViewById(R.id.tv_content);
        tv_type = itemView.findViewById(R.id.tv_type);
        iv_avatar = itemView.findViewById(R.id.iv_avatar);
    }
    @Override
    public void setData(DeviceRecordBean bean) {
        tv_time.setText(bean.getTime());
        // TextUtils.isEmpty treats null and "" alike, so either one falls through to the device
        // cache lookup.
        if(!TextUtils.isEmpty(bean.thingName)){
            tv_content.setText(bean.thingName);
        }else {
            Device device = MainApplication.getInstance().getDeviceCache().get(bean.thingId);
            if(device != null){
                tv_content.setText(device.getAlias());
            }else{
                tv_content.setText("");
            }
        }
        tv_type.setText("");
        //解析锁操作记录参数
        if(bean.argsObj instanceof UnlockRecordArgs) {
            // Reached only when argsObj is an UnlockRecordArgs. A null argsObj fails instanceof
            // and takes the default-avatar branch.
            UnlockRecordArgs args = (UnlockRecordArgs) bean.argsObj;
            GlideUtil.loadLockKeyAvatar(iv_avatar.getContext(),args.userAvatar,iv_avatar);
            String keyType = "";
            // KeyType 2 to 5 map to the fingerprint, card, key and remote labels. Every other
            // value, 0 and 1 included, gets the password label.
            if (args.KeyType == 2) {
                keyType = tv_name.getContext().getString(R.string.unlock_fingerprint);
            } else if (args.KeyType == 3) {
                keyType = tv_name.getContext().getString(R.string.unlock_card);
            }else if(args.KeyType == 4){
                keyType = tv_name.getContext().getString(R.string.unlock_realkey);
            }else if(args.KeyType == 5){
                keyType = tv_name.getContext().getString(R.string.unlock_remote);
            } else {
                keyType = tv_name.getContext().getString(R.string.unlock_password);
            }
            // Only null is replaced, and the result is written back into the args object, so later
            // binds of the same record reuse it. For example, KeyID 7 gives the R.string.user text
            // followed by "7".
            if(args.userName == null) {
                args.userName = tv_name.getContext().getString(R.string.user) + args.KeyID;
            }
            // A name that is empty but not null is left as it is, so the row then shows only the
            // key-type label.
            if(!TextUtils.isEmpty(args.userName)){
                tv_name.setText(String.format("%s  |  %s", args.userName, keyType));
            }else{
                tv_name.setText(keyType);
            }
        }else{
            tv_name.setText("");
            iv_avatar.setImageResource(R.mipmap.default_avatar);
        }
    }
}
