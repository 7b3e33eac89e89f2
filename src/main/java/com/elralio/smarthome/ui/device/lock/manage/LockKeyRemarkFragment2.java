/*
 * Shows one lock key's avatar and remark, lets the user change either, and deletes the key.
 * initData reads deviceId and token from the host intent and the key from the fragment arguments,
 * then fills the views. An avatar change runs chooser, then camera (request 1) or gallery (request
 * 2), then a UCrop square crop (request 69), then upload, then updateLockKey. Deletion sends an
 * MQTT command; the KeyDeletedEvent that follows triggers removeLockUser. Successful edits and
 * deletions post a LockKeyEvent for other screens, and this fragment also listens for action 0 and
 * 1 events.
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
import androidx.annotation.Nullable;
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
import com.elralio.smarthome.support.event.lock.KeyDeletedEvent;
import com.elralio.smarthome.support.event.lock.LockKeyEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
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

public class LockKeyRemarkFragment2 extends BaseStackFragment {
    /**
     * The camera app writes the full photo here; requestCode 1 reads it back from this path.
     */
    private final static String AVATAR_CACHE_PATH = StoragePaths.getTempDir() + "/avatarCache.jpg";
    /**
     * UCrop writes the cropped image here, and that file is what gets uploaded.
     */
    private final static String TEMP_CROP_PATH = StoragePaths.getTempDir() + "/tempCrop.jpg";
    private String deviceId;
    private String token;
    private LockKeyBean lockKey;

    private TitleView titleView;
    private View avatarItem, remarkItem, validityLayout, deleteButton, validityDateView, startTimeItem, endTimeItem;
    private ImageView avatarView;
    private TextView remarkView, startTimeView, endTimeView;
    private PhotoChooserDialog avatarDialog;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_key_remark;
    }

    @Override
    public void initData(Bundle bundle) {
        // deviceId is matched against event thingIds, and token goes into the MQTT delete command.
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        token = fragmentManager.getIntent().getStringExtra("token");
        // The key may be null, so the edit and delete paths guard against that before touching it.
        lockKey = (LockKeyBean) getArguments().getSerializable("lockKey");
        // refreshView writes into the views, so initView must already have bound them.
        refreshView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri;
            // A gallery result with null data falls to the else branch and returns without
            // cropping.
            if (requestCode == 1) {
                uri = Uri.fromFile(new File(AVATAR_CACHE_PATH));
            } else if (requestCode == 2 && data != null) {
                uri = data.getData();
            } else {
                // 69 is the crop request code
                if (requestCode == 69) {
                    uploadAvatarFile(TEMP_CROP_PATH);
                }
                return;
            }
            // Both photo sources go through cropping before anything is uploaded.
            cropImage(uri);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeyDeletedEvent event) {
        // state 0 is the success path, and it acts only for this device. The key is then removed
        // on the server by lockKey.userId, not by the event's bean.
        if (event.state == 0) {
            if (event.lockKeyBean != null) {
                if (lockKey != null) {
                    if (TextUtils.equals(deviceId, event.thingId)) {
                        LockApi.getInstance().removeLockUser(deviceId, lockKey.userId, new ResultCallback<Object>() {
                            @Override
                            public void onFailure(int code, String message) {
                                DialogManager.dismissDialog(fragmentManager, "delete_data");
                                ToastUtil.showToast(message);
                            }

                            @Override
                            public void onSuccess(Object data) {
                                DialogManager.dismissDialog(fragmentManager, "delete_data");
                                // Action 3 tells listening screens that this key is gone; the
                                // fragment then closes itself.
                                EventBus.getDefault().post(new LockKeyEvent(3, lockKey));

                                ToastUtil.showToast("删除成功");
                                popFragment();
                            }
                        });
                    }
                }
            }
        } else if (TextUtils.equals(deviceId, event.thingId)) {
            // The "delete_data" progress dialog is closed on this path as well.
            DialogManager.dismissDialog(fragmentManager, "delete_data");
            ToastUtil.showToast("删除失败，请稍后尝试");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockKeyEvent event) {
        // Action 1 is also what this fragment posts after its own edits, so those events come back
        // here and refresh the view. A match needs both keyType and keyId, and only avatar and
        // name are copied.
        if (event.action == 0 || event.action == 1) {
            if (event.lockKeyBean != null) {
                if (lockKey != null) {
                    if (lockKey.keyType == event.lockKeyBean.keyType) {
                        if (TextUtils.equals(lockKey.keyId, event.lockKeyBean.keyId)) {
                            lockKey.avatar = event.lockKeyBean.avatar;
                            lockKey.name = event.lockKeyBean.name;
                            refreshView();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 pairs with the requestPermissions call in requestCameraPermission. When the
        // permission is granted, capture starts immediately.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureImage();
            } else {
                ToastUtil.showToastRes(R.string.Toast_Permission_Denied);
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.remark_manage)).setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragment();
            }
        });
        avatarView = rootView.findViewById(R.id.iv_avatar);
        remarkView = rootView.findViewById(R.id.tv_remark);
        avatarItem = rootView.findViewById(R.id.item_edit_avatar);
        avatarItem.setOnClickListener(this);
        remarkItem = rootView.findViewById(R.id.item_edit_remark);
        remarkItem.setOnClickListener(this);
        validityLayout = rootView.findViewById(R.id.layout_validity);
        validityDateView = rootView.findViewById(R.id.tv_validity_date);
        startTimeItem = rootView.findViewById(R.id.item_start_time);
        endTimeItem = rootView.findViewById(R.id.item_end_time);
        deleteButton = rootView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        startTimeView = rootView.findViewById(R.id.tv_start_time);
        endTimeView = rootView.findViewById(R.id.tv_end_time);

        // 隐藏临时密码可修改的项
        validityDateView.setVisibility(View.GONE);
        startTimeItem.setVisibility(View.GONE);
        endTimeItem.setVisibility(View.GONE);
    }

    @Override
    public boolean isEventBusEnabled() {
        // Opting in lets the base class register this fragment so both onEvent handlers receive
        // events.
        return true;
    }

    @Override
    public void onClickView(View v) {
        if (v == avatarItem) {
            if (lockKey == null) {
                return;
            }
            // The chooser is created once and reused; the isShowing check stops a second show on
            // repeated taps.
            if (avatarDialog == null) {
                avatarDialog = new PhotoChooserDialog(fragmentManager);
                avatarDialog.setListener(new PhotoChooserDialog.OnPhotoChooseListener() {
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
            if (!avatarDialog.isShowing()) {
                avatarDialog.show();
            }
        } else if (v == remarkItem) {
            // The dialog is prefilled with the current remark and capped at 6 characters. An empty
            // confirmation is dropped by updateRemark.
            DialogManager.showEditDialog(fragmentManager, getString(R.string.edit_remark), remarkView.getText().toString(), getString(R.string.input_remark), new EditDialog.OnEditConfirmListener() {
                @Override
                public void onConfirm(String remark) {
                    updateRemark(remark);
                }
            }).setMaxLength(6).show();
        } else if (v == deleteButton) {
            // 弹出确认删除dialog
            final CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
            // The delete request goes out only after the positive button is tapped.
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

    private void uploadAvatarFile(String path) {
        // The compressed image's key is what gets uploaded. The "get_data" loading dialog opened
        // here stays up on upload success and is closed by updateAvatar's callbacks.
        String imageKey = ImageHelper.compressAvatar(path);
        DialogManager.showLoading(fragmentManager, "get_data");
        LockApi.getInstance().uploadAvatar(imageKey, new ResultCallback<AvatarUrlBean>() {
            @Override
            public void onFailure(int code, String message) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(message);
            }

            @Override
            public void onSuccess(AvatarUrlBean data) {
                updateAvatar(data.avatarUrl);
            }
        });
    }

    private void updateAvatar(final String avatar) {
        // The current name is sent back unchanged along with the new avatar URL. lockKey is not
        // null-checked here; this is reached only through the avatar item, which returns early
        // when lockKey is null.
        LockApi.getInstance().updateLockKey(lockKey.thingId, lockKey.name, lockKey.userId, avatar, null
                , lockKey.keyId, new ResultCallback<Object>() {
                    @Override
                    public void onFailure(int code, String message) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        ToastUtil.showToast(message);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        ToastUtil.showToastRes(R.string.change_success);
                        // The local copy changes only after the server accepts the change, so a
                        // failure leaves the shown avatar as it was.
                        lockKey.avatar = avatar;
                        EventBus.getDefault().post(new LockKeyEvent(1, lockKey));
                    }
                });
    }

    private void updateRemark(final String remark) {
        // An empty remark sends no request and keeps the old one.
        if (TextUtils.isEmpty(remark)) return;
        if (lockKey != null) {
            DialogManager.showLoading(fragmentManager, "get_data");
            LockApi.getInstance().updateLockKey(lockKey.thingId, remark, lockKey.userId, lockKey.avatar, null
                    , lockKey.keyId, new ResultCallback<Object>() {
                @Override
                public void onFailure(int code, String message) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    ToastUtil.showToast(message);
                }

                @Override
                public void onSuccess(Object data) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    ToastUtil.showToastRes(R.string.change_success);
                    // The local name is updated only on success; the posted event also re-enters
                    // onEvent and refreshes the text.
                    lockKey.name = remark;
                    EventBus.getDefault().post(new LockKeyEvent(1, lockKey));
                }
            });
        }
    }

    private void requestCameraPermission() {
        // The outcome of the request arrives in onRequestPermissionsResult with code 1.
        int camePerm = ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.CAMERA);
        if (camePerm != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentManager,
                    Manifest.permission.CAMERA)) {
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA}, 1);
            }
        } else {
            captureImage();
        }
    }

    private void deleteKey() {
        // This dialog stays open until a matching KeyDeletedEvent or the removeLockUser callback
        // dismisses it.
        DialogManager.showLoading(fragmentManager, "delete_data");
        // The result does not come back from this call; it arrives later as a KeyDeletedEvent.
        MqttRequests.sendRequest(LockCommands.buildDeleteKeyCommand(deviceId, lockKey, token));
    }

    /**
     * Pads single digits to two places, for example 5 becomes "05" and 12 stays "12".
     */
    private String addZero(int value) {
        if (value > 9) {
            return "" + value;
        } else {
            return "0" + value;
        }
    }

    private void showDateTime(long time, TextView textView) {
        // Uses the device's default time zone and locale calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March is read as 2 and shown as "03".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Produces year/MM/dd HH:mm with a 24-hour clock.
        textView.setText(year + "/" + addZero(month) + "/" + addZero(day) + " " + addZero(hour) + ":" + addZero(minute));
    }

    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 sends the picked image's Uri back through onActivityResult.
        startActivityForResult(intent, 2);
    }

    private void captureImage() {
        File outFile = new File(AVATAR_CACHE_PATH);

        // The camera app cannot write to a plain file Uri it was handed, so the file is shared as
        // a content Uri using the app's package name plus ".fileprovider" as authority.
        Uri contentUri = FileProvider.getUriForFile(MainApplication.getInstance(),
                MainApplication.getInstance().getPackageName() + ".fileprovider", outFile);

        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        startActivityForResult(it, 1);
    }

    private void refreshView() {
        if (lockKey != null) {
            GlideUtil.loadAvatar(fragmentManager, lockKey.avatar, avatarView);
            remarkView.setText(lockKey.name);

            // role 4: temporary key, shows its validity period
            if (lockKey.keyRole == 4) {
                validityLayout.setVisibility(View.VISIBLE);
                if (lockKey.startTime != 0) {
                    showDateTime(lockKey.startTime * 1000, startTimeView);
                } else {
                    startTimeView.setText("");
                }

                if (lockKey.endTime != 0) {
                    showDateTime(lockKey.endTime * 1000, endTimeView);
                } else {
                    endTimeView.setText("");
                }
            } else {
                validityLayout.setVisibility(View.GONE);
            }
        }
    }

    public void cropImage(Uri sourceUri) {
        Uri destinationUri = Uri.fromFile(new File(TEMP_CROP_PATH));

        // A 16:16 ratio forces a square crop. Starting it with this fragment routes the result to
        // onActivityResult under UCrop's request code 69.
        UCrop.of(sourceUri, destinationUri).withAspectRatio(16, 16).start(fragmentManager, this);
    }
}
