/*
 * Binds a lock-operation record row on the home screen, using the same rules as the full list's
 * unlock row but with getDateTime for the time. The content line falls back from thingName to the
 * cached device alias to empty. The avatar and the "user | key type" name line come from
 * UnlockRecordArgs when present. Otherwise the name is cleared and the default avatar is shown.
 */
package com.elralio.smarthome.ui.record.home;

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

public class HomeUnlockViewHolder extends RecordViewHolder {
    public TextView tv_content;
    public TextView tv_time;
    public TextView tv_type;
    public TextView tv_name;
    public ImageView iv_avatar;
    public HomeUnlockViewHolder(View itemView){
        super(itemView);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_content = itemView.findViewById(R.id.tv_content);
        tv_type = itemView.findViewById(R.id.tv_type);
        iv_avatar = itemView.findViewById(R.id.iv_avatar);
    }
    @Override
    public void setData(DeviceRecordBean bean) {
        tv_time.setText(bean.getDateTime());
        // Both null and "" thingName fall through to the device cache lookup by thingId.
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
            // Reached only when argsObj is an UnlockRecordArgs. A null argsObj goes to the
            // default-avatar branch.
            UnlockRecordArgs args = (UnlockRecordArgs) bean.argsObj;
            GlideUtil.loadLockKeyAvatar(iv_avatar.getContext(),args.userAvatar,iv_avatar);
            String keyType = "";
            // KeyType 2 is fingerprint, 3 card, 4 key, 5 remote. Any other value, including 0 and
            // 1, falls to the password label.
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
            // Only a null name is filled in, and it is stored back into the args object, so the
            // next bind sees it as set. For example, KeyID 12 yields the R.string.user text
            // followed by "12".
            if(args.userName == null) {
                args.userName = tv_name.getContext().getString(R.string.user) + args.KeyID;
            }
            // An empty but non-null name is kept, so only the key-type label is shown.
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
