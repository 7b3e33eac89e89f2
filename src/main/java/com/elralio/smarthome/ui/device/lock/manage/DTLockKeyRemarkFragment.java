/*
 * Shows one lock key's avatar and remark, and for role-4 keys its validity window, and lets the
 * user change the avatar or remark or ask for the key's deletion. The key arrives as a serialized
 * LockKeyBean argument, while deviceId and token come from the host activity's intent. An avatar
 * change runs as a chain: the picker dialog, then the camera (after a permission check) or the
 * gallery, then a square UCrop to a fixed temp file, compression, upload, and finally a save of
 * the returned URL together with the key's other details. Each successful save updates the held
 * bean and posts a LockKeyEvent with action 1, while the two event handlers refresh matching keys
 * and close the page when a matching deletion succeeds.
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
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.util.StoragePaths;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.ChoosePictureDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.support.view.dialog.EditDialog;
import com.elralio.smarthome.ui.device.lock.LockCmdHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DTLockKeyRemarkFragment extends BaseStackFragment {
    /**
     * Tag for the loading dialog, so that each save path dismisses the same dialog it showed.
     */
    private static final String GET_DATA = "get_data";
    private static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    /**
     * The same value is used by PORTRAIT_IMAGE_TAKE, but permission results and activity results
     * arrive through separate callbacks, so the two do not collide.
     */
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 1;
    /**
     * The camera writes the full photo to this fixed path through EXTRA_OUTPUT, and
     * onActivityResult reads the same path back instead of reading the result intent.
     */
    private static final String IMAGE_CAPTURE_PATH = StoragePaths.getTempDir() + "/avatarCache.jpg";
    /**
     * UCrop writes its output here and changeAvatar reads this same path, so each crop overwrites
     * the previous one.
     */
    private static final String IMAGE_CROP_PATH = StoragePaths.getTempDir() + "/tempCrop.jpg";
    private static final int PORTRAIT_IMAGE_TAKE = 1;
    private static final int PORTRAIT_IMAGE_ALBUM = 2;

    private TitleView titleView;
    private ImageView iv_avatar;
    private TextView tv_remark;
    private View item_edit_avatar;
    private View item_edit_remark;
    private View layout_validity;
    private View item_start_time;
    private View item_end_time;
    private View btn_delete;
    private TextView tv_start_time;
    private TextView tv_end_time;

    private String deviceId;
    private String token;
    /**
     * Changed in place after successful saves and by incoming events, and is the only source
     * updateView reads from.
     */
    private LockKeyBean lockKeyBean;

    /**
     * Created on the first avatar tap and reused after that.
     */
    private ChoosePictureDialog choosePictureDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_key_remark;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.remark_manage)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragment();
            }
        });
        iv_avatar = (ImageView) rootView.findViewById(R.id.iv_avatar);
        tv_remark = (TextView) rootView.findViewById(R.id.tv_remark);
        item_edit_avatar = rootView.findViewById(R.id.item_edit_avatar);
        item_edit_avatar.setOnClickListener(this);
        item_edit_remark = rootView.findViewById(R.id.item_edit_remark);
        item_edit_remark.setOnClickListener(this);
        layout_validity = rootView.findViewById(R.id.layout_validity);
        item_start_time = rootView.findViewById(R.id.item_start_time);
        item_end_time = rootView.findViewById(R.id.item_end_time);
        btn_delete = rootView.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        tv_start_time = (TextView) rootView.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) rootView.findViewById(R.id.tv_end_time);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // fragmentManager is used as the host activity here: its intent carries the device id and
        // token that the delete command needs.
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        token = fragmentManager.getIntent().getStringExtra("token");
        // getArguments() must be non-null. A missing "lockKey" leaves the bean null, which
        // updateView and the avatar and remark handlers tolerate.
        lockKeyBean = (LockKeyBean) (getArguments().getSerializable("lockKey"));
        updateView();
    }

    private void updateView() {
        if (lockKeyBean != null) {
            GlideUtil.loadLockKeyAvatar(fragmentManager, lockKeyBean.avatar, iv_avatar);
            tv_remark.setText(lockKeyBean.name);
            // Only role 4 keys show the validity section, and all other roles hide it.
            if (lockKeyBean.keyRole == 4) {
                layout_validity.setVisibility(View.VISIBLE);
                // A time of 0 means unset and is shown as an empty field.
                if (lockKeyBean.startTime != 0) {
                    // Stored times are in seconds, and Calendar needs milliseconds, hence the
                    // factor of 1000.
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
            // Stops a second tap from showing the dialog again while it is already open.
            if (!choosePictureDialog.isShowing()) {
                choosePictureDialog.show();
            }
        } else if (v == item_edit_remark) {
            EditDialog editDialog = DialogUtil.getEditDialog(fragmentManager, getString(R.string.edit_remark), tv_remark.getText().toString(),
                    getString(R.string.input_remark), new EditDialog.OnEditConfirmListener() {
                        @Override
                        public void onConfirm(String content) {
                            changeRemark(content);
                        }
                    });
            // The dialog is prefilled with the remark currently shown and accepts at most 6
            // characters.
            editDialog.setMaxLength(6).show();
        } else if (v == btn_delete) {
            // Only the request is published here, and its outcome comes back later as a
            // KeyDeletedEvent handled below.
            String delCmd = LockCmdHelper.createDeleteUserCmd(deviceId, lockKeyBean, token);
            PublishHelper.publishRequest(delCmd);
        }
    }


    /**
     * Formats the time as year/MM/dd HH:mm in the device's default time zone. Calendar months
     * start at 0, hence the +1, and hour 9 with minute 5 becomes "09:05".
     */
    private void setValidityTimeDateText(long mills, TextView textView) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mills);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        textView.setText(year + "/"
                + getDoubleDigitString(month) + "/"
                + getDoubleDigitString(day) + " "
                + getDoubleDigitString(hour) + ":"
                + getDoubleDigitString(minute));
    }

    /**
     * Pads single digits with a leading zero: 7 gives "07", while 12 stays "12".
     */
    private String getDoubleDigitString(int i) {
        return (i > 9 ? "" : "0") + i;
    }

    /**
     * An empty remark is ignored without a message. The save sends the new name together with the
     * key's current userId, avatar and keyId.
     */
    private void changeRemark(final String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (lockKeyBean != null) {
            DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
            LockApiUnit.getInstance().saveLockKeyDetails(lockKeyBean.thingId, content, lockKeyBean.userId, lockKeyBean.avatar, null, lockKeyBean.keyId, new CommonApiListener() {
                @Override
                public void onSuccess(Object bean) {
                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                    ToastUtil.showToastRes(R.string.change_success);
                    // The name changes only after the server accepts it, so on failure the screen
                    // keeps the old remark.
                    lockKeyBean.name = content;
                    EventBus.getDefault().post(new LockKeyEvent(1, lockKeyBean));
                }

                @Override
                public void onFail(int code, String msg) {
                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                    ToastUtil.showToast(msg);
                }
            });
        }
    }


    /**
     * Both rationale branches send the same request, so the result always lands in
     * onRequestPermissionsResult, which starts the camera if permission is granted.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(fragmentManager, PERMISSION_CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentManager, PERMISSION_CAMERA)) {
                // TODO: 第二次申请
                requestPermissions(new String[]{PERMISSION_CAMERA}, PERMISSION_CAMERA_REQUEST_CODE);
            } else {
                // TODO: 第一次申请 ，弹窗显示权限用途，二次确认
                requestPermissions(new String[]{PERMISSION_CAMERA}, PERMISSION_CAMERA_REQUEST_CODE);
            }
        } else {
            startCamera();
        }
    }

    /**
     * 调用相机拍照
     */
    private void startCamera() {
        // The file need not exist yet, because the camera app creates or overwrites it.
        File file = new File(IMAGE_CAPTURE_PATH);
        //安卓 7.0 适配
        Uri fileUri = FileProvider.getUriForFile(MainApplication.getInstance(), MainApplication.getInstance().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, PORTRAIT_IMAGE_TAKE);
    }

    /**
     * 相册选择照片
     */
    private void startAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PORTRAIT_IMAGE_ALBUM);
    }

    /**
     * 剪裁
     * 相机或相册照片选取之后的照片剪裁
     */
    public void startPhotoZoom(Uri uri) {
        Uri outUri = Uri.fromFile(new File(IMAGE_CROP_PATH));
        // A 16:16 ratio is a square crop. Passing this fragment routes the result back here under
        // UCrop.REQUEST_CROP.
        UCrop.of(uri, outUri).withAspectRatio(16, 16).start(fragmentManager, this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_CAMERA_REQUEST_CODE) {
            // An empty grantResults array, which happens when the request is interrupted, is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                ToastUtil.showToastRes(R.string.Toast_Permission_Denied);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop step stops the avatar chain without a message.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PORTRAIT_IMAGE_TAKE) {//拍照
                startPhotoZoom(Uri.fromFile(new File(IMAGE_CAPTURE_PATH)));
            } else if (requestCode == PORTRAIT_IMAGE_ALBUM) {// 从相册中选取
                // A gallery result with no intent is ignored.
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // The crop result is read from the fixed output path rather than from the returned
                // intent.
                final String path = IMAGE_CROP_PATH;
                changeAvatar(path);
            }
        }
    }

    /**
     * The loading dialog opened here spans two requests, and it is closed in the upload failure
     * branch or in either callback of changeAvatarUrl.
     */
    private void changeAvatar(String path) {
        String compressPath = ImageHelper.compressAvatar(path);
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        LockApiUnit.getInstance().uploadAvatar(compressPath, new CommonApiListener<AvatarUrlBean>() {
            @Override
            public void onSuccess(AvatarUrlBean bean) {
                // The dialog is deliberately left open, because the second request dismisses it.
                changeAvatarUrl(bean.avatarUrl);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    private void changeAvatarUrl(final String url) {
        // lockKeyBean is not null-checked here, but this code is only reached through the avatar
        // flow, which returns early when the bean is null.
        LockApiUnit.getInstance().saveLockKeyDetails(lockKeyBean.thingId, lockKeyBean.name, lockKeyBean.userId, url,
                null, lockKeyBean.keyId, new CommonApiListener() {
                    @Override
                    public void onSuccess(Object bean) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        ToastUtil.showToastRes(R.string.change_success);
                        lockKeyBean.avatar = url;
                        EventBus.getDefault().post(new LockKeyEvent(1, lockKeyBean));
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        ToastUtil.showToast(msg);
                    }
                });
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockKeyEvent msg) {
        // Handles only actions 0 and 1, so the action-3 event posted on deletion is ignored here.
        if ((msg.action == 0 || msg.action == 1) && msg.lockKeyBean != null) {
            if (lockKeyBean == null) {
                return;
            }
            // Keys match by keyType and keyId, and the device id is not compared. The fragment's
            // own action-1 posts also match, which is what refreshes the screen after a save.
            if (lockKeyBean.keyType != msg.lockKeyBean.keyType || !TextUtils.equals(lockKeyBean.keyId, msg.lockKeyBean.keyId)) {
                return;
            }
            // Only the avatar and name are copied, so the validity times stay as they were loaded.
            lockKeyBean.avatar = msg.lockKeyBean.avatar;
            lockKeyBean.name = msg.lockKeyBean.name;
            updateView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeyDeletedEvent msg) {
        // State 0 counts as success only for the matching device and key. Any other state shows
        // the failure message, whichever key it concerns.
        if (msg.state == 0) {
            if (msg.lockKeyBean != null && lockKeyBean != null) {
                if (TextUtils.equals(deviceId, msg.thingId) && lockKeyBean.keyType == msg.lockKeyBean.keyType && TextUtils.equals(lockKeyBean.keyId, msg.lockKeyBean.keyId)) {
                    // Posts action 3 with the deleted key before closing the page.
                    EventBus.getDefault().post(new LockKeyEvent(3, lockKeyBean));
                    ToastUtil.showToast("删除成功");
                    popFragment();
                }
            }
        } else {
            ToastUtil.showToast("删除失败，请稍后尝试");
        }
    }
}
