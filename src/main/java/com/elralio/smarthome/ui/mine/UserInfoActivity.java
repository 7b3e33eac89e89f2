/*
 * Shows the signed-in user's phone, nickname and avatar from the account JSON cached in AppPrefs,
 * and lets the user edit them. Nickname edits and avatar uploads go through UserApi behind a
 * loading dialog tagged "get_data", which each callback dismisses. A new avatar follows a fixed
 * path: the camera (request 1, after the CAMERA permission, also requested with code 1) or the
 * gallery (request 2) yields an image, cropImage hands it to UCrop, and the UCrop.REQUEST_CROP
 * result is compressed and uploaded from TEMP_CROP_PATH. An AccountEvent with action 1, delivered
 * on the main thread, re-reads the cached account into the views.
 */
package com.elralio.smarthome.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.UserApi;
import com.elralio.smarthome.support.image.ImageHelper;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.StoragePaths;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.event.AccountEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.view.dialog.EditDialog;
import com.elralio.smarthome.support.view.dialog.PhotoChooserDialog;
import com.elralio.smarthome.ui.login.ResetPasswordActivity;
import com.xinqihome.smarthome.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends BaseStackActivity {

    private TitleView titleView;
    private ImageView avatarView;
    private TextView userIdView;
    private TextView nicknameView;
    private View userIdItem;
    private View avatarItem;
    private View nicknameItem;
    private View passwordItem;
    private View closeAccountButton;
    private PhotoChooserDialog avatarDialog;

    /**
     * Camera output file. openCamera exposes it through the FileProvider as EXTRA_OUTPUT, and
     * onActivityResult reads it back as a plain file Uri for request code 1 instead of taking
     * anything from the result Intent.
     */
    private final static String AVATAR_CACHE_PATH = StoragePaths.getTempDir() + "/avatarCache.jpg";
    /**
     * The cropper writes its result here, and REQUEST_CROP uploads from this same path. Both
     * constants must keep pointing at the same file.
     */
    private final static String TEMP_CROP_PATH = StoragePaths.getTempDir() + "/tempCrop.jpg";

    @Override
    public boolean isFinishOnLogout() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.edit_user_info))
                .setOnBackClickListener(this);
        avatarView = findViewById(R.id.iv_avatar);
        userIdView = findViewById(R.id.tv_user_id);
        nicknameView = findViewById(R.id.tv_user_nickname);
        userIdItem = findViewById(R.id.item_user_id);
        avatarItem = findViewById(R.id.item_edit_avatar);
        nicknameItem = findViewById(R.id.item_edit_nickname);
        passwordItem = findViewById(R.id.item_edit_password);
        userIdItem.setOnClickListener(this);
        avatarItem.setOnClickListener(this);
        nicknameItem.setOnClickListener(this);
        passwordItem.setOnClickListener(this);
        closeAccountButton = findViewById(R.id.btn_close_account);
        closeAccountButton.setOnClickListener(this);
        // Runs last because it writes into the views found above, so the screen first shows
        // whatever the cached account holds.
        loadUserInfo();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, so no crop or upload starts.
        if (Activity.RESULT_OK == resultCode) {
            Uri imageUri;
            // Request 1 is the camera launched by openCamera. The photo was written to
            // AVATAR_CACHE_PATH, so the Uri is built from that file rather than from data.
            if (1 == requestCode) {
                imageUri = Uri.fromFile(new File(AVATAR_CACHE_PATH));
            } else if (2 == requestCode && data != null) {
                // Request 2 is the gallery pick, and its content Uri comes in data. A gallery
                // result with a null data Intent falls through to the else branch and is dropped.
                imageUri = data.getData();
            } else {
                // Any other request code ends here: the crop result is uploaded and everything
                // else is ignored, so only camera and gallery results reach cropImage.
                if (UCrop.REQUEST_CROP == requestCode) {
                    //裁剪好的头像，在本地的地址
                    uploadAvatar(TEMP_CROP_PATH);
                }
                return;
            }
            cropImage(imageUri);
        }
    }

    @Override
    public void onClickView(View v) {
        // Each branch that reaches dialog.show() assigns dialog first; the password branch and
        // unknown views return before it.
        Dialog dialog;
        if (v == avatarItem) {
            // The photo chooser is built once and reused, so its listener is set only on first
            // use.
            if (avatarDialog == null) {
                avatarDialog = new PhotoChooserDialog(this);
                avatarDialog.setListener(new PhotoChooserDialog.OnPhotoChooseListener() {
                    @Override
                    public void onTakePhoto() {
                        checkCameraPermission();
                    }

                    @Override
                    public void onChooseAlbum() {
                        pickImageFromGallery();
                    }
                });
            }
            // A second tap while the chooser is visible would otherwise call show() again on the
            // same dialog.
            if (avatarDialog.isShowing()) return;
            dialog = avatarDialog;
        } else if (v == nicknameItem) {
            // Prefills the dialog with the current nickname and caps input at 6 characters. A
            // confirmed empty value is dropped by updateNickname.
            dialog = DialogManager.showEditDialog(this, getString(R.string.edit_nickname), nicknameView.getText().toString(), getString(R.string.input_nickname),
                    new EditDialog.OnEditConfirmListener() {
                        @Override
                        public void onConfirm(String content) {
                            updateNickname(content);
                        }
                    }).setMaxLength(6);
        }else if (v == passwordItem){
            startActivity(new Intent(this,ResetPasswordActivity.class));
            return;
        }else if (v == closeAccountButton){
            // The content is passed empty here and replaced below with the styled message.
            CommonDialog commonDialog= DialogManager.showConfirmDialog(this,null,"", getString(R.string.ok));
            dialog = commonDialog;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("如需注销账号，请联系400-555-0100申请人工处理。\n\n收到来电后我们将在5个工作日内完成注销。");
            // Indices 10 to 22 (end exclusive) color the twelve characters of the contact number
            // that follow the ten-character lead-in. Any change to the message text must move
            // these indices with it.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.colorPrimary)), 10, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            commonDialog.getContentView().setText(spannableStringBuilder);
            commonDialog.getContentView().setGravity(Gravity.START);
            commonDialog.setPositiveDefaultColor();
        }else {
            return;
        }
        dialog.show();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountEvent e) {
        // Only action 1 reloads, and the views are refilled from AppPrefs, not from the network.
        if (e.action == 1) {
            loadUserInfo();
        }
    }

    private void refreshUserInfo() {
        UserApi.getInstance().fetchUserInfo(new ResultCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean user) {

            }

            @Override
            public void onFailure(int errCode, String msg) {

            }
        });
    }

    /**
     * If the user is not logged in, or the cached JSON is missing or fails to parse (the exception
     * is only printed), the views keep their current text and avatar.
     */
    private void loadUserInfo() {
        if (AppPrefs.getInstance().isLogin()) {
            UserBean user = null;
            try {
                String accountInfo = AppPrefs.getInstance().getCurrentAccountInfo();
                user = JSON.parseObject(accountInfo, UserBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (user != null) {
                userIdView.setText(user.phone);
                nicknameView.setText(user.nick);
                GlideUtil.loadAvatar(this, user.avatar, this.avatarView);
            }
        }
    }

    private void updateNickname(String newName) {
        // Empty input does nothing: no loading dialog and no request.
        if (TextUtils.isEmpty(newName)) return;
        // dismissDialog uses the "get_data" tag to close this same loading dialog in either
        // callback.
        DialogManager.showLoading(this, "get_data");
        UserApi.getInstance().updateNickname(newName, new ResultCallback<Object>() {
            @Override
            public void onFailure(int code, String msg) {
                DialogManager.dismissDialog(UserInfoActivity.this, "get_data");
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(Object data) {
                DialogManager.dismissDialog(UserInfoActivity.this, "get_data");
                ToastUtil.showToastRes(R.string.change_success);
                refreshUserInfo();
            }
        });
    }

    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 routes the picked image to the gallery branch of onActivityResult.
        startActivityForResult(intent, 2);
    }

    private void checkCameraPermission() {
        // Without the CAMERA permission, the camera opens later from onRequestPermissionsResult
        // under permission request code 1. With the permission, it opens at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            if (shouldShow) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        File file = new File(AVATAR_CACHE_PATH);
        // The authority is the package name plus ".fileprovider", so it must match the provider
        // declared for this app. The camera app writes through this content Uri into
        // AVATAR_CACHE_PATH.
        Uri imageUri = FileProvider.getUriForFile(MainApplication.getInstance(), MainApplication.getInstance().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // This code 1 is an activity request code, separate from the permission request code 1
        // used in checkCameraPermission.
        startActivityForResult(intent, 1);
    }

    private void uploadAvatar(String path) {
        // The cropped file is compressed first, and uploadFile receives the key that
        // compressAvatar returns.
        String key = ImageHelper.compressAvatar(path);
        DialogManager.showLoading(this, "get_data");
        UserApi.getInstance().uploadFile(key, new ResultCallback<Object>() {
            @Override
            public void onFailure(int code, String msg) {
                DialogManager.dismissDialog(UserInfoActivity.this, "get_data");
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(Object data) {
                DialogManager.dismissDialog(UserInfoActivity.this, "get_data");
                ToastUtil.showToastRes(R.string.change_success);
                refreshUserInfo();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (1 == requestCode) {
            // an interrupted request delivers no results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastUtil.showToastRes(R.string.Toast_Permission_Denied);
            }
        } else {
            // Permission results for other request codes go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The 16:16 ratio makes the avatar crop square. The crop result comes back to onActivityResult
     * as UCrop.REQUEST_CROP.
     */
    public void cropImage(Uri source) {
        // The source is a file Uri for camera photos and a content Uri for gallery picks, and both
        // are cropped into the same output file.
        UCrop.of(source, Uri.fromFile(new File(TEMP_CROP_PATH)))
                .withAspectRatio(16, 16)
                .start(this);
    }

}
