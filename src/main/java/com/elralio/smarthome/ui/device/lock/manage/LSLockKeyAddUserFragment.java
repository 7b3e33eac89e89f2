/*
 * Form for creating a time-limited lock user with a random six-digit password. initData builds a
 * fresh LockKeyBean for the device from the activity intent, starting now, and renders it; the
 * name field, time pickers, avatar flow and password button then update that bean. Confirming runs
 * addUser, which validates the form and publishes an add-user command. When a KeyAddedEvent with
 * state 0 for this device arrives, the new keyId is copied in, a LockKeyEvent with action 2 is
 * posted, and the name and avatar are saved to the server before the page closes. The avatar goes
 * from camera or album to a square UCrop crop, then is compressed and uploaded.
 */
package com.elralio.smarthome.ui.device.lock.manage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.elralio.smarthome.support.event.lock.KeyAddedEvent;
import com.elralio.smarthome.support.event.lock.LockKeyEvent;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.support.image.ImageHelper;
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.util.StoragePaths;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.ChoosePictureDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.device.lock.LockCmdHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加用户页面
 */
public class LSLockKeyAddUserFragment extends BaseStackFragment {
    private static final String GET_DATA = "get_data";

    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 1;
    private static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;

    /**
     * The camera intent and UCrop are always given these same two files as output.
     */
    private static final String IMAGE_CAPTURE_PATH = StoragePaths.getTempDir() + "/avatarCache.jpg";
    private static final String IMAGE_CROP_PATH = StoragePaths.getTempDir() + "/tempCrop.jpg";
    /**
     * Request codes for startActivityForResult. onActivityResult uses them to tell a camera result
     * from an album result, while the crop result arrives under UCrop.REQUEST_CROP.
     */
    private static final int PORTRAIT_IMAGE_TAKE = 1;
    private static final int PORTRAIT_IMAGE_ALBUM = 2;

    private TitleView titleView;

    private ImageView iv_avatar;
    private EditText et_name;
    private TextView tv_password;
    private TextView btn_another;
    private View item_edit_avatar;
    private View item_start_time;
    private TextView tv_start_time;
    private View item_end_time;
    private TextView tv_end_time;
    private View btn_delete;

    private ChoosePictureDialog choosePictureDialog;

    private String deviceId;
    /**
     * The single bean the form edits, created in initData. Its startTime and endTime are held in
     * seconds, not milliseconds.
     */
    private LockKeyBean lockKeyBean;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lslock_key_add_user;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title("添加用户")
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popFragment();
                    }
                })
                .right(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addUser();
                    }
                });

        iv_avatar = rootView.findViewById(R.id.iv_avatar);

        et_name = rootView.findViewById(R.id.et_name);
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the bean's name in step with each edit. This needs lockKeyBean to exist,
                // which is why initData creates it before updateView calls et_name.setText, since
                // that call fires this watcher.
                lockKeyBean.name = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_password = rootView.findViewById(R.id.tv_password);
        btn_another = rootView.findViewById(R.id.btn_another);
        btn_another.setOnClickListener(this);

        item_edit_avatar = rootView.findViewById(R.id.item_edit_avatar);
        item_edit_avatar.setOnClickListener(this);

        item_start_time = rootView.findViewById(R.id.item_start_time);
        item_end_time = rootView.findViewById(R.id.item_end_time);
        item_end_time.setOnClickListener(this);
        btn_delete = rootView.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        btn_delete.setVisibility(View.GONE);

        tv_start_time = rootView.findViewById(R.id.tv_start_time);
        tv_end_time = rootView.findViewById(R.id.tv_end_time);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        // New bean with thingId set to the device, keyRole 4 and startTime now in seconds; integer
        // division turns 5500 ms into 5. endTime is not set here, and addUser refuses a zero
        // endTime.
        lockKeyBean = new LockKeyBean();
        lockKeyBean.thingId = deviceId;
        lockKeyBean.keyRole = 4;
        lockKeyBean.startTime = System.currentTimeMillis() / 1000;

        createRandomPassword();
        updateView();
    }

    /**
     * Redraws the avatar, name and both times from the bean. A time of 0 shows as empty text, and
     * stored seconds are multiplied by 1000 because setValidityTimeDateText takes milliseconds.
     */
    private void updateView() {
        if (lockKeyBean != null) {
            GlideUtil.loadLockKeyAvatar(fragmentManager, lockKeyBean.avatar, iv_avatar);
            et_name.setText(lockKeyBean.name);
            if (lockKeyBean.startTime != 0) {
                setValidityTimeDateText(lockKeyBean.startTime * 1000, tv_start_time);
            } else {
                tv_start_time.setText("");
            }
            if (lockKeyBean.endTime != 0) {
                setValidityTimeDateText(lockKeyBean.endTime * 1000, tv_end_time);
            } else {
                tv_end_time.setText("");
            }
        }
    }

    /**
     * Dispatches on the clicked view. The picture chooser is built on first use and reused
     * afterwards, btn_another draws a new password, and each time row opens a new picker dialog.
     */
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
            if (!choosePictureDialog.isShowing()) {
                choosePictureDialog.show();
            }
        } else if (v == btn_another) {
            createRandomPassword();
        } else if (v == item_start_time) {
            ValidityTimePickerDialog dialog = new ValidityTimePickerDialog(fragmentManager);
            dialog.setOnTimePickListener(new ValidityTimePickerDialog.OnTimePickListener() {
                @Override
                public void onTimePick(long timestamp) {
                    // The picker returns milliseconds, and the bean stores seconds. A start at or
                    // after an already set end is refused with a toast and nothing is stored, so
                    // start stays before end whenever both are set.
                    long second = timestamp / 1000;
                    if (lockKeyBean.endTime != 0 && second >= lockKeyBean.endTime) {
                        ToastUtil.showToast("开始时间必须早于失效时间");
                        return;
                    }
                    lockKeyBean.startTime = second;
                    setValidityTimeDateText(timestamp, tv_start_time);
                }
            });
            dialog.show();
        } else if (v == item_end_time) {
            ValidityTimePickerDialog dialog = new ValidityTimePickerDialog(fragmentManager);
            dialog.setOnTimePickListener(new ValidityTimePickerDialog.OnTimePickListener() {
                @Override
                public void onTimePick(long timestamp) {
                    // Mirror of the start check, and it also refuses equal times because it uses
                    // <=: with start 100 s, a picked end of 100 s is rejected.
                    long second = timestamp / 1000;
                    if (lockKeyBean.startTime != 0 &&  second <= lockKeyBean.startTime) {
                        ToastUtil.showToast("失效时间必须晚于开始时间");
                        return;
                    }
                    lockKeyBean.endTime = second;
                    setValidityTimeDateText(timestamp, tv_end_time);
                }
            });
            dialog.show();
        }
    }

    /**
     * Formats a millisecond timestamp in the default time zone as year/MM/dd HH:mm. Calendar.MONTH
     * counts from 0, hence the +1.
     */
    private void setValidityTimeDateText(long timestamp, TextView textView) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        StringBuilder timeStr = new StringBuilder();
        timeStr.append(year);
        timeStr.append("/");
        timeStr.append(getDoubleDigitString(month));
        timeStr.append("/");
        timeStr.append(getDoubleDigitString(day));
        timeStr.append(" ");
        timeStr.append(getDoubleDigitString(hour));
        timeStr.append(":");
        timeStr.append(getDoubleDigitString(minute));

        textView.setText(timeStr.toString());
    }

    /**
     * Zero-pads values 0 to 9 to two digits: 7 gives "07", while 12 stays "12".
     */
    private String getDoubleDigitString(int number) {
        return (number > 9 ? "" : "0") + number;
    }

    /**
     * Six digits, each drawn independently from SecureRandom in 0..9, so leading zeros are kept,
     * e.g. "042917". The password lives only in tv_password until addUser reads it back.
     */
    private void createRandomPassword() {
        Random random = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            stringBuilder.append(random.nextInt(10));
        }
        tv_password.setText(stringBuilder);
    }

    /**
     * Checks in order a non-empty trimmed name, a non-empty password of exactly six characters,
     * then both times; the first failure toasts and stops. On success it only publishes the
     * add-user command and the page stays open. Apart from the back button, the page closes only
     * from onEvent(KeyAddedEvent) after a successful save.
     */
    private void addUser() {
        String name = et_name.getText().toString().trim();
        String password = tv_password.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast("请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast("请输入密码");
            return;
        }
        if (password.length() != 6) {
            ToastUtil.showToast("密码必须为六位数");
            return;
        }
        if (lockKeyBean.startTime == 0) {
            ToastUtil.showToast("请设置开始时间");
            return;
        }
        if (lockKeyBean.endTime == 0) {
            ToastUtil.showToast("请设置失效时间");
            return;
        }
        lockKeyBean.name = name;
        PublishHelper.publishRequest(LockCmdHelper.createAddUserCmd(deviceId, lockKeyBean, null, password));
    }

    /**
     * Starts the camera at once when CAMERA is granted. Otherwise it requests the permission, and
     * onRequestPermissionsResult starts the camera if it is granted.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(fragmentManager,
                PERMISSION_CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentManager,
                    PERMISSION_CAMERA)) {
                requestPermissions(new String[]{PERMISSION_CAMERA}, PERMISSION_CAMERA_REQUEST_CODE);
            } else {
                requestPermissions(new String[]{PERMISSION_CAMERA}, PERMISSION_CAMERA_REQUEST_CODE);
            }
        } else {
            startCamera();
        }
    }

    private void startCamera() {
        File file = new File(IMAGE_CAPTURE_PATH);
        // Shares the capture file through a FileProvider whose authority is the package name plus
        // ".fileprovider", so the camera app can write the photo to IMAGE_CAPTURE_PATH.
        Uri contentUri = FileProvider.getUriForFile(MainApplication.getInstance(), MainApplication.getInstance().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        startActivityForResult(intent, PORTRAIT_IMAGE_TAKE);
    }

    private void startAlbum() {
        /** 通过选择图片意图去相册打开 */
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PORTRAIT_IMAGE_ALBUM);
    }

    public void startPhotoZoom(Uri uri) {
        // The 16:16 ratio makes the crop square. UCrop writes the result to IMAGE_CROP_PATH and
        // reports back to this fragment's onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(uri, Uri.fromFile(new File(IMAGE_CROP_PATH)))
                .withAspectRatio(16, 16)
                .start(fragmentManager, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_CAMERA_REQUEST_CODE) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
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
        // Chains the avatar steps. A camera photo, read back from IMAGE_CAPTURE_PATH, or an album
        // Uri goes on to cropping, and a crop result goes on to upload. Cancelled results and
        // album results without data are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PORTRAIT_IMAGE_TAKE) {
                startPhotoZoom(Uri.fromFile(new File(IMAGE_CAPTURE_PATH)));
            } else if (requestCode == PORTRAIT_IMAGE_ALBUM && data != null) {
                startPhotoZoom(data.getData());
            } else if (requestCode == UCrop.REQUEST_CROP) {
                changeAvatar(IMAGE_CROP_PATH);
            }
        }
    }

    /**
     * Compresses the cropped image and uploads it. On success the returned URL is stored in the
     * bean through changeAvatarUrl; on failure the bean keeps its old avatar.
     */
    private void changeAvatar(String imagePath) {
        String compressedAvatarPath = ImageHelper.compressAvatar(imagePath);

        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        LockApiUnit.getInstance().uploadAvatar(compressedAvatarPath, new CommonApiListener<AvatarUrlBean>() {
            @Override
            public void onSuccess(AvatarUrlBean bean) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                changeAvatarUrl(bean.avatarUrl);
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    private void changeAvatarUrl(final String url) {
        lockKeyBean.avatar = url;
        updateView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeyAddedEvent event) {
        // State 0 is acted on only when the event carries a bean and its thingId equals this
        // deviceId. Any other state shows the failure toast, whichever device it came from.
        if (event.state == 0) {
            if (event.lockKeyBean != null && lockKeyBean != null && TextUtils.equals(deviceId, event.thingId)) {
                // Copies only keyId from the event, keeping the name, avatar and times entered
                // here. The action-2 LockKeyEvent makes DTLockKeysFragment append this bean before
                // the server save starts, so the list gains the key even if the save then fails.
                lockKeyBean.keyId = event.lockKeyBean.keyId;
                EventBus.getDefault().post(new LockKeyEvent(2, lockKeyBean));
                DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
                LockApiUnit.getInstance().saveLockKeyDetails(deviceId, lockKeyBean.name, null, lockKeyBean.avatar, null, lockKeyBean.keyId, new CommonApiListener() {
                    @Override
                    public void onSuccess(Object bean) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        ToastUtil.showToast("添加成功");
                        popFragment();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        ToastUtil.showToast(msg);
                    }
                });
            }
        } else {
            ToastUtil.showToast("添加失败，请稍后尝试");
        }
    }
}
