/*
 * Builds a new lock key user from a name, a six-character password, a validity window and an
 * optional avatar, then asks the lock to add it and, once the lock confirms, saves the user's
 * details to the server. One shared lockKeyBean is created in initData and filled in as the user
 * works: the name watcher, the two time pickers and the avatar upload each write into it. The
 * avatar goes from the picture dialog to the camera (after a permission check) or the album, then
 * to UCrop, then to compression and upload, and the returned URL is stored in the bean. Tapping
 * confirm checks the input and publishes an add-user command. The KeyAddedEvent reply supplies the
 * keyId that saveLockKeyDetails needs.
 */
package com.elralio.smarthome.ui.device.lock.manage;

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
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加锁钥匙用户
 */
public class DTLockKeyAddUserFragment extends BaseStackFragment {
    /**
     * Tag shared by every loading dialog in this fragment, so each dismissDialog call closes the
     * dialog shown just before its request.
     */
    private static final String GET_DATA = "get_data";
    /**
     * Equal in value to PORTRAIT_IMAGE_TAKE, but the two never clash: this code only arrives in
     * onRequestPermissionsResult, while the image codes only arrive in onActivityResult.
     */
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 0x01;
    private static final String PERMISSION_CAMERA = android.Manifest.permission.CAMERA;
    private static final int PORTRAIT_IMAGE_TAKE = 0x01;
    private static final int PORTRAIT_IMAGE_ALBUM = 0x02;
    /**
     * Fixed temp files: the camera writes its full image to the capture path and UCrop writes to
     * the crop path, so each new capture or crop overwrites the previous one.
     */
    private static final String IMAGE_CAPTURE_PATH = StoragePaths.getTempDir() + "/avatarCache.jpg";
    private static final String IMAGE_CROP_PATH = StoragePaths.getTempDir() + "/tempCrop.jpg";

    private TitleView titleView;
    private ImageView iv_avatar;
    private EditText et_name;
    private EditText et_password;
    private View item_edit_avatar;
    private View item_start_time;
    private View item_end_time;
    private View btn_delete;
    private TextView tv_start_time;
    private TextView tv_end_time;

    /**
     * Draft of the user being added; it is non-null from initData onward, and its startTime and
     * endTime are seconds, with 0 meaning not set.
     */
    private LockKeyBean lockKeyBean;
    private String token;
    private String deviceId;
    private ChoosePictureDialog choosePictureDialog;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dtlock_key_add_user;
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
        //头像
        iv_avatar = rootView.findViewById(R.id.iv_avatar);
        et_name = rootView.findViewById(R.id.et_name);
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the bean's name in step with every keystroke, before trimming; addUser
                // later overwrites it with the trimmed text.
                lockKeyBean.name = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //密码
        et_password = rootView.findViewById(R.id.et_password);

        item_edit_avatar = rootView.findViewById(R.id.item_edit_avatar);
        item_edit_avatar.setOnClickListener(this);

        item_start_time = rootView.findViewById(R.id.item_start_time);
        item_start_time.setOnClickListener(this);
        item_end_time = rootView.findViewById(R.id.item_end_time);
        item_end_time.setOnClickListener(this);
        btn_delete = rootView.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        //添加用户时不需要删除按钮
        btn_delete.setVisibility(View.GONE);
        tv_start_time = rootView.findViewById(R.id.tv_start_time);
        tv_end_time = rootView.findViewById(R.id.tv_end_time);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // deviceId is used three ways: as the bean's thingId, as the target of the add command,
        // and to match the incoming KeyAddedEvent to this device.
        this.deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        this.token = fragmentManager.getIntent().getStringExtra("token");
        this.lockKeyBean = new LockKeyBean();
        this.lockKeyBean.thingId = deviceId;
        // Every user added through this screen gets key role 4.
        this.lockKeyBean.keyRole = 4;
        updateView();
    }

    /**
     * Redraws the views from the bean. Stored seconds are turned back into milliseconds for
     * formatting, e.g. 1000 s becomes 1000000 ms. A zero time shows a blank field.
     */
    private void updateView() {
        if (lockKeyBean == null) return;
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


    @Override
    public void onClickView(View v) {
        // The picture dialog is built once, on the first tap, and then reused; the isShowing check
        // stops a second tap from showing it again.
        if (v == item_edit_avatar) {
            if (lockKeyBean == null)
                return;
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
            if (!choosePictureDialog.isShowing())
                choosePictureDialog.show();
        } else if (v == item_start_time) {
            ValidityTimePickerDialog dialog = new ValidityTimePickerDialog(fragmentManager);
            dialog.setOnTimePickListener(new ValidityTimePickerDialog.OnTimePickListener() {
                @Override
                public void onTimePick(long ms) {
                    // Integer division drops the sub-second part, e.g. 1500 ms becomes 1 s. When
                    // an end time is set, the start must be strictly earlier. A rejected pick
                    // shows a toast and keeps the previous value.
                    long sec = ms / 1000;
                    if (lockKeyBean.endTime != 0 && sec >= lockKeyBean.endTime) {
                        ToastUtil.showToast("开始时间必须早于失效时间");
                        return;
                    }
                    lockKeyBean.startTime = sec;
                    setValidityTimeDateText(ms, tv_start_time);
                }
            });
            dialog.show();
        } else if (v == item_end_time) {
            ValidityTimePickerDialog dialog = new ValidityTimePickerDialog(fragmentManager);
            dialog.setOnTimePickListener(new ValidityTimePickerDialog.OnTimePickListener() {
                @Override
                public void onTimePick(long ms) {
                    long sec = ms / 1000;
                    // The mirror rule of the start picker: when a start time is set, the end must
                    // be strictly later, so equal times are rejected.
                    if (lockKeyBean.startTime != 0 && sec <= lockKeyBean.startTime) {
                        ToastUtil.showToast("失效时间必须晚于开始时间");
                        return;
                    }
                    lockKeyBean.endTime = sec;
                    setValidityTimeDateText(ms, tv_end_time);
                }
            });
            dialog.show();
        }
    }

    /**
     * Formats as year/MM/dd HH:mm in the device's default time zone. Calendar.MONTH is zero-based,
     * hence the +1: January reads 0 and is shown as 01.
     */
    private void setValidityTimeDateText(long ms, TextView textView) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String date = year + "/" + getDoubleDigitString(month) + "/" + getDoubleDigitString(day)
                + " " + getDoubleDigitString(hour) + ":" + getDoubleDigitString(minute);
        textView.setText(date);
    }
    /**
     * Adds a leading zero to single-digit values, e.g. 7 becomes "07" and 12 stays "12".
     */
    private String getDoubleDigitString(int value) {
        return (value > 9 ? "" : "0") + value;
    }


    // 添加用户
    private void addUser() {
        // Checks run in a fixed order: name, then password presence, then password length, then
        // start time, then end time. The first failure shows a toast and stops. Only the length of
        // the trimmed password is checked, so "12345" fails and "123456" passes.
        String name = et_name.getText().toString().trim();
        String password = et_password.getText().toString().trim();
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
        // Stores the trimmed name before the bean is serialized into the command. The outcome
        // arrives later as a KeyAddedEvent, not as a return value.
        lockKeyBean.name = name;
        //发送添加用户的命令
        PublishHelper.publishRequest(LockCmdHelper.createAddUserCmd(deviceId, lockKeyBean, token, password));
    }


    // 调用相机拍照

    private void checkCameraPermission() {
        // Without camera permission a request is made, and onRequestPermissionsResult starts the
        // camera once it is granted; with permission the camera opens at once.
        if (ContextCompat.checkSelfPermission(fragmentManager, PERMISSION_CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentManager, PERMISSION_CAMERA)) {
                requestPermissions(new String[]{PERMISSION_CAMERA}, PERMISSION_CAMERA_REQUEST_CODE);
            } else {
                requestPermissions(new String[]{PERMISSION_CAMERA}, PERMISSION_CAMERA_REQUEST_CODE);
            }
        } else {
            startCamera();
        }
    }

    private void startCamera() {
        // The authority is built as the package name plus ".fileprovider". The camera writes
        // straight to IMAGE_CAPTURE_PATH through EXTRA_OUTPUT, so its result intent carries no
        // data that this code needs.
        File imageFile = new File(IMAGE_CAPTURE_PATH);
        Uri imageUri = FileProvider.getUriForFile(MainApplication.getInstance(), MainApplication.getInstance().getPackageName() + ".fileprovider", imageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, PORTRAIT_IMAGE_TAKE);
    }

    private void startAlbum() {
        // The album app returns the chosen image's Uri in the result intent's data, which
        // onActivityResult passes to the cropper.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PORTRAIT_IMAGE_ALBUM);
    }


    /**
     * A 16:16 ratio is a square crop. The cropped file goes to IMAGE_CROP_PATH, and the result
     * comes back to onActivityResult under UCrop.REQUEST_CROP.
     */
    public void startPhotoZoom(Uri inputFileUri) {
        UCrop.of(inputFileUri, Uri.fromFile(new File(IMAGE_CROP_PATH)))
                .withAspectRatio(16, 16)
                .start(fragmentManager, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_CAMERA_REQUEST_CODE) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before the first entry is read.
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
        // Any result that is not RESULT_OK, such as a cancelled camera, album or crop, is ignored.
        // A camera result is read from its fixed file, while an album result needs the returned
        // intent's Uri.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PORTRAIT_IMAGE_TAKE) {
                startPhotoZoom(Uri.fromFile(new File(IMAGE_CAPTURE_PATH)));
            } else if (requestCode == PORTRAIT_IMAGE_ALBUM && data != null) {
                startPhotoZoom(data.getData());
            }else if(requestCode == UCrop.REQUEST_CROP){
                changeAvatar(IMAGE_CROP_PATH);
            }
        }
    }

    private void changeAvatar(String avatarPath) {
        // Compresses the cropped file first and uploads the compressed copy. The loading dialog is
        // dismissed on both success and failure, and a failure shows the server's message.
        String compressedPath = ImageHelper.compressAvatar(avatarPath);
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        LockApiUnit.getInstance().uploadAvatar(compressedPath, new CommonApiListener<AvatarUrlBean>() {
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

    // 添加用户没有keyId，不能直接调到接口修改头像
    private void changeAvatarUrl(final String avatarUrl) {
        // The URL is stored only in the bean; it reaches the server later through
        // saveLockKeyDetails, once the lock has assigned a keyId.
        lockKeyBean.avatar = avatarUrl;
        updateView();
    }

    /**
     * -----------------------------------------事件响应-----------------------------------------
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeyAddedEvent event) {
        // State 0 is the success case. The event is handled only when it carries a bean and its
        // thingId matches this device. The lock-assigned keyId is copied in, a LockKeyEvent with
        // code 2 is posted for other subscribers, and then the name and avatar are saved under
        // that keyId. The screen closes only after the save succeeds; a failed save shows a toast
        // and leaves the screen open.
        if (event.state == 0) {
            if (event.lockKeyBean != null && lockKeyBean != null && TextUtils.equals(deviceId, event.thingId)) {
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
