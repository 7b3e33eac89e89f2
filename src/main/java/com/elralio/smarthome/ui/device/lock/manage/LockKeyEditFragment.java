/*
 * Shows one lock key's avatar, remark name and, for keyRole 4, its validity window, and lets the
 * user change the avatar or the name on the server. The key arrives as a serialized LockKeyBean
 * argument, and the device id comes from the host intent. An avatar change goes through a photo
 * chooser, then a camera or gallery result, a square UCrop crop, compression, an upload and
 * finally updateLockKey. One loading dialog tagged "get_data" spans both the upload and the
 * update. Successful edits post LockKeyEvent action 1, and this fragment's own subscriber uses it
 * to refresh. A successful KeyDeletedEvent for this key posts action 3 and closes the screen.
 */
package com.elralio.smarthome.ui.device.lock.manage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.LockApi;
import com.elralio.smarthome.support.image.ImageHelper;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.util.StoragePaths;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.AvatarUrlBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.elralio.smarthome.support.event.lock.KeyDeletedEvent;
import com.elralio.smarthome.support.event.lock.LockKeyEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.view.dialog.EditDialog;
import com.elralio.smarthome.support.view.dialog.PhotoChooserDialog;
import com.xinqihome.smarthome.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockKeyEditFragment extends BaseStackFragment {
    private TitleView titleView;

    private ImageView avatarView;
    private TextView remarkView;
    private View avatarItem;
    private View remarkItem;

    private View validityLayout;
    private View startTimeItem;
    private View endTimeItem;
    private TextView startTimeView;
    private TextView endTimeView;

    private View deleteButton;
    private LockKeyBean lockKey;
    private String deviceId;

    private PhotoChooserDialog actionSheet;

    /**
     * These are fixed paths in the temp directory. The camera writes its photo to avatarCachePath
     * and UCrop writes the crop to tempCropPath, so each new attempt overwrites the previous
     * files.
     */
    private static final String avatarCachePath = StoragePaths.getTempDir() + "/avatarCache.jpg";
    private static final String tempCropPath = StoragePaths.getTempDir() + "/tempCrop.jpg";

    /**
     * Shows the loading dialog and uploads the compressed file. On success it does not dismiss the
     * dialog; updateAvatar's callbacks do that, so one dialog covers both requests.
     */
    private void uploadAvatar(String filePath){
        String key = ImageHelper.compressAvatar(filePath);
        DialogManager.showLoading(fragmentManager, "get_data");
        LockApi.getInstance().uploadAvatar(key, new ResultCallback<AvatarUrlBean>() {
            @Override
            public void onFailure(int code, String message) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(message);
            }

            @Override
            public void onSuccess(AvatarUrlBean avatarUrlBean) {
                updateAvatar(avatarUrlBean.avatarUrl);
            }
        });
    }

    /**
     * Sends the key's current name with the new avatar URL. lockKey is non-null here because the
     * avatar click returns early when it is null. The local avatar changes only after the server
     * accepts it.
     */
    private void updateAvatar(String url){
        LockApi.getInstance().updateLockKey(lockKey.thingId, lockKey.name, lockKey.userId, url, null, lockKey.keyId, new ResultCallback() {
            @Override
            public void onFailure(int code, String message) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(message);
            }

            @Override
            public void onSuccess(Object o) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToastRes(R.string.change_success);
                lockKey.avatar = url;
                EventBus.getDefault().post(new LockKeyEvent(1,lockKey));
            }
        });
    }

    /**
     * Empty input is ignored with no message. lockKey.name changes only on success, and the screen
     * itself is redrawn by onEvent(LockKeyEvent) when the posted action 1 event for this same key
     * arrives.
     */
    private void updateName(String name) {
        if(TextUtils.isEmpty(name)){
            return;
        }
        if(lockKey != null){
            DialogManager.showLoading(fragmentManager,"get_data");
            LockApi.getInstance().updateLockKey(lockKey.thingId, name, lockKey.userId, lockKey.avatar, null, lockKey.keyId, new ResultCallback() {
                @Override
                public void onFailure(int code, String message) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    ToastUtil.showToast(message);
                }

                @Override
                public void onSuccess(Object o) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    ToastUtil.showToastRes(R.string.change_success);
                    lockKey.name = name;
                    EventBus.getDefault().post(new LockKeyEvent(1, lockKey));
                }
            });
        }
    }

    /**
     * Whether or not a rationale would be shown, CAMERA is requested with code 1 and the answer
     * arrives in onRequestPermissionsResult. A permission that is already granted goes straight to
     * openCamera.
     */
    private void requestCameraPermission(){
        if (ContextCompat.checkSelfPermission(fragmentManager,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentManager,Manifest.permission.CAMERA)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},1);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA},1);
            }
        }else {
            openCamera();
        }
    }

    /**
     * Pads a value below 10 with a leading zero: 7 becomes "07" and 12 stays "12".
     */
    private String twoDigits(int n){
        return (n > 9 ? "" : "0") + n;
    }

    /**
     * Formats milliseconds as year/MM/dd HH:mm in the device's default time zone. Calendar months
     * start at 0, hence the +1.
     */
    private void showTime(long time, TextView v){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) +1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        v.setText(year+"/"+twoDigits(month)+"/"+twoDigits(day)+" "+twoDigits(hour)+":"+twoDigits(minute));
    }

    private void pickImage(){
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 marks a gallery pick in onActivityResult.
        startActivityForResult(intent, 2);
    }

    private void openCamera(){
        File avatarCache = new File(avatarCachePath);
        // Shares the cache file through the app's FileProvider, whose authority is the package
        // name plus ".fileprovider", so the camera app can write the full-size photo into it.
        Uri uri = FileProvider.getUriForFile(MainApplication.getInstance(), MainApplication.getInstance().getPackageName() + ".fileprovider", avatarCache);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 1 marks a camera capture. The result intent is not read; onActivityResult
        // goes back to the cache file instead.
        startActivityForResult(intent, 1);
    }

    /**
     * Uses the views found in initView, so it must not run before them.
     */
    private void refreshKeyInfo(){
        if(lockKey != null){
            GlideUtil.loadImage(fragmentManager, lockKey.avatar, avatarView, null);
            remarkView.setText(lockKey.name);
            // Only keyRole 4 shows the validity section. A start or end of 0 is shown as blank
            // text rather than formatted as the epoch.
            if(lockKey.keyRole == 4){
                validityLayout.setVisibility(View.VISIBLE);
                // times are stored in seconds
                if(lockKey.startTime!= 0){
                    showTime(lockKey.startTime*1000L, startTimeView);
                }else {
                    startTimeView.setText("");
                }
                if(lockKey.endTime != 0){
                    showTime(lockKey.endTime*1000L, endTimeView);
                }else {
                    endTimeView.setText("");
                }
            }else {
                validityLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_key_remark;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // deviceId is used here only to match the thingId of a KeyDeletedEvent.
        Intent intent = fragmentManager.getIntent();
        deviceId = intent.getStringExtra("deviceId");
        // The list fragment stores the clicked bean under "lockKey" before starting this fragment.
        lockKey = (LockKeyBean) getArguments().getSerializable("lockKey");
        refreshKeyInfo();
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.remark_manage))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popFragment();
                    }
                });
        avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
        remarkView = (TextView) rootView.findViewById(R.id.tv_remark);
        avatarItem = rootView.findViewById(R.id.item_edit_avatar);
        // Clicks on these items are routed to onClickView through this fragment as the listener.
        avatarItem.setOnClickListener(this);
        remarkItem = rootView.findViewById(R.id.item_edit_remark);
        remarkItem.setOnClickListener(this);

        validityLayout = rootView.findViewById(R.id.layout_validity);
        startTimeItem = rootView.findViewById(R.id.item_start_time);
        endTimeItem = rootView.findViewById(R.id.item_end_time);

        deleteButton = rootView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        // The delete button is hidden, so no deletion starts from this screen, though the fragment
        // still reacts to KeyDeletedEvent.
        deleteButton.setVisibility(View.GONE);

        startTimeView = (TextView) rootView.findViewById(R.id.tv_start_time);
        endTimeView = (TextView) rootView.findViewById(R.id.tv_end_time);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View v) {
        if(v == avatarItem){
            if(lockKey == null) return;
            // The chooser is built once and reused, and the isShowing check stops a second tap
            // from showing it twice.
            if (actionSheet == null) {
                actionSheet = new PhotoChooserDialog(fragmentManager);
                actionSheet.setListener(new PhotoChooserDialog.OnPhotoChooseListener() {
                    @Override
                    public void onTakePhoto() {
                        requestCameraPermission();
                    }
                    @Override
                    public void onChooseAlbum() {
                        pickImage();
                    }
                });
            }
            if(actionSheet.isShowing()){
                return;
            }
            actionSheet.show();
        } else if(v == remarkItem){
            // The edit dialog is prefilled with the current remark and limits input to 6
            // characters.
            DialogManager.showEditDialog(fragmentManager, getString(R.string.edit_remark), remarkView.getText().toString(), getString(R.string.input_remark),
                    new EditDialog.OnEditConfirmListener() {
                        @Override
                        public void onConfirm(String data) {
                            updateName(data);
                        }
                    }).setMaxLength(6).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of any request are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // A camera capture returns no data, so the photo is read from the file the camera
                // wrote.
                Uri u = Uri.fromFile(new File(avatarCachePath));
                cropImage(u);
            }else if(requestCode == 2){
                if(data != null){
                    Uri u = data.getData();
                    cropImage(u);
                }
            }else if(requestCode == UCrop.REQUEST_CROP){
                // UCrop has written the cropped square to tempCropPath, which is then compressed
                // and uploaded.
                uploadAvatar(tempCropPath);
            }
        }
    }

    public void cropImage(Uri u){
        // An aspect ratio of 16:16 is a square crop. The result comes back to this fragment with
        // UCrop.REQUEST_CROP.
        UCrop.of(u, Uri.fromFile(new File(tempCropPath)))
                .withAspectRatio(16.0f,16.0f)
                .start(fragmentManager, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 1){
            // grantResults is read at index 0 only when it is not empty, since exactly one
            // permission was requested.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                openCamera();
            }else{
                ToastUtil.showToastRes(R.string.Toast_Permission_Denied);
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onEvent(LockKeyEvent event){
        int action = event.action;
        // Actions 0 and 1 are treated as updates. A key matches on both keyType and keyId, and
        // only avatar and name are copied before redrawing.
        if(action == 0 || action == 1){
            if(event.lockKeyBean != null && lockKey != null && lockKey.keyType == event.lockKeyBean.keyType && TextUtils.equals(lockKey.keyId, event.lockKeyBean.keyId)){
                lockKey.avatar = event.lockKeyBean.avatar;
                lockKey.name = event.lockKeyBean.name;
                refreshKeyInfo();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeyDeletedEvent event){
        // State 0 means success. Any other state shows the failure toast whichever key was
        // involved.
        if(event.state == 0){
            if(event.lockKeyBean != null && lockKey != null){
                if(TextUtils.equals(deviceId, event.thingId)){
                    if(lockKey.keyType == event.lockKeyBean.keyType && TextUtils.equals(lockKey.keyId, event.lockKeyBean.keyId)){
                        // Posts action 3 so that the list fragment drops this key before the
                        // screen is popped.
                        EventBus.getDefault().post(new LockKeyEvent(3, lockKey));
                        ToastUtil.showToast("删除成功");
                        popFragment();
                    }
                }
            }
        }else{
            ToastUtil.showToast("删除失败，请稍后尝试");
        }
    }
}
