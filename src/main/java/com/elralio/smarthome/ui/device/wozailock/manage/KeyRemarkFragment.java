/*
 * Lets the user change the avatar and the remark name of one lock key, passed in as the lockKey
 * argument. The avatar goes from PhotoChooserDialog to the camera (after a CAMERA permission
 * check) or the gallery. It is then cropped square by UCrop into TEMP_CROP_PATH, compressed and
 * uploaded by uploadAvatar, and the returned URL is saved on the key by updateAvatar. The remark
 * goes from an edit dialog capped at 6 characters to updateRemark. Both saves resend the whole key
 * with one field changed, update keyBean only on success, and post a LockKeyEvent with action 1,
 * which onEvent matches to redraw this screen when subscribed.
 */
package com.elralio.smarthome.ui.device.wozailock.manage;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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

import com.elralio.smarthome.api.LockApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.support.image.ImageHelper;
import com.elralio.smarthome.support.api.bean.AvatarUrlBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.elralio.smarthome.support.event.lock.LockKeyEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.view.dialog.EditDialog;
import com.elralio.smarthome.support.view.dialog.PhotoChooserDialog;
import com.elralio.smarthome.util.StoragePaths;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 钥匙备注设置
 */
public class KeyRemarkFragment extends BaseStackFragment {

    /**
     * The camera writes its full-size photo here, and onActivityResult reads it back for cropping.
     */
    private static final String AVATAR_CACHE_PATH = StoragePaths.getTempDir() + "/avatarCache.jpg";
    /**
     * UCrop writes its output here, and uploadAvatar reads it after the crop result arrives.
     */
    private static final String TEMP_CROP_PATH = StoragePaths.getTempDir() + "/tempCrop.jpg";

    private TitleView titleView;
    private View avatarItem;
    private View remarkItem;

    private ImageView avatarView;
    private TextView remarkText;

    /**
     * The key being edited. It is updated in place after each successful save, so later requests
     * send the newest name and avatar.
     */
    private LockKeyBean keyBean;

    /**
     * Created on the first avatar tap and reused afterwards.
     */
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
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Expects a serializable LockKeyBean under lockKey. showKeyInfo then needs avatarView and
        // remarkText, which initView finds.
        keyBean = (LockKeyBean) bundle.getSerializable("lockKey");
        showKeyInfo();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.remark_manage))
                .setBackButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popFragment();
                    }
                });

        avatarView = rootView.findViewById(R.id.iv_avatar);
        remarkText = rootView.findViewById(R.id.tv_remark);

        avatarItem = rootView.findViewById(R.id.item_edit_avatar);
        avatarItem.setOnClickListener(this);

        remarkItem = rootView.findViewById(R.id.item_edit_remark);
        remarkItem.setOnClickListener(this);
    }

    @Override
    public boolean isEventBusEnabled() {
        // Opts this fragment into EventBus so that onEvent can receive LockKeyEvent.
        return true;
    }

    @Override
    public void onClickView(View v) {
        // Each branch that opens a dialog sets this, and the single show call at the end opens it.
        Dialog dialog;
        if (v == avatarItem) {
            // Without a key there is nothing to update, so the chooser is not shown.
            if (keyBean == null) {
                return;
            }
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
            // Avoids showing the same chooser twice on quick repeated taps.
            if (avatarDialog.isShowing()) {
                return;
            }
            dialog = avatarDialog;
        } else if (v == remarkItem) {
            // Prefills the current remark and caps the input at 6 characters.
            dialog = DialogManager.showEditDialog(fragmentManager,
                    getString(R.string.edit_remark),
                    remarkText.getText().toString(),
                    getString(R.string.input_remark),
                    new EditDialog.OnEditConfirmListener() {
                        @Override
                        public void onConfirm(String text) {
                            updateRemark(text);
                        }
                    }).setMaxLength(6);
        } else {
            return;
        }
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockKeyEvent event) {
        int action = event.action;
        // Only actions 0 and 1 carry key data to copy; other actions are ignored.
        if (action == 0 || action == 1) {
            LockKeyBean eventKey = event.lockKeyBean;
            if (eventKey != null) {
                // A key matches only when both keyType and keyId are equal, and only avatar and
                // name are copied before the redraw. Events posted by this fragment carry keyBean
                // itself, so they pass this check.
                if (keyBean != null && keyBean.keyType == eventKey.keyType && TextUtils.equals(keyBean.keyId, eventKey.keyId)) {
                    keyBean.avatar = eventKey.avatar;
                    keyBean.name = eventKey.name;
                    showKeyInfo();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop ends here without changes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Code 1 is the camera. EXTRA_OUTPUT made it write to AVATAR_CACHE_PATH, so the file, not
        // the returned intent, is cropped.
        if (requestCode == 1) {
            cropImage(Uri.fromFile(new File(AVATAR_CACHE_PATH)));
        } else if (requestCode == 2) {
            // Code 2 is the gallery. The picked image arrives as the intent's data URI, and a null
            // intent is skipped.
            if (data != null) {
                Uri uri = data.getData();
                cropImage(uri);
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // The cropped image was written to TEMP_CROP_PATH by cropImage.
            uploadAvatar(TEMP_CROP_PATH);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Code 1 is the camera request from requestCameraPermission. The photo is taken only when
        // the first result is granted.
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

    private void uploadAvatar(String photoPath) {
        // The cropped file is compressed first, and the key this returns is what gets uploaded.
        String imageKey = ImageHelper.compressAvatar(photoPath);
        // This loading dialog stays open through both the upload and updateAvatar. It is dismissed
        // on either failure or on the final success.
        DialogManager.showLoading(fragmentManager, "get_data");
        LockApi.getInstance().uploadAvatar(imageKey, new ResultCallback<AvatarUrlBean>() {
            @Override
            public void onSuccess(AvatarUrlBean result) {
                // The dialog is left open here; updateAvatar closes it once the key itself is
                // saved.
                updateAvatar(result.avatarUrl);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(message);
            }
        });
    }

    /**
     * Saves the new avatar URL on the key while resending its current name and identifiers.
     * keyBean is updated only after the server succeeds.
     */
    private void updateAvatar(String avatarUrl) {
        LockApi.getInstance()
                .updateLockKey(keyBean.thingId, keyBean.name, keyBean.userId, avatarUrl, keyBean.keyType, keyBean.keyId, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        ToastUtil.showToastRes(R.string.change_success);
                        keyBean.avatar = avatarUrl;
                        // Action 1 tells subscribers, onEvent here included, that this key
                        // changed.
                        EventBus.getDefault().post(new LockKeyEvent(1, keyBean));
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        ToastUtil.showToast(message);
                    }
                });
    }

    /**
     * Saves remark as the key's name and keeps its current avatar. An empty or null remark is
     * ignored without a request.
     */
    private void updateRemark(final String remark) {
        if (TextUtils.isEmpty(remark)) {
            return;
        }
        // Nothing is sent when no key was passed in.
        if (keyBean != null) {
            DialogManager.showLoading(fragmentManager, "get_data");
            LockApi.getInstance()
                    .updateLockKey(keyBean.thingId, remark, keyBean.userId, keyBean.avatar,
                            keyBean.keyType, keyBean.keyId, new ResultCallback<Object>() {
                                @Override
                                public void onSuccess(Object result) {
                                    DialogManager.dismissDialog(fragmentManager, "get_data");
                                    ToastUtil.showToastRes(R.string.change_success);
                                    keyBean.name = remark;
                                    EventBus.getDefault().post(new LockKeyEvent(1, keyBean));
                                }

                                @Override
                                public void onFailure(int errorCode, String message) {
                                    DialogManager.dismissDialog(fragmentManager, "get_data");
                                    ToastUtil.showToast(message);
                                }
                            });
        }
    }

    private void requestCameraPermission() {
        int hasPermission = ContextCompat.checkSelfPermission(fragmentManager, Manifest.permission.CAMERA);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            boolean enabled = ActivityCompat.shouldShowRequestPermissionRationale(fragmentManager, Manifest.permission.CAMERA);
            if (enabled) {
                // Request code 1 is matched in onRequestPermissionsResult, which takes the photo
                // once access is granted.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        } else {
            // Permission is already held, so the camera opens directly.
            takePhoto();
        }
    }

    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Code 2 sends the picked image to the gallery branch of onActivityResult.
        startActivityForResult(intent, 2);
    }

    private void takePhoto() {
        File file = new File(AVATAR_CACHE_PATH);
        // The camera app receives a content URI for AVATAR_CACHE_PATH. The authority must match a
        // FileProvider declared as the package name plus .fileprovider.
        Uri uri = FileProvider.getUriForFile(MainApplication.getInstance(),
                MainApplication.getInstance().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }

    /**
     * Shows the key's avatar and remark name, and does nothing when there is no key.
     */
    private void showKeyInfo() {
        if (keyBean != null) {
            GlideUtil.loadIcon(fragmentManager, keyBean.avatar, avatarView);
            remarkText.setText(keyBean.name);
        }
    }

    /**
     * Crops source to a square, since 16:16 is 1:1, and writes the result to TEMP_CROP_PATH. UCrop
     * reports back with UCrop.REQUEST_CROP to this fragment's onActivityResult.
     */
    public void cropImage(Uri source) {
        UCrop.of(source, Uri.fromFile(new File(TEMP_CROP_PATH)))
                .withAspectRatio(16, 16)//设置纵横比:16:16
                .start(fragmentManager, this);
    }
}
