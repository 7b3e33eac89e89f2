/*
 * Screen for a single lock key: it shows the key's avatar and remark, shows a validity period for
 * temporary keys, and lets the user change the avatar or remark or delete the key. An avatar
 * change runs camera or gallery, then a square UCrop crop, then a compress-and-upload, then a key
 * update. These steps are chained through onActivityResult request codes and nested API callbacks.
 * Successful updates post a LockKeyEvent; the fragment's own LockKeyEvent handler copies matching
 * changes into lockKey and redraws. Deletion sends an MQTT command, and its outcome comes back
 * later as a KeyDeletedEvent.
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
import com.elralio.smarthome.command.MqttRequests;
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
import com.elralio.smarthome.ui.device.lock.LockCommands;
import com.xinqihome.smarthome.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 门锁钥匙的头像与备注管理，显示有效期并可删除钥匙
 */
public class LockKeyRemarkFragment extends BaseStackFragment {
    private TitleView titleView;
    private ImageView avatarView;
    private TextView remarkView;
    private View avatarItem;
    private View remarkItem;
    private View validityLayout;
    private View startTimeItem;
    private View endTimeItem;
    private View deleteButton;
    private TextView startTimeView;
    private TextView endTimeView;

    private PhotoChooserDialog photoDialog;

    /**
     * Both values come from the host activity's intent. deviceId is matched against a deleted
     * key's thingId, and token goes into the delete command.
     */
    private String deviceId;
    private String token;
    /**
     * Read from the fragment arguments; after server success it is updated in place, and the
     * methods below null-check it before use.
     */
    private LockKeyBean lockKey;

    // 头像缓存地址
    private static final String AVATAR_CACHE_PATH = StoragePaths.getTempDir() + "/avatarCache.jpg";
    /**
     * Fixed crop output file, overwritten by each crop and read back when the crop result arrives.
     */
    private static final String TEMP_CROP_PATH = StoragePaths.getTempDir() + "/tempCrop.jpg";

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
        // fragmentManager is used here as the host activity, whose intent carries the device
        // extras.
        Intent intent = fragmentManager.getIntent();
        deviceId = intent.getStringExtra("deviceId");
        token = intent.getStringExtra("token");
        Bundle args = getArguments();
        // Arguments are assumed present; a missing bundle would fail here before anything is
        // shown.
        lockKey = (LockKeyBean) args.getSerializable("lockKey");
        refreshKeyInfo();
    }

    /**
     * Request codes: 1 is the camera capture, 2 is the gallery pick and 69 is UCrop's crop result.
     * Any result other than RESULT_OK, such as a cancel, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The camera wrote the photo to the cache file passed as EXTRA_OUTPUT, so the
                    // returned intent is not needed.
                    startCrop(Uri.fromFile(new File(AVATAR_CACHE_PATH)));
                    break;
                case 2:
                    if (data != null) {
                        // The gallery returns the picked image as a content URI in the result
                        // intent.
                        startCrop(data.getData());
                    }
                    break;
                case 69:
                    // The crop was told to write to TEMP_CROP_PATH, so the file is read from there
                    // rather than from the intent.
                    String path = TEMP_CROP_PATH;
                    uploadAvatar(path);
                    break;
            }
        }
    }

    /**
     * Starts the upload half of the avatar chain. The loading dialog tagged get_data stays open
     * through both the upload and the key update, and is closed by whichever request finishes the
     * chain.
     */
    private void uploadAvatar(String path) {
        // The compressed image's key name is what gets uploaded; the server answers with the
        // avatar URL.
        String keyName = ImageHelper.compressAvatar(path);
        DialogManager.showLoading(fragmentManager, "get_data");
        LockApi.getInstance().uploadAvatar(keyName, new ResultCallback<AvatarUrlBean>() {
            @Override
            public void onFailure(int code, String msg) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(AvatarUrlBean avatarUrlBean) {
                String imgUrl = avatarUrlBean.avatarUrl;
                updateAvatar(imgUrl);
            }
        });
    }

    private void updateAvatar(final String avatarUrl) {
        // Resends the current name and userId with the new URL, so only the avatar changes on the
        // server.
        LockApi.getInstance().updateLockKey(lockKey.thingId, lockKey.name, lockKey.userId,
                avatarUrl, null, lockKey.keyId, new ResultCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        ToastUtil.showToast(msg);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        ToastUtil.showToastRes(R.string.change_success);
                        // The local copy takes the new URL only after the server accepts it.
                        lockKey.avatar = avatarUrl;
                        // Action 1 tells other screens the key changed, and this fragment's own
                        // onEvent(LockKeyEvent) redraws the avatar from it.
                        EventBus.getDefault().post(new LockKeyEvent(1, lockKey));
                    }
                });
    }

    /**
     * An empty remark is ignored without a request or a message.
     */
    private void saveRemark(final String remark) {
        if (TextUtils.isEmpty(remark)) {
            return;
        }
        if (lockKey == null) {
            return;
        }
        DialogManager.showLoading(fragmentManager, "get_data");
        // Sends the new remark with the current avatar so the avatar is not lost.
        LockApi.getInstance().updateLockKey(lockKey.thingId, remark, lockKey.userId,
                lockKey.avatar, null, lockKey.keyId,
                new ResultCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        ToastUtil.showToast(msg);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        ToastUtil.showToastRes(R.string.change_success);
                        // The view is not updated here; the event posted next comes back to
                        // onEvent(LockKeyEvent), which redraws the remark.
                        lockKey.name = remark;
                        EventBus.getDefault().post(new LockKeyEvent(1, lockKey));
                    }
                });
    }

    /**
     * If the permission is already granted the camera opens at once. Otherwise the permission is
     * requested with code 1, and onRequestPermissionsResult handles the answer.
     */
    private void requestCameraPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(fragmentManager,
                Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentManager,
                    Manifest.permission.CAMERA)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        } else {
            openCamera();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeyDeletedEvent event) {
        // State 0 means the lock deleted a key. Any other state shows the failure toast without
        // checking which key the event is about.
        if (event.state == 0) {
            if (event.lockKeyBean == null) {
                return;
            }
            if (lockKey == null) {
                return;
            }
            // Acts only when the event matches this device and this key's type and id, so
            // deletions of other keys leave the screen open.
            if (TextUtils.equals(deviceId, event.thingId)
                    && lockKey.keyType == event.lockKeyBean.keyType
                    && TextUtils.equals(lockKey.keyId, event.lockKeyBean.keyId)) {
                // Action 3 tells list screens to drop the key before this screen closes.
                EventBus.getDefault().post(new LockKeyEvent(3, lockKey));
                ToastUtil.showToast("删除成功");
                popFragment();
            }
        } else {
            ToastUtil.showToast("删除失败，请稍后尝试");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // grantResults can be empty when the request is interrupted; an empty array counts
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastUtil.showToastRes(R.string.Toast_Permission_Denied);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void pickImageFromGallery() {
        // The gallery pick's result comes back with request code 2.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    private void openCamera() {
        File file = new File(AVATAR_CACHE_PATH);
        // The authority is the package name plus ".fileprovider", which must match a provider
        // declared by the app. The camera app writes the photo through this URI.
        Uri photoUri = FileProvider.getUriForFile(MainApplication.getInstance(),
                MainApplication.getInstance().getPackageName() + ".fileprovider", file);
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(captureIntent, 1);
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.remark_manage))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popFragment();
                    }
                });
        avatarView = rootView.findViewById(R.id.iv_avatar);
        remarkView = rootView.findViewById(R.id.tv_remark);
        avatarItem = rootView.findViewById(R.id.item_edit_avatar);
        // Clicks on the avatar row, the remark row and the delete button all go to onClickView.
        avatarItem.setOnClickListener(this);
        remarkItem = rootView.findViewById(R.id.item_edit_remark);
        remarkItem.setOnClickListener(this);
        validityLayout = rootView.findViewById(R.id.layout_validity);
        startTimeItem = rootView.findViewById(R.id.item_start_time);
        endTimeItem = rootView.findViewById(R.id.item_end_time);
        deleteButton = rootView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        startTimeView = rootView.findViewById(R.id.tv_start_time);
        endTimeView = rootView.findViewById(R.id.tv_end_time);
    }

    /**
     * With a null lockKey the views keep their layout defaults.
     */
    private void refreshKeyInfo() {
        if (lockKey != null) {
            // 设置头像
            String avatar = lockKey.avatar;
            GlideUtil.loadIcon(fragmentManager, avatar, avatarView);
            // 设置备注
            remarkView.setText(lockKey.name);
            // 临时用户显示有效期
            if (lockKey.keyRole == 4) {
                validityLayout.setVisibility(View.VISIBLE);
                if (lockKey.startTime != 0) {
                    // Times are stored in seconds and multiplied by 1000 for milliseconds. A value
                    // of 0 means unset and shows blank text.
                    setFormattedTime(lockKey.startTime * 1000, startTimeView);
                } else {
                    startTimeView.setText("");
                }
                if (lockKey.endTime != 0) {
                    setFormattedTime(lockKey.endTime * 1000, endTimeView);
                } else {
                    endTimeView.setText("");
                }
            } else {
                validityLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats as year/MM/dd HH:mm in the device's default time zone. Calendar.MONTH counts from 0,
     * so January (0) prints as 01.
     */
    private void setFormattedTime(long originalTimeMillis, TextView textView) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(originalTimeMillis);
        int year = calendar.get(Calendar.YEAR);
        int month = 1 + calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        textView.setText(year + "/" + padTwoDigits(month) + "/" + padTwoDigits(day) + " "
                + padTwoDigits(hour) + ":" + padTwoDigits(minute));
    }

    /**
     * Zero-pads to two digits and is used for month, day, hour and minute: 7 becomes "07" and 10
     * stays "10".
     */
    private String padTwoDigits(int month) {
        String monthString;
        if (month > 9) {
            monthString = ""+ month;
        } else {
            monthString = "0" + month;
        }
        return monthString;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockKeyEvent event) {
        // Only actions 0 and 1 copy data into this screen; other actions, such as 3 for a
        // deletion, are ignored here.
        if (event.action == 0 || event.action == 1) {
            if (event.lockKeyBean == null) {
                return;
            }
            if (lockKey == null) {
                return;
            }
            // Matches on key type and id only; unlike the delete handler, the device id is not
            // compared.
            if (lockKey.keyType == event.lockKeyBean.keyType
                    && TextUtils.equals(lockKey.keyId, event.lockKeyBean.keyId)) {
                lockKey.avatar = event.lockKeyBean.avatar;
                lockKey.name = event.lockKeyBean.name;
                refreshKeyInfo();
            }
        }
    }

    public void startCrop(Uri srcUri) {
        // A 16:16 ratio gives a square crop written to TEMP_CROP_PATH. UCrop delivers its result
        // to this fragment's onActivityResult with request code 69.
        UCrop uCrop = UCrop.of(srcUri, Uri.fromFile(new File(TEMP_CROP_PATH)))
                .withAspectRatio(16, 16);
        uCrop.start(fragmentManager, this);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View v) {
        // The chooser dialog is built on first use and reused, and taps while it is already
        // showing are ignored.
        if (v == avatarItem) {
            if (lockKey == null) {
                return;
            }
            if (photoDialog == null) {
                photoDialog = new PhotoChooserDialog(fragmentManager);
                photoDialog.setListener(new PhotoChooserDialog.OnPhotoChooseListener() {
                    @Override
                    public void onTakePhoto() {
                        requestCameraPermission();
                    }

                    @Override
                    public void onChooseAlbum() {
                        pickImageFromGallery();
                    }
                });
            }
            if (photoDialog.isShowing()) {
                return;
            }
            photoDialog.show();
        } else if (v == remarkItem) {
            // The edit dialog starts with the current remark text and limits input to 6
            // characters; confirming passes the text to saveRemark.
            DialogManager.showEditDialog(fragmentManager, getString(R.string.edit_remark),
                            remarkView.getText().toString(), getString(R.string.input_remark), new EditDialog.OnEditConfirmListener() {
                        @Override
                        public void onConfirm(String s) {
                            saveRemark(s);
                        }
                    }).setMaxLength(6)
                    .show();
        } else if (v == deleteButton) {
            // No reply is handled here; the lock's answer arrives as a KeyDeletedEvent, which
            // closes the screen on success.
            MqttRequests.sendRequest(LockCommands.buildDeleteKeyCommand(deviceId, lockKey, token));
        }
    }
}
