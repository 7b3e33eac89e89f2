/*
 * Edits one lock key's avatar and remark. The key arrives as the serializable "lockKey" argument.
 * A remark edit goes from a dialog to changeRemark; an avatar edit goes camera or album, then a
 * UCrop square crop, then compression, upload and changeAvatarUrl. Both save paths send every
 * field of the key with one value replaced, and on success they update the local bean and post
 * LockKeyEvent action 1. onEvent receives that post too and redraws when keyType and keyId match.
 */
package com.elralio.smarthome.ui.device.wozailock.manage;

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

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.LockApiUnit;
import com.elralio.smarthome.support.api.bean.AvatarUrlBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.elralio.smarthome.support.event.lock.LockKeyEvent;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.support.image.ImageHelper;
import com.elralio.smarthome.util.StoragePaths;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.ChoosePictureDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.support.view.dialog.EditDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WozailockKeyRemarkFragment extends BaseStackFragment {

    /**
     * onActivityResult tells camera, album and crop results apart by these two codes and
     * UCrop.REQUEST_CROP.
     */
    private static final int PORTRAIT_IMAGE_TAKE = 1;
    private static final int PORTRAIT_IMAGE_ALBUM = 2;

    /**
     * Has the same value as PORTRAIT_IMAGE_TAKE, but permission results and activity results come
     * back through separate callbacks, so they do not clash.
     */
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 1;
    private static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;

    /**
     * Fixed paths in the temp folder: the camera writes to the first and UCrop to the second, so
     * each new pick overwrites the last.
     */
    private static final String IMAGE_CAPTURE_PATH = StoragePaths.getTempDir()+"/avatarCache.jpg";
    private static final String IMAGE_CROP_PATH = StoragePaths.getTempDir()+"/tempCrop.jpg";

    /**
     * Tag used to show and dismiss the loading dialog; every request path dismisses it by this tag
     * on success and on failure.
     */
    private static final String GET_DATA = "get_data";

    private TitleView titleView;
    private ImageView iv_avatar;
    private TextView tv_remark;
    private View item_edit_avatar;
    private View item_edit_remark;

    /**
     * Read from the arguments, then changed in place after a successful save or a matching event.
     */
    private LockKeyBean lockKeyBean;
    /**
     * Created on the first avatar click and reused later; the isShowing check prevents a second
     * show.
     */
    private ChoosePictureDialog choosePictureDialog;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_key_remark;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.remark_manage))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popFragment();
                    }
                });

        iv_avatar = rootView.findViewById(R.id.iv_avatar);
        tv_remark = rootView.findViewById(R.id.tv_remark);

        item_edit_avatar = rootView.findViewById(R.id.item_edit_avatar);
        item_edit_avatar.setOnClickListener(this);
        item_edit_remark = rootView.findViewById(R.id.item_edit_remark);
        item_edit_remark.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // If "lockKey" is missing the bean is null: updateView draws nothing, and both edit paths
        // return without sending a request.
        lockKeyBean = (LockKeyBean)getArguments().getSerializable("lockKey");

        updateView();
    }

    private void updateView(){
        if (lockKeyBean != null) {
            GlideUtil.loadLockKeyAvatar(fragmentManager, lockKeyBean.avatar, iv_avatar);
            tv_remark.setText(lockKeyBean.name);
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == item_edit_avatar) {
            if (lockKeyBean == null) return;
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
        } else if (v == item_edit_remark) {
            // Prefilled with the remark currently shown and limited to 6 characters.
            DialogUtil.getEditDialog(fragmentManager, getString(R.string.edit_remark),
                    tv_remark.getText().toString(), getString(R.string.input_remark),
                    new EditDialog.OnEditConfirmListener() {
                @Override
                public void onConfirm(String content) {
                    changeRemark(content);
                }
            }).setMaxLength(6).show();
        }
    }

    private void changeRemark(final String text) {
        // An empty remark is ignored and no request is sent.
        if (TextUtils.isEmpty(text)) return;
        if (lockKeyBean != null) {
            DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
            // The save call takes the whole set of key fields, so all current values are passed
            // again with only the name replaced.
            LockApiUnit.getInstance().saveLockKeyDetails(lockKeyBean.thingId, text,
                    lockKeyBean.userId, lockKeyBean.avatar, lockKeyBean.keyType,
                    lockKeyBean.keyId, new CommonApiListener() {
                        @Override
                        public void onSuccess(Object bean) {
                            DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                            ToastUtil.showToastRes(R.string.change_success);
                            // The local name changes only after the server accepts it; the posted
                            // event comes back to onEvent here, which redraws the view.
                            lockKeyBean.name = text;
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
     * Whether or not a rationale would be shown, the same request is made; a grant arrives in
     * onRequestPermissionsResult, which starts the camera.
     */
    private void checkCameraPermission() {
        int hasPermissionCamera = ContextCompat.checkSelfPermission(fragmentManager, PERMISSION_CAMERA);
        if (hasPermissionCamera != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentManager, PERMISSION_CAMERA)) {
                //用户拒绝权限后再次请求权限
                requestPermissions(new String[]{PERMISSION_CAMERA},PERMISSION_CAMERA_REQUEST_CODE);
            } else {
                requestPermissions(new String[]{PERMISSION_CAMERA},PERMISSION_CAMERA_REQUEST_CODE);
            }
        } else {
            //有权限执行的代码
            startCamera();
        }
    }

    private void startCamera() {
        File file = new File(IMAGE_CAPTURE_PATH);
        // The camera app gets a content Uri from the app's ".fileprovider" authority.
        // onActivityResult later reads the same file back through a file Uri of
        // IMAGE_CAPTURE_PATH.
        Uri imageUri = FileProvider.getUriForFile(MainApplication.getInstance(),
                MainApplication.getInstance().getPackageName()+".fileprovider", file);
        //创建拍照意图
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//设置文件保存路径
        startActivityForResult(intent, PORTRAIT_IMAGE_TAKE);
    }

    private void startAlbum() {
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, PORTRAIT_IMAGE_ALBUM);
    }

    /*
    * @param uri 需要裁剪文件的Uri类型地址
    */
    public void startPhotoZoom(Uri uri) {
        // 将cropFile文件转化为Uri，作为裁剪后图片的保存路径
        File cropFile = new File(IMAGE_CROP_PATH);
        Uri cropUri = Uri.fromFile(cropFile);
        // A 16:16 ratio means a square crop. UCrop reports back to this fragment's
        // onActivityResult with UCrop.REQUEST_CROP.
        UCrop.of(uri, cropUri)
                .withAspectRatio(16f, 16f)
                .start(fragmentManager, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CAMERA_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //拍照权限打开，相机
                    startCamera();
                } else {
                    ToastUtil.showToastRes(R.string.Toast_Permission_Denied);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, and an album result without data is skipped.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PORTRAIT_IMAGE_TAKE) {
                File file = new File(IMAGE_CAPTURE_PATH);
                Uri imageUri = Uri.fromFile(file);
                startPhotoZoom(imageUri);
            } else if (requestCode ==  PORTRAIT_IMAGE_ALBUM && data != null) {
                Uri imageUri = data.getData();
                startPhotoZoom(imageUri);
            } else if (requestCode ==  UCrop.REQUEST_CROP) {
                // The crop result is not read from the Intent; the fixed IMAGE_CROP_PATH that
                // startPhotoZoom gave UCrop is used.
                changeAvatar(IMAGE_CROP_PATH);
            }
        }
    }

    private void changeAvatar(String avatarPath) {
        // compressAvatar returns the path that is uploaded. The loading dialog stays open across
        // both requests and is closed by an upload failure or by changeAvatarUrl.
        avatarPath = ImageHelper.compressAvatar(avatarPath);
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);

        LockApiUnit.getInstance().uploadAvatar(avatarPath, new CommonApiListener<AvatarUrlBean>() {
            @Override
            public void onSuccess(AvatarUrlBean bean) {
                changeAvatarUrl(bean.avatarUrl);
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    private void changeAvatarUrl(final String avatarUrl) {
        // Saves the uploaded URL with the current name and other fields, so a remark saved earlier
        // is kept.
        LockApiUnit.getInstance().saveLockKeyDetails(lockKeyBean.thingId, lockKeyBean.name,
                lockKeyBean.userId, avatarUrl, lockKeyBean.keyType, lockKeyBean.keyId,
                new CommonApiListener() {
                    @Override
                    public void onSuccess(Object bean) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        ToastUtil.showToastRes(R.string.change_success);
                        // The local avatar changes only after the save succeeds, and then the
                        // event is posted.
                        lockKeyBean.avatar = avatarUrl;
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
        // Turns on EventBus delivery, which onEvent needs.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockKeyEvent event) {
        // Actions 0 and 1 are handled. A key matches when keyType is equal and keyId is equal by
        // TextUtils.equals, which treats two nulls as equal; the avatar and name are copied over
        // and the view is redrawn.
        if (event.action == 0 || event.action == 1) {
            LockKeyBean bean = event.lockKeyBean;
            if (bean == null) return;
            if (lockKeyBean != null) {
                if (lockKeyBean.keyType == bean.keyType &&
                        TextUtils.equals(lockKeyBean.keyId, bean.keyId)) {
                    lockKeyBean.avatar = bean.avatar;
                    lockKeyBean.name = bean.name;
                    updateView();
                }
            }
        }
    }
}
