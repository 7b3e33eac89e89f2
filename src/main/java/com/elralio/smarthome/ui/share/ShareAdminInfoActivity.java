/*
 * Shows the signed-in account's avatar and nickname next to a second user that the share API
 * returns for a device or a scene. initView reads the current account from the JSON kept in
 * AppPrefs, then calls loadShareUser, which picks the device or scene query from the intent
 * extras. The result fills the admin avatar, nickname and phone views, and a loading dialog tagged
 * "get_data" covers the request.
 */
package com.elralio.smarthome.ui.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.api.DeviceShareApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.ShareUserBean;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;
import com.alibaba.fastjson.JSON;

public class ShareAdminInfoActivity extends BaseStackActivity {

    private TitleView titleView;
    private ImageView avatarView;
    private ImageView adminAvatarView;
    private TextView nameView;
    private TextView adminNameView;
    private TextView adminInfoView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_admin_info;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {

        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.share_list)).bindActivity(this);

        avatarView = findViewById(R.id.iv_avatar);
        adminAvatarView = findViewById(R.id.iv_avatar_admin);
        nameView = findViewById(R.id.tv_name);
        adminNameView = findViewById(R.id.tv_name_admin);
        adminInfoView = findViewById(R.id.tv_info_admin);

        // Any parse or load error is printed and skipped, so the screen still queries the other
        // user without the local account data.
        try {
            UserBean accountBean = JSON.parseObject(AppPrefs.getInstance().getCurrentAccountInfo(), UserBean.class);
            ShareUserBean shareBean = new ShareUserBean(accountBean);
            GlideUtil.loadImage(this, shareBean.avatar, avatarView, null);
            nameView.setText(shareBean.getNickname());
        }catch (Exception e){
            e.printStackTrace();
        }
        loadShareUser();
    }

    private void loadShareUser() {
        // deviceId takes precedence: when it is present, sceneId is ignored. When it is absent,
        // the scene query runs with whatever sceneId holds, including null.
        String deviceId = getIntent().getStringExtra("deviceId");
        String sceneId = getIntent().getStringExtra("sceneId");

        DialogManager.showLoading(ShareAdminInfoActivity.this, "get_data");
        if (deviceId != null) {
            DeviceShareApi.getInstance().queryShareUserByThing(deviceId, new ResultCallback<ShareUserBean>() {
                @Override
                public void onFailure(int errCode, String errMsg) {
                    DialogManager.dismissDialog(ShareAdminInfoActivity.this, "get_data");
                    // On failure the admin views stay empty, and the server message is shown as a
                    // toast.
                    ToastUtil.showToast(errMsg);
                }

                @Override
                public void onSuccess(ShareUserBean result) {
                    // The dialog is dismissed only after the admin views are filled.
                    GlideUtil.loadImage(ShareAdminInfoActivity.this, result.avatar, adminAvatarView, null);
                    adminNameView.setText(result.getNickname());
                    adminInfoView.setText(result.phone);
                    DialogManager.dismissDialog(ShareAdminInfoActivity.this, "get_data");
                }
            });
        } else {
            // Handled the same way as the device branch; only the query differs.
            DeviceShareApi.getInstance().queryShareUserByScene(sceneId, new ResultCallback<ShareUserBean>() {
                @Override
                public void onFailure(int errCode, String errMsg) {
                    DialogManager.dismissDialog(ShareAdminInfoActivity.this, "get_data");
                    ToastUtil.showToast(errMsg);
                }

                @Override
                public void onSuccess(ShareUserBean result) {
                    GlideUtil.loadImage(ShareAdminInfoActivity.this, result.avatar, adminAvatarView, null);
                    adminNameView.setText(result.getNickname());
                    adminInfoView.setText(result.phone);
                    DialogManager.dismissDialog(ShareAdminInfoActivity.this, "get_data");
                }
            });
        }
    }

    @Override
    public void onClickView(View view) {

    }

    @Override
    public boolean useLightStatusBar() {
        return true;
    }

}
