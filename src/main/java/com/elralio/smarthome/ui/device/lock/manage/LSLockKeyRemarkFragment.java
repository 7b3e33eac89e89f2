/*
 * Shows one lock key's avatar and remark, plus a start and end validity period for role-4 keys,
 * and lets the user replace the remark or the avatar. The device id comes from the host intent and
 * the key from the fragment arguments, both read once in initData, and updateView paints them. An
 * avatar change runs as a chain: camera or album pick, a square UCrop to a fixed file,
 * compression, upload, then saveLockKeyDetails with the returned URL. A remark change calls
 * saveLockKeyDetails directly. Each success updates the shared lockKeyBean and posts a
 * LockKeyEvent, and a matching key-deleted event closes the screen.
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.LockApiUnit;
import com.elralio.smarthome.support.api.bean.AvatarUrlBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.elralio.smarthome.support.event.lock.KeyDeletedEvent;
import com.elralio.smarthome.support.event.lock.LockKeyEvent;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.support.image.ImageHelper;
import com.elralio.smarthome.util.StoragePaths;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.ChoosePictureDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.support.view.dialog.EditDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LSLockKeyRemarkFragment extends BaseStackFragment {
    private static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 0x01;
    /**
     * Activity request codes share the value 1 with the permission request code without clashing,
     * because permission results and activity results come back through separate callbacks.
     */
    private static final int PORTRAIT_IMAGE_TAKE = 1;
    private static final int PORTRAIT_IMAGE_ALBUM = 2;
    /**
     * Resolved once when the class loads; the camera writes the full photo here and
     * onActivityResult reads it back by the same path.
     */
    private static final String IMAGE_CAPTURE_PATH = StoragePaths.getTempDir() + "/avatarCache.jpg";
    /**
     * UCrop writes its output here, and changeAvatar reads this file once the REQUEST_CROP result
     * arrives.
     */
    private static final String IMAGE_CROP_PATH = StoragePaths.getTempDir() + "/tempCrop.jpg";

    private TitleView titleView;
    private View item_edit_avatar;
    private View item_edit_remark;
    private View layout_validity;
    private View item_start_time;
    private View item_end_time;
    private View btn_delete;
    private ImageView iv_avatar;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_remark;


    private String deviceId;
    /**
     * Key shown and edited here, null until initData. The methods that read it check for null
     * first, apart from changeAvatarUrl, which is reached only after the null check in the avatar
     * click branch.
     */
    private LockKeyBean lockKeyBean;
    /**
     * Tag shared by every loading dialog shown and dismissed here, so one dismiss closes whichever
     * request's dialog is open.
     */
    private static final String GET_DATA = "get_data";
    private ChoosePictureDialog choosePictureDialog;    // 拍照或相册对话框

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.remark_manage))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popFragment();
                    }
                });
        iv_avatar = rootView.findViewById(R.id.iv_avatar);
        tv_remark = rootView.findViewById(R.id.tv_remark);
        item_edit_avatar = rootView.findViewById(R.id.item_edit_avatar);
        // Clicks on both edit items and the delete button are routed through this fragment to
        // onClickView.
        item_edit_avatar.setOnClickListener(this);
        item_edit_remark = rootView.findViewById(R.id.item_edit_remark);
        item_edit_remark.setOnClickListener(this);

        layout_validity = rootView.findViewById(R.id.layout_validity);
        item_start_time = rootView.findViewById(R.id.item_start_time);
        item_end_time = rootView.findViewById(R.id.item_end_time);

        btn_delete = rootView.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        btn_delete.setVisibility(View.GONE);

        tv_start_time = rootView.findViewById(R.id.tv_start_time);
        tv_end_time = rootView.findViewById(R.id.tv_end_time);
    }

    @Override
    protected View getStatusBarPaddingView(){
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // fragmentManager serves as the host context here; its intent supplies the device id that
        // onEvent(KeyDeletedEvent) compares against event.thingId.
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        lockKeyBean = (LockKeyBean) getArguments().getSerializable("lockKey");

        // First paint of the key; later repaints come from onEvent after a matching LockKeyEvent.
        updateView();
    }

    private void updateView() {
        if (lockKeyBean == null) {
            return;
        }

        // Text fields are filled from the bean each time, so a repaint after an event shows the
        // latest avatar and remark.
        GlideUtil.loadLockKeyAvatar(fragmentManager, lockKeyBean.avatar, iv_avatar);
        tv_remark.setText(lockKeyBean.name);

        // 临时密钥显示有效期
        if (lockKeyBean.keyRole == 4) {
            // Only role-4 keys show the validity block. Times are stored in seconds and multiplied
            // by 1000 for Calendar, and a zero time leaves its field blank.
            layout_validity.setVisibility(View.VISIBLE);
            if (lockKeyBean.startTime != 0) {
                // Example: a startTime of 1,000 seconds is passed on as 1,000,000 milliseconds.
                setValidityTimeDateText(lockKeyBean.startTime * 1000, tv_start_time);
            } else {
                tv_start_time.setText("");
            }

            if (lockKeyBean.endTime != 0) {
                setValidityTimeDateText(lockKeyBean.endTime * 1000, tv_end_time);
            } else {
                tv_end_time.setText("");
            }
        } else {
            // Other roles hide the block entirely, so stale validity text is never shown.
            layout_validity.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClickView(View v){
        // Avatar editing needs the key, because the upload chain ends by saving against its
        // thingId and keyId.
        if (v == item_edit_avatar) {
            if (lockKeyBean == null) {
                return;
            }

            // Created on the first tap and reused, so its listener is attached only once.
            if (choosePictureDialog == null) {
                choosePictureDialog = new ChoosePictureDialog(fragmentManager);
                // 设置点击事件监听
                choosePictureDialog.setPopupClickListener(new ChoosePictureDialog.OnPopupClickListener() {
                    @Override
                    public void onTakePhoto() {
                        // 开始拍照
                        checkCameraPermission();
                    }

                    @Override
                    public void onAlbum() {
                        // 从相册选取
                        startAlbum();
                    }
                });
            }
            // Guards against showing the same dialog twice on repeated taps.
            if (!choosePictureDialog.isShowing()) {
                choosePictureDialog.show();
            }
        } else if (v == item_edit_remark) {
            // 修改备注
            DialogUtil.getEditDialog(fragmentManager,
                    getString(R.string.edit_remark),
                    tv_remark.getText().toString(),
                    getString(R.string.input_remark),
                    new EditDialog.OnEditConfirmListener() {
                @Override
                public void onConfirm(String content) {
                    // The dialog is prefilled with the current remark and capped by
                    // setMaxLength(6); empty input is dropped inside changeRemark.
                    changeRemark(content);
                }
            }).setMaxLength(6).show();

        }
    }

    /**
     * Formats as year/MM/dd HH:mm in the device's default time zone. For example, month index 0
     * becomes 1 and is shown as "01".
     */
    private void setValidityTimeDateText(long timestamp, TextView textView) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar .get(Calendar.MINUTE);
        textView.setText(year + "/" + getDoubleDigitString(month) + "/" + getDoubleDigitString(day) +
                " " + getDoubleDigitString(hour) + ":" + getDoubleDigitString(minute));
    }

    /**
     * Pads only 0 to 9 with a leading zero: 7 gives "07" and 12 gives "12".
     */
    private String getDoubleDigitString(int value) {
        return (value > 9 ? "" : "0") + value;
    }

    /**
     * 更改备注
     */
    private void changeRemark(final String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (lockKeyBean == null) {
            return;
        }
        // Shown before the request starts; both callbacks dismiss it by the GET_DATA tag.
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);

        // 更新密钥接口
        LockApiUnit.getInstance().saveLockKeyDetails(lockKeyBean.thingId, name,
                lockKeyBean.userId, lockKeyBean.avatar, null, lockKeyBean.keyId, new CommonApiListener() {
                    // The current avatar is sent unchanged with the new name, so only the remark
                    // changes on the server.
                    @Override
                    public void onSuccess(Object bean) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        ToastUtil.showToastRes(R.string.change_success);
                        // The local copy changes only after the server accepts the edit, so a
                        // failure leaves the old remark on screen.
                        lockKeyBean.name = name;

                        // Action 1 is one of the two actions onEvent here accepts. The bean
                        // matches itself by keyType and keyId, so the remark view is repainted,
                        // and other subscribers receive the updated bean.
                        EventBus.getDefault().post(new LockKeyEvent(1, lockKeyBean));
                    }

                    @Override
                    public void onFail(int errCode, String msg) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        ToastUtil.showToast(msg);
                    }
                });
    }

    /**
     * 检查相机权限
     */
    private void checkCameraPermission() {
        // The camera starts only once the permission is held; otherwise the flow resumes in
        // onRequestPermissionsResult.
        int hasPermission = ContextCompat.checkSelfPermission(fragmentManager, PERMISSION_CAMERA);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // 请求权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentManager, PERMISSION_CAMERA)) {
                requestPermissions(new String[]{PERMISSION_CAMERA}, PERMISSION_CAMERA_REQUEST_CODE);
            } else {
                requestPermissions(new String[]{PERMISSION_CAMERA}, PERMISSION_CAMERA_REQUEST_CODE);
            }
        } else {
            // 已有授权
            startCamera();
        }
    }

    /**
     * 开始拍照
     */
    private void startCamera() {
        // The camera app gets a content URI from FileProvider under the authority packageName +
        // ".fileprovider", not a file URI. That authority must match a FileProvider declared by
        // the app.
        File file = new File(IMAGE_CAPTURE_PATH);
        Uri uri = FileProvider.getUriForFile(MainApplication.getInstance(), MainApplication.getInstance().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The result carries no image data; the photo is read from IMAGE_CAPTURE_PATH in
        // onActivityResult.
        startActivityForResult(intent, PORTRAIT_IMAGE_TAKE);
    }

    /**
     * 从相册里面取照片
     */
    private void startAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picked image's URI comes back in the result intent's data.
        startActivityForResult(intent, PORTRAIT_IMAGE_ALBUM);
    }

    /**
     * 裁剪图片
     */
    public void startPhotoZoom(Uri uri) {
        // A 16:16 ratio forces a square crop. Starting with this fragment sends the result to
        // onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(uri, Uri.fromFile(new File(IMAGE_CROP_PATH))).withAspectRatio(16, 16).start(fragmentManager, this);
    }

    /**
     * 检查权限的回调
     *
     * @param requestCode  请求码
     * @param permissions  要申请的权限
     * @param grantResults 回调结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CAMERA_REQUEST_CODE:
                // An empty grantResults array, as when the request is cancelled, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 允许
                    startCamera();
                } else {
                    ToastUtil.showToastRes(R.string.Toast_Permission_Denied);
                }
                // Returning here keeps this fragment's own request code from also reaching super.
                return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so backing out of the camera, the album or the
        // crop changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            // The photo is read from the fixed capture path rather than from data, since
            // EXTRA_OUTPUT told the camera where to write.
            if (requestCode == PORTRAIT_IMAGE_TAKE) {
                // 拍照开始裁剪
                startPhotoZoom(Uri.fromFile(new File(IMAGE_CAPTURE_PATH)));
            } else if (requestCode == PORTRAIT_IMAGE_ALBUM) {
                // 开始裁剪
                if (data != null) {
                    // An album result with no intent is skipped, and the avatar stays unchanged.
                    startPhotoZoom(data.getData());
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // Final step of the pick flow; the cropped file feeds the upload.
                changeAvatar(IMAGE_CROP_PATH);
            }
        }
    }

    /**
     * 更改成员头像
     */
    private void changeAvatar(String avatarFile) {
        // 压缩处理图片
        String path = ImageHelper.compressAvatar(avatarFile);
        // This dialog stays open across both requests and is dismissed in changeAvatarUrl's
        // callbacks, or here only if the upload itself fails.
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);

        // 上传头像
        LockApiUnit.getInstance().uploadAvatar(path, new CommonApiListener<AvatarUrlBean>() {
            @Override
            public void onSuccess(AvatarUrlBean avatarUrlBean) {
                // A successful upload only yields a URL; the key is not changed until
                // saveLockKeyDetails succeeds.
                changeAvatarUrl(avatarUrlBean.avatarUrl);
            }

            @Override
            public void onFail(int errCode, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * 使用新的url更改备注头像
     *
     * @param avatarUrl 头像url
     */
    private void changeAvatarUrl(final String avatarUrl) {
        // The current name is sent unchanged with the new URL. lockKeyBean is non-null here
        // because the avatar click branch returns early without it.
        LockApiUnit.getInstance().saveLockKeyDetails(lockKeyBean.thingId, lockKeyBean.name,
                lockKeyBean.userId, avatarUrl, null, lockKeyBean.keyId, new CommonApiListener() {
                    @Override
                    public void onSuccess(Object bean) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        ToastUtil.showToastRes(R.string.change_success);
                        // Updated only on success, as with the remark, then broadcast as action 1.
                        lockKeyBean.avatar = avatarUrl;

                        EventBus.getDefault().post(new LockKeyEvent(1, lockKeyBean));
                    }

                    @Override
                    public void onFail(int errCode, String msg) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        ToastUtil.showToast(msg);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockKeyEvent event) {
        // Only actions 0 and 1 are applied here; other actions, such as the 3 posted on deletion,
        // are ignored.
        if (event.action == 0 || event.action == 1) {
            if (event.lockKeyBean != null && lockKeyBean != null) {
                // 确认keyId和keyType也一致
                if (lockKeyBean.keyType != event.lockKeyBean.keyType || !TextUtils.equals(lockKeyBean.keyId, event.lockKeyBean.keyId)) {
                    // An event for a different key (by keyType or keyId) leaves this screen
                    // untouched.
                    return;
                }
                // Only avatar and name are copied, and updateView repaints from the merged bean.
                lockKeyBean.avatar = event.lockKeyBean.avatar;
                lockKeyBean.name = event.lockKeyBean.name;
                updateView();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeyDeletedEvent event) {
        // State 0 is handled as a deletion; it closes this screen only when the device id, keyType
        // and keyId all match.
        if (event.state == 0) {
            // 密钥删除成功
            if (event.lockKeyBean != null && lockKeyBean != null && TextUtils.equals(deviceId, event.thingId)) {
                // 确认keyId和keyType也一致
                if (lockKeyBean.keyType != event.lockKeyBean.keyType || !TextUtils.equals(lockKeyBean.keyId, event.lockKeyBean.keyId)) {
                    return;
                }

                // 删除了当前这个成员
                EventBus.getDefault().post(new LockKeyEvent(3, lockKeyBean));
                // Other subscribers are told through action 3 that this key is gone, before the
                // screen closes.
                ToastUtil.showToast("删除成功");
                popFragment();
            }
        } else {
            // Any nonzero state shows the failure toast, whatever the device or key in the event.
            ToastUtil.showToast("删除失败，请稍后尝试");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_key_remark;
    }

    @Override
    public boolean isEventBusEnabled() {
        // 声明需要使用eventBus
        return true;
    }

}
