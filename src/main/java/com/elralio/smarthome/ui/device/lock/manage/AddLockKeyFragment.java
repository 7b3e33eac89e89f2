/*
 * Collects a new lock user's name, six-digit password, validity window and optional avatar, then
 * registers the key in two stages. initData seeds a LockKeyBean for the device and asks the lock
 * to sync its time; the form, the time dialogs and the avatar pipeline (camera or gallery, then
 * crop, then upload) all write into that one bean. Confirming validates the input and sends an
 * MQTT add-key command behind a loading dialog tagged "add_user". When a matching KeyAddedEvent
 * arrives on the main thread, the bean is broadcast locally and saved through LockApi, and on
 * success the screen pops.
 */
package com.elralio.smarthome.ui.device.lock.manage;

import android.Manifest;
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
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddLockKeyFragment extends BaseStackFragment {

    /**
     * Fixed scratch files in the temp directory, shared by every instance. Each camera capture or
     * crop overwrites the previous one.
     */
    private static final String avatarPath = StoragePaths.getTempDir() + "/avatarCache.jpg";
    private static final String tempCropPath = StoragePaths.getTempDir() + "/tempCrop.jpg";

    private String deviceId;
    private String token;
    private String keyId;
    /**
     * The single draft that all inputs write into and that both the MQTT command and the server
     * call read from. Start and end times are held in seconds, and 0 means not set.
     */
    private LockKeyBean keyBean;

    private TitleView titleView;
    private ImageView avatarView;
    private EditText nameEdit;
    private EditText passwordEdit;
    private TextView startTimeView;
    private TextView endTimeView;
    private View avatarItem;
    private View startTimeItem;
    private View endTimeItem;
    private View deleteButton;

    private PhotoChooserDialog avatarPickDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dtlock_key_add_user;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The device id and token come from the hosting activity's intent, while keyId comes from
        // fragment arguments and stays null when no arguments are passed.
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        token = fragmentManager.getIntent().getStringExtra("token");
        if (getArguments() != null) {
            keyId = getArguments().getString("keyId");
        }
        keyBean = new LockKeyBean();
        // The key type and role are fixed at 1 and 4 for every user added here, and both are
        // passed unchanged to addLockKey.
        keyBean.keyType = 1;
        keyBean.thingId = deviceId;
        keyBean.keyId = keyId;
        keyBean.keyRole = 4;
        // refreshViews dereferences the view fields, so the views must already be bound when this
        // runs.
        refreshViews();
        MqttRequests.sendRequest(LockCommands.buildSyncTimeCommand(deviceId));
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: an empty name,
     * an empty password, a password that is not exactly six characters after trimming, then an
     * unset start or end time. The password only goes into the MQTT command and is never stored on
     * keyBean.
     */
    private void submitAddUser() {
        String keyName = nameEdit.getText().toString().trim();
        String keyPassword = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyName)) {
            ToastUtil.showToast("请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(keyPassword)) {
            ToastUtil.showToast("请输入密码");
            return;
        }
        if (keyPassword.length() != 6) {
            ToastUtil.showToast("密码必须为六位数");
            return;
        }
        if (keyBean.startTime == 0) {
            ToastUtil.showToast("请设置开始时间");
            return;
        }
        if (keyBean.endTime == 0) {
            ToastUtil.showToast("请设置失效时间");
            return;
        }
        keyBean.name = keyName;
        DialogManager.showLoadingWithTimeout(fragmentManager, "add_user", null);
        // This only sends the request; completion arrives later as a KeyAddedEvent, and the
        // "add_user" loading dialog stays up until the server call in onEvent dismisses it.
        MqttRequests.sendRequest(LockCommands.buildAddKeyCommand(deviceId, keyBean, token, keyPassword));
    }

    private void uploadAvatar(String fileName) {
        // The image file is compressed and Base64-encoded before upload. Both callbacks dismiss
        // the "get_data" loading dialog shown just below.
        String base64Code = ImageHelper.compressAvatar(fileName);
        DialogManager.showLoading(fragmentManager, "get_data");
        LockApi.getInstance().uploadAvatar(base64Code, new ResultCallback<AvatarUrlBean>() {
            @Override
            public void onFailure(int code, String msg) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(AvatarUrlBean data) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                setAvatarUrl(data.avatarUrl);
            }
        });
    }

    private void setAvatarUrl(String avatarUrl) {
        keyBean.avatar = avatarUrl;
        // Rewriting the name field here is harmless, because the text watcher keeps keyBean.name
        // equal to what was typed.
        refreshViews();
    }

    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(fragmentManager,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentManager,
                    Manifest.permission.CAMERA)) {
                // Both branches issue the same request with code 1, which
                // onRequestPermissionsResult then handles.
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        1);
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        1);
            }
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    ToastUtil.showToastRes(R.string.Toast_Permission_Denied);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Pads single digits with a leading zero: 7 gives "07", 12 gives "12".
     */
    private String padTwoDigits(int number) {
        return (number > 9 ? "" : "0") + number;
    }

    /**
     * Formats a millisecond timestamp in the device's default time zone as year/month/day
     * hour:minute. The month is incremented by one because Calendar months start at zero.
     */
    private void displayTime(long timeInMillis, TextView view) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        StringBuilder builder = new StringBuilder();
        builder.append(year).append("/").append(padTwoDigits(month)).append("/").append(padTwoDigits(day));
        builder.append(" ");
        builder.append(padTwoDigits(hour)).append(":").append(padTwoDigits(minute));
        view.setText(builder.toString());
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 marks a gallery pick in onActivityResult.
        startActivityForResult(intent, 2);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File avatarFile = new File(avatarPath);
        // The camera app writes into avatarPath through a FileProvider URI, so onActivityResult
        // reads that path back for request code 1 instead of using the returned intent.
        Uri uri = FileProvider.getUriForFile(MainApplication.getInstance(), MainApplication.getInstance().getPackageName() + ".fileprovider", avatarFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }

    private void refreshViews() {
        if (keyBean != null) {
            GlideUtil.loadImage(fragmentManager, keyBean.avatar, avatarView, null);
            nameEdit.setText(keyBean.name);
            if (keyBean.startTime != 0) {
                // The bean holds seconds, so they are multiplied by 1000 before formatting.
                displayTime(keyBean.startTime * 1000, startTimeView);
            } else {
                startTimeView.setText("");
            }
            if (keyBean.endTime != 0) {
                displayTime(keyBean.endTime * 1000, endTimeView);
            } else {
                endTimeView.setText("");
            }
        }
    }

    public void startCrop(Uri sourceUri) {
        UCrop.of(sourceUri, Uri.fromFile(new File(tempCropPath)))
                .withAspectRatio(16, 16)
                .start(fragmentManager, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than RESULT_OK is ignored, so cancelled capture, pick or crop leaves the
        // draft unchanged.
        if (resultCode == fragmentManager.RESULT_OK) {
            Uri sourceUri = null;
            if (requestCode == 1) {
                sourceUri = Uri.fromFile(new File(avatarPath));
            } else if (requestCode == 2 && data != null) {
                sourceUri = data.getData();
            } else {
                // 69 is the crop result code
                if (requestCode == 69) {
                    uploadAvatar(tempCropPath);
                }
                return;
            }

            // Both the camera and the gallery results go through cropping before any upload.
            startCrop(sourceUri);
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeyAddedEvent event) {
        // A non-zero state means the lock rejected the key, so a failure toast is shown and the
        // server is not contacted.
        if (event.state != 0) {
            ToastUtil.showToast("添加失败，请稍后尝试");
            return;
        }
        if (event.lockKeyBean == null) {
            return;
        }

        // The event is acted on only for this fragment's device, which filters out add results
        // from other locks.
        if (keyBean != null && TextUtils.equals(deviceId, event.thingId)) {
            // The new key is broadcast with action 2 before the server save is attempted.
            EventBus.getDefault().post(new LockKeyEvent(2, keyBean));
            // The server record uses the bean's name, avatar URL, type, role, key id and validity
            // seconds.
            LockApi.getInstance().addLockKey(deviceId, keyBean.name, keyBean.avatar, keyBean.keyType, keyBean.keyRole, keyBean.keyId, keyBean.startTime, keyBean.endTime, new ResultCallback<Object>() {
                @Override
                public void onFailure(int code, String msg) {
                    DialogManager.dismissDialog(fragmentManager, "add_user");
                    ToastUtil.showToast(msg);
                }

                @Override
                public void onSuccess(Object data) {
                    DialogManager.dismissDialog(fragmentManager, "add_user");
                    ToastUtil.showToast("添加成功");
                    // The screen closes only after the server accepts the key.
                    popFragment();
                }
            });
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle("添加用户")
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popFragment();
                    }
                })
                .setRightButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitAddUser();
                    }
                });

        avatarView = rootView.findViewById(R.id.iv_avatar);
        nameEdit = rootView.findViewById(R.id.et_name);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit is mirrored into keyBean.name, so refreshViews can safely restore the
                // field later.
                keyBean.name = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordEdit = rootView.findViewById(R.id.et_password);
        avatarItem = rootView.findViewById(R.id.item_edit_avatar);
        // The avatar, start-time and end-time rows and the delete button route their clicks to
        // this fragment's click handling.
        avatarItem.setOnClickListener(this);
        startTimeItem = rootView.findViewById(R.id.item_start_time);
        startTimeItem.setOnClickListener(this);
        endTimeItem = rootView.findViewById(R.id.item_end_time);
        endTimeItem.setOnClickListener(this);
        deleteButton = rootView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        // Deleting has no meaning while adding, so the button is hidden.
        deleteButton.setVisibility(View.GONE);

        startTimeView = rootView.findViewById(R.id.tv_start_time);
        endTimeView = rootView.findViewById(R.id.tv_end_time);
    }

    @Override
    public void onClickView(View v) {
        // Each matching branch assigns a dialog that is shown at the end. Unmatched views return
        // early, so dialog is never null when show is called.
        Dialog dialog = null;
        if (v == avatarItem) {
            if (keyBean == null) {
                return;
            }
            // The photo chooser is created once and reused, and a second tap while it is open does
            // nothing.
            if (avatarPickDialog == null) {
                avatarPickDialog = new PhotoChooserDialog(fragmentManager);
                avatarPickDialog.setListener(new PhotoChooserDialog.OnPhotoChooseListener() {
                    @Override
                    public void onTakePhoto() {
                        checkCameraPermission();
                    }

                    @Override
                    public void onChooseAlbum() {
                        openGallery();
                    }
                });
            }
            if (avatarPickDialog.isShowing()) {
                return;
            }
            dialog = avatarPickDialog;
        } else if (v == startTimeItem) {
            ValidityTimeDialog timeDialog = new ValidityTimeDialog(fragmentManager);
            dialog = timeDialog;
            timeDialog.setOnTimeSetListener(new ValidityTimeDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(long timeInMillis) {
                    // The chosen time is truncated to whole seconds, so 90500 ms becomes 90. A
                    // start that equals or follows an already set end is rejected, and the
                    // previous value is kept.
                    long seconds = timeInMillis / 1000;
                    if (keyBean.endTime != 0 && seconds >= keyBean.endTime) {
                        ToastUtil.showToast("开始时间必须早于失效时间");
                        return;
                    }
                    keyBean.startTime = seconds;
                    displayTime(timeInMillis, startTimeView);
                }
            });
        } else if (v == endTimeItem) {
            ValidityTimeDialog timeDialog = new ValidityTimeDialog(fragmentManager);
            dialog = timeDialog;
            timeDialog.setOnTimeSetListener(new ValidityTimeDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(long timeInMillis) {
                    long seconds = timeInMillis / 1000;
                    // This mirrors the start-time check: the end must be strictly later than a set
                    // start, so with a start of 90 an end of 90 is refused.
                    if (keyBean.startTime != 0 && seconds <= keyBean.startTime) {
                        ToastUtil.showToast("失效时间必须晚于开始时间");
                        return;
                    }
                    keyBean.endTime = seconds;
                    displayTime(timeInMillis, endTimeView);
                }
            });
        } else {
            return;
        }

        dialog.show();
    }
}
