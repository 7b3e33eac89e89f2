/*
 * Builds a new lock key for the device named in the host intent, sends it to the lock over MQTT,
 * then saves the key's name and avatar through the HTTP lock API. initData seeds one LockKeyBean
 * with the device id, role 4 and the current time in seconds. The view callbacks then write the
 * name, the start and end times and the avatar URL into that same bean, which is the state they
 * all share. submit checks the form and sends the add-key command. The result comes later as a
 * KeyAddedEvent: its key id is copied into the bean, a LockKeyEvent is posted and updateLockKey
 * runs. The avatar goes from camera or album to UCrop, then to upload, then to refreshView.
 */
package com.elralio.smarthome.ui.device.lock.manage;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.LockApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.image.ImageHelper;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.util.StoragePaths;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.AvatarUrlBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.elralio.smarthome.support.event.lock.KeyAddedEvent;
import com.elralio.smarthome.support.event.lock.LockKeyEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.view.dialog.PhotoChooserDialog;
import com.elralio.smarthome.ui.device.lock.LockCommands;
import com.xinqihome.smarthome.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddLockUserFragment2 extends BaseStackFragment {
    /**
     * Fixed file the camera writes into under request 1, which onActivityResult then reads back to
     * crop; because the path never changes, each new photo overwrites the previous one.
     */
    private static final String avatarCachePath = StoragePaths.getTempDir() + "/avatarCache.jpg";
    /**
     * Destination of the UCrop output; the REQUEST_CROP result uploads whatever is at this path
     * rather than reading anything from the result intent.
     */
    private static final String tempCropPath = StoragePaths.getTempDir() + "/tempCrop.jpg";

    private PhotoChooserDialog avatarDialog;

    private TitleView titleView;
    private View avatarItem;
    private ImageView avatarView;
    private EditText nameEdit;
    private TextView passwordView;
    private TextView regenButton;
    private View startTimeItem;
    private TextView startTimeView;
    private View endTimeItem;
    private TextView endTimeView;
    private View deleteButton;

    /**
     * The key being built; every editor callback changes this one instance and submit and onEvent
     * read it, so it must be created in initData before any of them run.
     */
    private LockKeyBean keyBean;
    /**
     * Device id from the host activity's intent; it goes into the command and is used to ignore
     * KeyAddedEvents for other devices.
     */
    private String deviceId;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lslock_key_add_user;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        keyBean = new LockKeyBean();
        keyBean.thingId = deviceId;
        keyBean.keyRole = 4;
        // Times are kept in seconds since the epoch; the start defaults to now, while the end
        // stays 0, meaning unset, which submit refuses.
        keyBean.startTime = System.currentTimeMillis() / 1000;
        // Fills the password field with a fresh six-digit code; the password is held only in that
        // TextView, never in keyBean.
        generatePassword();
        refreshView();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeyAddedEvent event) {
        // A non-zero state shows the failure toast and returns before the null and device checks
        // below are reached.
        if (event.state != 0) {
            ToastUtil.showToast("添加失败，请稍后尝试");
            return;
        }
        if (event.lockKeyBean == null) return;
        if (keyBean == null) return;
        // Results for any other device are dropped.
        if (!TextUtils.equals(deviceId, event.thingId)) return;
        // The key id is known only once this event arrives, so it is copied first; the list screen
        // then appends the bean (action 2), and the server update uses that id.
        keyBean.keyId = event.lockKeyBean.keyId;
        EventBus.getDefault().post(new LockKeyEvent(2, keyBean));
        DialogManager.showLoading(fragmentManager, "get_data");
        // Only the name, avatar and key id come from the bean; the other two fields are passed as
        // null.
        LockApi.getInstance().updateLockKey(deviceId, keyBean.name, null, keyBean.avatar,
                null, keyBean.keyId, new ResultCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        ToastUtil.showToast(msg);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        ToastUtil.showToast("添加成功");
                        // The screen closes only after the server update succeeds; on failure it
                        // stays open.
                        popFragment();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri photoUri = null;
        // Request 1 is the camera, whose image sits in avatarCachePath rather than in data;
        // request 2 is the album, whose picked URI is in data; the crop result is read from
        // tempCropPath.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    File file = new File(avatarCachePath);
                    photoUri = Uri.fromFile(file);
                    cropImage(photoUri);
                    break;
                case 2:
                    // An album result without an intent is skipped, since getData would otherwise
                    // be called on null.
                    if (data != null) {
                        photoUri = data.getData();
                        cropImage(photoUri);
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    uploadAvatar(tempCropPath);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the camera request made in checkCameraPermission; only the first grant result
        // is checked because only CAMERA is asked for.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                ToastUtil.showToastRes(R.string.Toast_Permission_Denied);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.setTitle("添加用户")
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AddLockUserFragment2.this.popFragment();
                    }
                })
                .setRightButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submit();
                    }
                });

        avatarView = rootView.findViewById(R.id.iv_avatar);

        nameEdit = rootView.findViewById(R.id.et_name);
        // Keeps keyBean.name in step with each keystroke; the setText in refreshView also fires
        // this watcher, which writes the same value back.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyBean.name = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordView = rootView.findViewById(R.id.tv_password);
        regenButton = rootView.findViewById(R.id.btn_another);
        // The fragment itself is the listener; onClickView tells the clicks apart by comparing the
        // clicked view with these fields.
        regenButton.setOnClickListener(this);
        avatarItem = rootView.findViewById(R.id.item_edit_avatar);
        avatarItem.setOnClickListener(this);
        startTimeItem = rootView.findViewById(R.id.item_start_time);
        endTimeItem = rootView.findViewById(R.id.item_end_time);
        endTimeItem.setOnClickListener(this);
        deleteButton = rootView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        // This screen only adds keys, so the delete button is hidden.
        deleteButton.setVisibility(View.GONE);

        startTimeView = rootView.findViewById(R.id.tv_start_time);
        endTimeView = rootView.findViewById(R.id.tv_end_time);
    }

    @Override
    public void onClickView(View v) {
        // At most one dialog is chosen per click and shown at the end; a click that matches none
        // leaves it null.
        Dialog dialog = null;
        if (v == avatarItem) {
            if (keyBean == null) return;
            // The photo chooser is built once and reused, and a click while it is already showing
            // is ignored.
            if (avatarDialog == null) {
                avatarDialog = new PhotoChooserDialog(fragmentManager);
                avatarDialog.setListener(new PhotoChooserDialog.OnPhotoChooseListener() {
                    @Override
                    public void onTakePhoto() {
                        checkCameraPermission();
                    }

                    @Override
                    public void onChooseAlbum() {
                        pickImage();
                    }
                });
            }
            if (avatarDialog.isShowing()) return;
            dialog = avatarDialog;
        } else if (v == regenButton) {
            generatePassword();
        } else if (v == startTimeItem) {
            ValidityTimeDialog timeDialog = new ValidityTimeDialog(fragmentManager);
            timeDialog.setOnTimeSetListener(new ValidityTimeDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(long timestamp) {
                    // The dialog gives milliseconds and keyBean holds seconds, so integer division
                    // drops the rest, e.g. 90500 becomes 90.
                    long seconds = timestamp / 1000;
                    // Refuses a start at or after an end already chosen; an end of 0 means unset
                    // and skips the check.
                    if (keyBean.endTime != 0 && seconds >= keyBean.endTime) {
                        ToastUtil.showToast("开始时间必须早于失效时间");
                        return;
                    }

                    keyBean.startTime = seconds;
                    showTime(timestamp, startTimeView);
                }
            });
            dialog = timeDialog;
        } else if (v == endTimeItem) {
            ValidityTimeDialog timeDialog = new ValidityTimeDialog(fragmentManager);
            timeDialog.setOnTimeSetListener(new ValidityTimeDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(long timestamp) {
                    long seconds = timestamp / 1000;
                    // The end must be strictly later than the start; since initData sets the start
                    // to now, an end before that moment is refused.
                    if (keyBean.startTime != 0 && seconds <= keyBean.startTime) {
                        ToastUtil.showToast("失效时间必须晚于开始时间");
                        return;
                    }
                    keyBean.endTime = seconds;
                    showTime(timestamp, endTimeView);
                }
            });
            dialog = timeDialog;
        }
        if (dialog != null) dialog.show();
    }

    private void submit() {
        // The password comes from the displayed code; both values are trimmed, and the password
        // must be exactly six characters, which generatePassword always gives.
        String name = nameEdit.getText().toString().trim();
        String password = passwordView.getText().toString().trim();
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
        // startTime is set in initData and the start dialog never writes 0, so in practice only
        // the end-time check can fail here.
        if (keyBean.startTime == 0) {
            ToastUtil.showToast("请设置开始时间");
            return;
        }
        if (keyBean.endTime == 0) {
            ToastUtil.showToast("请设置失效时间");
            return;
        }

        // The trimmed name replaces the untrimmed value that the watcher stored.
        keyBean.name = name;
        // The password is sent only inside the command; whether the add worked is not known here
        // and arrives through onEvent(KeyAddedEvent).
        MqttRequests.sendRequest(LockCommands.buildAddKeyCommand(deviceId, keyBean, null, password));
    }

    private void uploadAvatar(String path) {
        // The cropped file is compressed first, and the value returned by compressAvatar is what
        // gets uploaded.
        String extra = ImageHelper.compressAvatar(path);
        DialogManager.showLoading(fragmentManager, "get_data");
        LockApi.getInstance().uploadAvatar(extra, new ResultCallback<AvatarUrlBean>() {
            @Override
            public void onFailure(int code, String msg) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(AvatarUrlBean result) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                // The returned URL is stored in keyBean and shown; it reaches the key on the
                // server only when updateLockKey runs after the add.
                applyAvatar(result.avatarUrl);
            }
        });
    }

    private void applyAvatar(String url) {
        keyBean.avatar = url;
        refreshView();
    }

    private void checkCameraPermission() {
        // Both branches request CAMERA with code 1; the answer comes back in
        // onRequestPermissionsResult, which calls takePhoto if it was granted.
        if (ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentManager, Manifest.permission.CAMERA)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        } else {
            takePhoto();
        }
    }

    private void generatePassword() {
        // Six digits from 0 to 9 drawn from SecureRandom; leading zeros are kept, e.g. 0,4,7,0,1,9
        // shows as 047019.
        Random random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            builder.append(random.nextInt(10));
        }
        passwordView.setText(builder);
    }


    /**
     * Pads values under 10 with a leading zero, e.g. 7 becomes 07 while 12 stays 12.
     */
    private String twoDigits(int n) {
        return ((n > 9) ? "" : "0") + n;
    }

    private void showTime(long timestamp, TextView timeView) {
        // Formats as yyyy/MM/dd HH:mm in the device's default time zone; Calendar.MONTH counts
        // from zero, hence the +1.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        String timeString = year + "/" + twoDigits(month) + "/" + twoDigits(day) + " " +
                twoDigits(hour) + ":" + twoDigits(min);
        timeView.setText(timeString);
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); //调系统相册
        startActivityForResult(intent, 2);
    }

    private void takePhoto() {
        File file = new File(avatarCachePath);
        // The camera app gets a FileProvider content URI whose authority is the package name plus
        // .fileprovider; onActivityResult later reopens the same file by its plain path.
        Uri uri = FileProvider.getUriForFile(MainApplication.getInstance(), MainApplication.getInstance().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); //调系统相机
        startActivityForResult(intent, 1);
    }

    private void refreshView() {
        // Redraws the avatar, name and both times from keyBean; times stored in seconds are
        // multiplied by 1000 for showTime, and 0 shows an empty field.
        if (keyBean == null) return;
        GlideUtil.loadIcon(fragmentManager, keyBean.avatar, avatarView);
        // This setText also runs the name watcher, which writes the same name back into keyBean.
        nameEdit.setText(keyBean.name);
        if (keyBean.startTime != 0) {
            showTime(keyBean.startTime * 1000, startTimeView);
        } else {
            startTimeView.setText("");
        }
        if (keyBean.endTime != 0) {
            showTime(keyBean.endTime * 1000, endTimeView);
        } else {
            endTimeView.setText("");
        }
    }


    public void cropImage(Uri sourceFile) {
        // A 16:16 ratio means a square crop; the result returns as UCrop.REQUEST_CROP to
        // onActivityResult, which uploads tempCropPath.
        UCrop.of(sourceFile, Uri.fromFile(new File(tempCropPath)))
                .withAspectRatio(16, 16)
                .start(fragmentManager, AddLockUserFragment2.this);
    }
}
