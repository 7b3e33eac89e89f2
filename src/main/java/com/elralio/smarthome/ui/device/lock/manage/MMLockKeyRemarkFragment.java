/*
 * Shows one lock key's avatar and remark name, and for keyRole 4 its validity start and end times,
 * and lets the user change the avatar or remark or delete the key. The key comes as a LockKeyBean
 * in the fragment arguments; deviceId and token come from the host activity's intent. An avatar
 * change goes through the camera or the gallery, then a square UCrop crop, then compression,
 * upload and a save of the returned URL; a remark change is saved directly. Each successful save
 * updates the bean and posts a LockKeyEvent with action 1, and this fragment's own subscriber also
 * receives it and redraws. Deletion publishes a lock command, and a later KeyDeletedEvent decides
 * whether to call the server removal and close the page.
 */
package com.elralio.smarthome.ui.device.lock.manage;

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
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.util.StoragePaths;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.ChoosePictureDialog;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.support.view.dialog.EditDialog;
import com.elralio.smarthome.ui.device.lock.LockCmdHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MMLockKeyRemarkFragment extends BaseStackFragment {

    private TitleView titleView;

    private String deviceId;
    private String token;
    private LockKeyBean lockKeyBean;

    /**
     * Both temp paths are built once, when the class loads, from StoragePaths.getTempDir(). The
     * camera writes to the first file and UCrop writes to the second. Later steps read the same
     * fixed files back, so each new capture or crop overwrites the previous one.
     */
    private static final String IMAGE_CAPTURE_PATH = StoragePaths.getTempDir() + "/avatarCache.jpg";
    private static final String IMAGE_CROP_PATH = StoragePaths.getTempDir() + "/tempCrop.jpg";
    /**
     * Shares the value 1 with PORTRAIT_IMAGE_TAKE without clashing, because permission results
     * arrive in onRequestPermissionsResult and activity results arrive in onActivityResult.
     */
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 1;
    private static final int PORTRAIT_IMAGE_TAKE = 1;
    private static final int PORTRAIT_IMAGE_ALBUM = 2;
    private static final String PERMISSION_CAMERA = "android.permission.CAMERA";

    private ImageView iv_avatar;
    private TextView tv_remark;
    private View item_edit_avatar;
    private View item_edit_remark;
    private View layout_validity;
    private View tv_validity_date;
    private View item_start_time;
    private View item_end_time;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private View btn_delete;

    private ChoosePictureDialog choosePictureDialog;

    /**
     * Tags for the loading dialogs: GET_DATA covers remark and avatar saves, and DELETE_DATA
     * covers deletion. Each showLoadingDialog must be paired with a dismissDialog that uses the
     * same tag.
     */
    private final static String GET_DATA = "get_data";
    private final static String DELETE_DATA = "delete_data";

    @Override
    public void initView() {
        this.titleView = rootView.findViewById(R.id.title_view);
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
        // The fragment itself is registered as the click listener, and onClickView tells the three
        // clickable views apart by reference.
        item_edit_avatar.setOnClickListener(this);
        item_edit_remark = rootView.findViewById(R.id.item_edit_remark);
        item_edit_remark.setOnClickListener(this);

        layout_validity = rootView.findViewById(R.id.layout_validity);
        tv_validity_date = rootView.findViewById(R.id.tv_validity_date);
        item_start_time = rootView.findViewById(R.id.item_start_time);
        item_end_time = rootView.findViewById(R.id.item_end_time);

        btn_delete = rootView.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        tv_start_time = rootView.findViewById(R.id.tv_start_time);
        tv_end_time = rootView.findViewById(R.id.tv_end_time);
        // The date label and the start and end rows are hidden here and nothing in this class
        // shows them again, so for keyRole 4 only layout_validity itself switches to visible.
        tv_validity_date.setVisibility(View.GONE);
        item_start_time.setVisibility(View.GONE);
        item_end_time.setVisibility(View.GONE);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // fragmentManager acts as the host activity here and throughout: it supplies the intent
        // and serves as the Context for permissions, dialogs and image loading. If the arguments
        // hold no LockKeyBean under "lockKey", lockKeyBean stays null: updateView draws nothing,
        // and avatar and remark edits return without doing anything.
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        token = fragmentManager.getIntent().getStringExtra("token");
        lockKeyBean = (LockKeyBean) getArguments().getSerializable("lockKey");
        updateView();
    }

    /**
     * Redraws the avatar and remark from lockKeyBean. It is called once from initData and again
     * from the LockKeyEvent subscriber whenever a matching key changes.
     */
    private void updateView() {
        if (lockKeyBean != null) {
            GlideUtil.loadLockKeyAvatar(fragmentManager, lockKeyBean.avatar, iv_avatar);
            tv_remark.setText(lockKeyBean.name);

            // 更新时间
            if (lockKeyBean.keyRole == 4) {
                // Only keyRole 4 shows the validity block. A startTime or endTime of 0 is shown as
                // empty text instead of a date.
                layout_validity.setVisibility(View.VISIBLE);
                if (lockKeyBean.startTime != 0) {
                    // startTime is in seconds, and multiplying by the long literal 1000L makes the
                    // product a long in milliseconds. For example, 90 becomes 90000, and large
                    // second counts cannot overflow int arithmetic.
                    long startMillis = lockKeyBean.startTime * 1000L;
                    setValidityTimeDateText(startMillis, tv_start_time);
                } else {
                    tv_start_time.setText("");
                }
                if (lockKeyBean.endTime != 0) {
                    long endMillis = lockKeyBean.endTime * 1000L;
                    setValidityTimeDateText(endMillis, tv_end_time);
                } else {
                    tv_end_time.setText("");
                }
            } else {
                layout_validity.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == item_edit_avatar) {
            if (lockKeyBean == null) {
                return;
            }
            // The picture dialog is created on the first tap and then reused. The isShowing check
            // stops a second tap from showing it twice.
            if (choosePictureDialog == null) {
                choosePictureDialog = new ChoosePictureDialog(fragmentManager);
                choosePictureDialog.setPopupClickListener(new ChoosePictureDialog.OnPopupClickListener() {
                    @Override
                    public void onTakePhoto() {
                        checkCameraPermission();
                    }

                    @Override
                    public void onAlbum() {
                        startAlbum();
                    }
                });
            }
            if (!choosePictureDialog.isShowing()) {
                choosePictureDialog.show();
            }
        } else if (v == item_edit_remark) {
            // The edit dialog is prefilled with the current remark text and limited to 6
            // characters. An empty confirmation is ignored by changeRemark.
            DialogUtil.getEditDialog(fragmentManager, getString(R.string.edit_remark),
                    tv_remark.getText().toString(), getString(R.string.input_remark), new EditDialog.OnEditConfirmListener() {
                        @Override
                        public void onConfirm(String content) {
                            changeRemark(content);
                        }
                    }).setMaxLength(6).show();
        } else if (v == btn_delete) {
            // Deletion starts only from the positive button, after the dialog is dismissed; the
            // negative button only closes the dialog.
            CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
            dialog.setContent(R.string.confirm_delete_key)
                    .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            deleteKey();
                        }
                    }).show();
        }
    }

    /**
     * Formats a millisecond timestamp as year/MM/dd HH:mm in the device's default time zone.
     * Calendar.MONTH is zero-based, hence the +1. For example, MONTH 2, DAY_OF_MONTH 3,
     * HOUR_OF_DAY 9 and MINUTE 5 give "/03/03 09:05" after the year.
     */
    private void setValidityTimeDateText(long timeStampMillis, TextView tv) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeStampMillis);
        int year;
        int month;
        int day;
        int hour;
        int minute;
        year = date.get(Calendar.YEAR);
        month = date.get(Calendar.MONTH) + 1;
        day = date.get(Calendar.DAY_OF_MONTH);
        hour = date.get(Calendar.HOUR_OF_DAY);
        minute = date.get(Calendar.MINUTE);
        StringBuilder sb = new StringBuilder();
        sb.append(year).append("/").append(getDoubleDigitString(month)).append("/")
                .append(getDoubleDigitString(day)).append(" ")
                .append(getDoubleDigitString(hour)).append(":")
                .append(getDoubleDigitString(minute));
        tv.setText(sb.toString());
    }

    /**
     * Adds a leading zero to values up to 9 and leaves larger values as they are, so 5 gives "05"
     * and 12 gives "12".
     */
    private String getDoubleDigitString(int i) {
        StringBuilder sb = new StringBuilder();
        if (i > 9) {
            sb.append("");
        } else {
            sb.append("0");
        }
        sb.append(i);
        return sb.toString();
    }


    /**
     * Sends the delete command through PublishHelper and does not wait for a reply.
     * onEvent(KeyDeletedEvent) dismisses the DELETE_DATA dialog when the state is non-zero, or
     * when the follow-up server removal returns.
     */
    private void deleteKey() {
        DialogUtil.showLoadingDialog(fragmentManager, DELETE_DATA, null);
        PublishHelper.publishRequest(LockCmdHelper.createDeleteUserCmd(deviceId, lockKeyBean, token));
    }


    /**
     * Saves the new remark while resending the key's current avatar, userId and keyId, so only the
     * name changes. The local bean is updated only after success. The posted LockKeyEvent with
     * action 1 comes back to this fragment's own subscriber, which redraws the view.
     */
    private void changeRemark(final String remark) {
        if (TextUtils.isEmpty(remark)) {
            return;
        }
        if (lockKeyBean != null) {
            DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
            LockApiUnit.getInstance().saveLockKeyDetails(lockKeyBean.thingId, remark, lockKeyBean.userId,
                    lockKeyBean.avatar, null, lockKeyBean.keyId, new CommonApiListener<Object>() {
                        @Override
                        public void onSuccess(Object bean) {
                            DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                            ToastUtil.showToastRes(R.string.change_success);
                            lockKeyBean.name = remark;
                            LockKeyEvent event = new LockKeyEvent(1, lockKeyBean);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                            ToastUtil.showToast(errorMsg);
                        }
                    });
        }
    }

    /**
     * 检查拍照权限
     */
    private void checkCameraPermission() {
        // If the camera permission is already granted, the camera opens at once. Otherwise the
        // permission is requested, and the camera opens from onRequestPermissionsResult once it is
        // granted. Both branches make the same request.
        if (ContextCompat.checkSelfPermission(fragmentManager, PERMISSION_CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //如果 没有获得权限，申请权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentManager, PERMISSION_CAMERA)) {
                requestPermissions(new String[]{PERMISSION_CAMERA}, PERMISSION_CAMERA_REQUEST_CODE);
            } else {
                requestPermissions(new String[]{PERMISSION_CAMERA}, PERMISSION_CAMERA_REQUEST_CODE);
            }
        } else {
            startCamera();
        }
    }

    /**
     * The camera app writes the full image to IMAGE_CAPTURE_PATH through a FileProvider content
     * URI whose authority is the package name plus ".fileprovider". That authority must match a
     * provider declared for the app, or getUriForFile throws IllegalArgumentException.
     */
    private void startCamera() {
        File file = new File(IMAGE_CAPTURE_PATH);
        Uri contentUri = FileProvider.getUriForFile(MainApplication.getInstance(),
                MainApplication.getInstance().getPackageName() + ".fileprovider",
                file);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        startActivityForResult(intent, PORTRAIT_IMAGE_TAKE);
    }

    private void startAlbum() {
        // The picked image's Uri comes back in data.getData() and is handled in onActivityResult
        // under PORTRAIT_IMAGE_ALBUM.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PORTRAIT_IMAGE_ALBUM);
    }

    /**
     * 裁剪头像
     */
    public void startPhotoZoom(Uri uri) {
        // A 16:16 ratio is a square crop, and the result is written to IMAGE_CROP_PATH. Passing
        // this fragment to start routes the result to onActivityResult with UCrop.REQUEST_CROP.
        UCrop.of(uri, Uri.fromFile(new File(IMAGE_CROP_PATH)))
                .withAspectRatio(16, 16)
                .start(fragmentManager, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_CAMERA_REQUEST_CODE) {
            // An interrupted permission request can return an empty array, which counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户允许使用权限 执行相应的操作，如打开拍照等
                startCamera();
            } else {
                //用户不允许使用权限
                ToastUtil.showToastRes(R.string.Toast_Permission_Denied);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK, so a cancelled or failed photo, pick or crop stops here
        // without touching the avatar.
        if (resultCode != -1) {
            return;
        }
        if (requestCode == PORTRAIT_IMAGE_TAKE) {
            // The photo is read back from the fixed capture file named in EXTRA_OUTPUT rather than
            // from data.
            File file = new File(IMAGE_CAPTURE_PATH);
            Uri imageUri = Uri.fromFile(file);
            startPhotoZoom(imageUri);
        } else if (requestCode == PORTRAIT_IMAGE_ALBUM && data != null) {
            startPhotoZoom(data.getData());
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // The cropped image always lands at IMAGE_CROP_PATH, so that path is used directly
            // instead of UCrop's output Uri.
            changeAvatar(IMAGE_CROP_PATH);
        }
    }

    /**
     * 更新用户头像
     */
    private void changeAvatar(String path) {
        // Compresses the crop and uploads it, then changeAvatarUrl saves the returned URL on the
        // key. The GET_DATA dialog opened here stays up across both requests and is closed by
        // whichever step fails or by the final successful save.
        String newPath = ImageHelper.compressAvatar(path);
        //上传头像
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        LockApiUnit.getInstance().uploadAvatar(newPath, new CommonApiListener<AvatarUrlBean>() {
            @Override
            public void onSuccess(AvatarUrlBean bean) {
                changeAvatarUrl(bean.avatarUrl);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(errorMsg);
            }
        });
    }

    /**
     * Mirrors changeRemark: it resends the current name with the new URL. On success it sets the
     * local avatar and posts action 1, so this fragment redraws it.
     */
    private void changeAvatarUrl(final String url) {
        LockApiUnit.getInstance().saveLockKeyDetails(lockKeyBean.thingId, lockKeyBean.name,
                lockKeyBean.userId, url, null, lockKeyBean.keyId,
                new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        ToastUtil.showToastRes(R.string.change_success);
                        lockKeyBean.avatar = url;
                        LockKeyEvent event = new LockKeyEvent(1, lockKeyBean);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        ToastUtil.showToast(errorMsg);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockKeyEvent event) {
        // Accepts actions 0 and 1 and matches the same key by keyType plus keyId. Only avatar and
        // name are copied, so the other fields keep their loaded values. For example, this
        // fragment's own post after a remark save carries the same bean, so it matches and
        // updateView shows the new name.
        if (event.action == 0 || event.action == 1) {
            if (event.lockKeyBean != null && lockKeyBean != null) {
                if (lockKeyBean.keyType == event.lockKeyBean.keyType
                        && TextUtils.equals(lockKeyBean.keyId, event.lockKeyBean.keyId)) {
                    lockKeyBean.avatar = event.lockKeyBean.avatar;
                    lockKeyBean.name = event.lockKeyBean.name;
                    updateView();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeyDeletedEvent event) {
        // State 0 starts the server removal only when the event's thingId equals deviceId. The
        // removal uses this page's own userId, not the event's bean. On success it posts
        // LockKeyEvent action 3 and pops the page; any non-zero state only closes the loading
        // dialog and shows a failure toast.
        if (event.state == 0) {
            if (event.lockKeyBean != null && lockKeyBean != null) {
                if (TextUtils.equals(deviceId, event.thingId)) {
                    // 调用删除接口，成功删除后发送事件并关闭当前页
                    LockApiUnit.getInstance().removeLockKey(deviceId, lockKeyBean.userId, new CommonApiListener<Object>() {
                        @Override
                        public void onSuccess(Object bean) {
                            DialogUtil.dismissDialog(fragmentManager, DELETE_DATA);
                            LockKeyEvent event = new LockKeyEvent(3, lockKeyBean);
                            EventBus.getDefault().post(event);
                            ToastUtil.showToast("删除成功");
                            popFragment();
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            DialogUtil.dismissDialog(fragmentManager, DELETE_DATA);
                            ToastUtil.showToast(errorMsg);
                        }
                    });
                }
            }
        } else {
            DialogUtil.dismissDialog(fragmentManager, DELETE_DATA);
            ToastUtil.showToast("删除失败，请稍后尝试");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_key_remark;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}
