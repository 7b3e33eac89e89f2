/*
 * A form that adds a time-limited password key to a lock. The fields edit one LockKeyBean: typing
 * updates its name, the two pickers set its start and end times in seconds, and a picked photo is
 * cropped, compressed and uploaded to set its avatar URL. The right title button validates the
 * fields and publishes an add-user command for the lock. The result returns as a KeyAddedEvent. On
 * success that event posts a LockKeyEvent, action 2, with the bean, then saves the key details to
 * the server before closing the screen. A time-sync command is also published as soon as data is
 * initialised.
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

public class MMLockKeyAddUserFragment extends BaseStackFragment {

    /**
     * Tag for the loading dialog during avatar upload. It is separate from ADD_USER so each flow
     * closes only its own dialog.
     */
    private static final String GET_DATA = "get_data";
    private static final String ADD_USER = "add_user";

    /**
     * The key being built. It is created in initData, and every field edit and later step reads
     * and writes this one instance.
     */
    private LockKeyBean lockKeyBean;
    private String deviceId;
    private String token;
    private String keyId;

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

    private ChoosePictureDialog choosePictureDialog;
    private static final int PORTRAIT_IMAGE_TAKE = 1;
    private static final int PORTRAIT_IMAGE_ALBUM = 2;
    /**
     * Fixed file paths, overwritten on each capture or crop. The camera writes to the capture
     * path, and UCrop reads from it and writes to the crop path.
     */
    private static final String IMAGE_CAPTURE_PATH = StoragePaths.getTempDir() + "/avatarCache.jpg";
    private static final String IMAGE_CROP_PATH = StoragePaths.getTempDir() + "/tempCrop.jpg";

    private static final String PERMISSION_CAMERA = android.Manifest.permission.CAMERA;
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 1;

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
                // Keeps the bean's name in step with the field on every keystroke. addUser still
                // re-reads and trims the text before use.
                lockKeyBean.name = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_password = rootView.findViewById(R.id.et_password);
        item_edit_avatar = rootView.findViewById(R.id.item_edit_avatar);
        item_edit_avatar.setOnClickListener(this);
        item_start_time = rootView.findViewById(R.id.item_start_time);
        item_start_time.setOnClickListener(this);
        item_end_time = rootView.findViewById(R.id.item_end_time);
        item_end_time.setOnClickListener(this);
        btn_delete = rootView.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        btn_delete.setVisibility(View.GONE);

        tv_start_time = rootView.findViewById(R.id.tv_start_time);
        tv_end_time = rootView.findViewById(R.id.tv_end_time);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Activity activity = fragmentManager;
        Intent intent = activity.getIntent();
        deviceId = intent.getStringExtra("deviceId");
        token = intent.getStringExtra("token");

        Bundle bundle = getArguments();
        if (bundle != null) {
            // keyId comes only from the fragment arguments. Without them it stays null and is
            // copied as null into the bean.
            keyId = bundle.getString("keyId");
        }

        // keyType 1 and keyRole 4 are fixed for every key added here. thingId and keyId tie the
        // bean to this device and key.
        lockKeyBean = new LockKeyBean();
        lockKeyBean.keyType = 1;
        lockKeyBean.thingId = deviceId;
        lockKeyBean.keyId = keyId;
        lockKeyBean.keyRole = 4;

        updateView();

        // 同步门锁时间
        PublishHelper.publishRequest(LockCmdHelper.createSynchronizeTimeCmd(deviceId));
    }

    /**
     * Converts the stored times from seconds back to milliseconds for display. A time of 0 counts
     * as unset and shows an empty label.
     */
    private void updateView() {
        if (lockKeyBean == null) {
            return;
        }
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
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void onClickView(View v) {
        if (v == item_edit_avatar) {
            if (lockKeyBean == null) {
                return;
            }
            // The picture dialog and its listener are built once and reused. isShowing prevents a
            // second show while it is open.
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
        } else if (v == item_start_time) {
            ValidityTimePickerDialog pickerDialog = new ValidityTimePickerDialog(fragmentManager);
            pickerDialog.setOnTimePickListener(new ValidityTimePickerDialog.OnTimePickListener() {
                @Override
                public void onTimePick(long datetime) {
                    // The picker returns milliseconds while the bean stores seconds, so for
                    // example 90500 becomes 90. When an end time exists, a start equal to or later
                    // than it is rejected and the bean stays unchanged.
                    long time = datetime / 1000;
                    if (lockKeyBean.endTime != 0 && time >= lockKeyBean.endTime) {
                        ToastUtil.showToast("开始时间必须早于失效时间");
                        return;
                    }
                    lockKeyBean.startTime = time;
                    setValidityTimeDateText(datetime, tv_start_time);
                }
            });
            pickerDialog.show();
        } else if (v == item_end_time) {
            ValidityTimePickerDialog pickerDialog = new ValidityTimePickerDialog(fragmentManager);
            pickerDialog.setOnTimePickListener(new ValidityTimePickerDialog.OnTimePickListener() {
                @Override
                public void onTimePick(long datetime) {
                    long time = datetime / 1000;
                    // Mirrors the start-time check: an end equal to or earlier than the stored
                    // start is rejected. The comparison uses whole seconds, so two picks within
                    // the same second count as equal.
                    if (lockKeyBean.startTime != 0 && time <= lockKeyBean.startTime) {
                        ToastUtil.showToast("失效时间必须晚于开始时间");
                        return;
                    }
                    lockKeyBean.endTime = time;
                    setValidityTimeDateText(datetime, tv_end_time);
                }
            });
            pickerDialog.show();
        }
    }

    /**
     * Formats a millisecond timestamp in the device's default time zone as year/MM/dd HH:mm.
     * Calendar.MONTH is zero-based, which is why 1 is added.
     */
    private void setValidityTimeDateText(long timestamp, TextView textView) {
        Calendar mycalendar = Calendar.getInstance();
        mycalendar.setTimeInMillis(timestamp);
        int year = mycalendar.get(Calendar.YEAR);//获取年份
        int month = mycalendar.get(Calendar.MONTH) + 1;//获取月份
        int day = mycalendar.get(Calendar.DAY_OF_MONTH);//获取日
        int hour = mycalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mycalendar.get(Calendar.MINUTE);
        textView.setText(year + "/" + getDoubleDigitString(month) + "/" + getDoubleDigitString(day)
                + " " + getDoubleDigitString(hour) + ":" + getDoubleDigitString(minute));
    }

    private String getDoubleDigitString(int n) {
        // Pads single digits with a leading zero, so 7 gives 07 and 12 stays 12.
        return (n > 9 ? "" : "0") + n;
    }

    /**
     * Checks run in order and stop at the first failure: name, then a password of exactly six
     * characters, then both times set. The password is passed only into the lock command and is
     * never stored in the bean.
     */
    private void addUser() {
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
        lockKeyBean.name = name;
        // The dialog stays open after the command is published. It is dismissed only from the
        // KeyAddedEvent path, when the lock refuses the key or once the server call finishes.
        DialogUtil.showLoadingDialog(fragmentManager, ADD_USER, null);

        // The key is not saved to the server here. That happens only after the lock answers with a
        // KeyAddedEvent.
        PublishHelper.publishRequest(LockCmdHelper.createAddUserCmd(deviceId, lockKeyBean, token, password));
    }

    /**
     * The camera opens at once when the permission is already held. Otherwise it is requested, and
     * onRequestPermissionsResult opens the camera once the permission is granted.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(fragmentManager, PERMISSION_CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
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
        File fileUri = new File(IMAGE_CAPTURE_PATH);
        // The camera app receives a content URI from the app's FileProvider for the fixed capture
        // file, instead of a raw file path.
        Uri contentUri = FileProvider.getUriForFile(MainApplication.getInstance(),
                MainApplication.getInstance().getPackageName() + ".fileprovider", fileUri);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        startActivityForResult(intent, PORTRAIT_IMAGE_TAKE);
    }

    private void startAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PORTRAIT_IMAGE_ALBUM);
    }

    public void startPhotoZoom(Uri sourceUri) {
        Uri destUri = Uri.fromFile(new File(IMAGE_CROP_PATH));
        // Square crop with a 1:1 ratio. The result returns through this fragment's
        // onActivityResult with UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, destUri)
                .withAspectRatio(16, 16)
                .start(fragmentManager, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_CAMERA_REQUEST_CODE) {
            // An empty grantResults array counts as denial, so the branch does not index into it.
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
        // Cancelled results are ignored. The camera branch reads the fixed file path because the
        // captured image was written there, not returned in the Intent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PORTRAIT_IMAGE_TAKE) {
                File file = new File(IMAGE_CAPTURE_PATH);
                Uri uri = Uri.fromFile(file);
                startPhotoZoom(uri);
            } else if (requestCode == PORTRAIT_IMAGE_ALBUM) {
                if (data == null) {
                    return;
                }
                startPhotoZoom(data.getData());
            } else if (requestCode == UCrop.REQUEST_CROP) {
                changeAvatar(IMAGE_CROP_PATH);
            }
        }
    }

    private void changeAvatar(String imagePath) {
        // Uploads the compressed copy, not the cropped file. On success the returned URL becomes
        // the bean's avatar and the form is refreshed. On failure the avatar is left as it was.
        String newPath = ImageHelper.compressAvatar(imagePath);
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        LockApiUnit.getInstance().uploadAvatar(newPath, new CommonApiListener<AvatarUrlBean>() {
            @Override
            public void onSuccess(AvatarUrlBean avatarUrlResp) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                changeAvatarUrl(avatarUrlResp.avatarUrl);
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    private void changeAvatarUrl(final String avatarUrl) {
        lockKeyBean.avatar = avatarUrl;
        updateView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeyAddedEvent event) {
        // Any non-zero state means the lock refused the key. The ADD_USER dialog closes and no
        // server call is made.
        if (event.state != 0) {
            DialogUtil.dismissDialog(fragmentManager, ADD_USER);
            ToastUtil.showToast("添加失败，请稍后尝试");
            return;
        }

        if (event.lockKeyBean == null) {
            return;
        }

        if (lockKeyBean == null) {
            return;
        }

        // Ignores results for other devices. The posted event carries this fragment's bean, not
        // event.lockKeyBean, which is only checked for null.
        if (!TextUtils.equals(deviceId, event.thingId)) {
            return;
        }

        // The list screen is told about the new key before the server save. Its row therefore
        // appears even if the save then fails.
        EventBus.getDefault().post(new LockKeyEvent(2, lockKeyBean));

        LockApiUnit.getInstance().addLockKeyDetails(deviceId, lockKeyBean.name, lockKeyBean.avatar,
                lockKeyBean.keyType, lockKeyBean.keyRole, lockKeyBean.keyId, lockKeyBean.startTime,
                lockKeyBean.endTime, new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        DialogUtil.dismissDialog(fragmentManager, ADD_USER);
                        ToastUtil.showToast("添加成功");
                        // The screen closes only after the server save succeeds. On failure the
                        // form stays open with its values, so the user can try again.
                        popFragment();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        DialogUtil.dismissDialog(fragmentManager, ADD_USER);
                        ToastUtil.showToast(msg);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dtlock_key_add_user;
    }

}
