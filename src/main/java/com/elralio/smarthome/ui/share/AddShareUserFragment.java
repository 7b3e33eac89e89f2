/*
 * Shows the result of a user lookup passed in through the fragment arguments. When a user was
 * found, the owner can grant that user access to a device, a batch of devices or a scene. When no
 * user was found, the owner can instead invite someone to download the app through a share sheet.
 * initData fills views that initView binds, so initView has to run first. A successful grant posts
 * a ShareUserEvent so that list screens reload. The invite button opens ShareDialog, and each of
 * its two callbacks calls shareWebPage with its own platform constant.
 */
package com.elralio.smarthome.ui.share;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.DeviceShareApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.ShareUserBean;
import com.elralio.smarthome.support.event.ShareUserEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.ShareDialog;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AddShareUserFragment extends BaseStackFragment {

    /**
     * Set only when the arguments report success, and the grant calls in onClickView read its uId.
     */
    private ShareUserBean shareUser;

    private TitleView titleView;

    private View successLayout;
    private ImageView avatarView;
    private TextView nameView;
    private TextView phoneView;
    private TextView shareButton;
    private View failedLayout;
    private TextView inviteButton;

    /**
     * Builds a web card from a link, a title, the logo thumbnail and a description, then sends it
     * to the given platform through ShareAction. The install check always asks about WEIXIN,
     * whatever share_media is, so both the chat and the circle targets stop with a toast when that
     * app is absent. Only errors and cancellations give the user any feedback.
     */
    private void shareWebPage(SHARE_MEDIA share_media) {
        UMShareAPI umShareAPI = UMShareAPI.get(fragmentManager);
        boolean isInstall = umShareAPI.isInstall(fragmentManager, SHARE_MEDIA.WEIXIN);
        if (!isInstall) {
            ToastUtil.showToast("还未安装微信");
            return;
        }
        String url = "http://download.example/SmartHomeDownload.html";
        UMWeb web = new UMWeb(url);
        web.setTitle("下载示例家居，和我一起共同守护家~");//标题
        UMImage image = new UMImage(fragmentManager, R.mipmap.logo_share);
        web.setThumb(image);  //缩略图
        web.setDescription("开启智能生活新方式");//描述

        new ShareAction(fragmentManager).setPlatform(share_media)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        ToastUtil.showToast("分享发生错误");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        ToastUtil.showToast("取消分享");
                    }
                })
                .share();
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share_add_user_search;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A missing "success" key reads as false, so that case shows the failed layout.
        boolean success = args.getBoolean("success");
        if (success) {
            // The found user is expected as a Serializable ShareUserBean under "shareUser". Its
            // avatar, nickname and phone fill the result card.
            shareUser = (ShareUserBean) args.getSerializable("shareUser");
            successLayout.setVisibility(View.VISIBLE);
            failedLayout.setVisibility(View.GONE);
            GlideUtil.loadImage(fragmentManager, shareUser.avatar, avatarView, null);
            nameView.setText(shareUser.getNickname());
            phoneView.setText(shareUser.phone);
        } else {
            successLayout.setVisibility(View.GONE);
            failedLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the share API held for the hosting activity before the base class tears down.
        UMShareAPI.get(fragmentManager).release();
        super.onDestroy();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_share))
                .setLeftIcon(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popFragment();
                    }
                });

        successLayout = rootView.findViewById(R.id.layout_result_success);
        failedLayout =  rootView.findViewById(R.id.layout_result_failed);
        avatarView = (ImageView)rootView.findViewById(R.id.iv_avatar);
        nameView = (TextView)rootView.findViewById(R.id.tv_name);
        phoneView = (TextView)rootView.findViewById(R.id.tv_phone);
        shareButton = (TextView) rootView.findViewById(R.id.btn_share);
        // Both buttons send their clicks to this fragment, and onClickView tells them apart by
        // comparing the views.
        shareButton.setOnClickListener(this);

        inviteButton = (TextView)rootView.findViewById(R.id.btn_invite_download);
        inviteButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View view) {
        if (view == shareButton) {
            // sceneId comes from the activity intent, while device targets come from the fragment
            // arguments. The branches below check deviceId, then deviceIdList, then sceneId, so a
            // single device wins when several are present, and nothing happens when none is set.
            String sceneId = fragmentManager.getIntent().getStringExtra("sceneId");
            Bundle args = getArguments();
            // Without arguments this return also skips the scene branch, even when the intent
            // carries a sceneId.
            if (args == null){
                return;
            }
            String deviceId = args.getString("deviceId");
            ArrayList<String> deviceIdList = args.getStringArrayList("deviceIdList");
            if (deviceId != null) {
                // For a single device, success pops back to ShareUserListFragment before posting
                // the event that tells other screens to refresh.
                DeviceShareApi.getInstance().grantThingAccess(deviceId, shareUser.uId, new ResultCallback<Object>() {
                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        ToastUtil.showToast(errMsg);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        ToastUtil.showToastRes(R.string.share_success);
                        // 刷新分享成员
                        popToFragment(ShareUserListFragment.class, false);
                        EventBus.getDefault().post(new ShareUserEvent(0, shareUser));
                    }
                });
            }else if(deviceIdList != null){
                DeviceShareApi.getInstance().grantThingsAccess(deviceIdList, shareUser.uId, new ResultCallback<Object>() {
                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        ToastUtil.showToast(errMsg);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        ToastUtil.showToastRes(R.string.share_success);
                        EventBus.getDefault().post(new ShareUserEvent(0, shareUser));
                        // For a batch grant, success finishes the hosting activity instead of
                        // popping to a fragment.
                        fragmentManager.finish();
                    }
                });
            }else if (sceneId != null){
                DeviceShareApi.getInstance().grantSceneAccess(sceneId, shareUser.uId, new ResultCallback<Object>() {
                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        ToastUtil.showToast(errMsg);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        ToastUtil.showToastRes(R.string.share_success);
                        // 刷新分享成员
                        popToFragment(ShareUserListFragment.class, false);
                        EventBus.getDefault().post(new ShareUserEvent(0, shareUser));
                    }
                });
            }

        } else if (view == inviteButton) {
            // The dialog offers two targets, and each one maps to its own SHARE_MEDIA constant for
            // shareWebPage.
            ShareDialog shareDialog = new ShareDialog(fragmentManager);
            shareDialog.setListener(new ShareDialog.OnShareListener() {
                @Override
                public void onShareWechat() {
                    shareWebPage(SHARE_MEDIA.WEIXIN);
                }

                @Override
                public void onShareWechatCircle() {
                    shareWebPage(SHARE_MEDIA.WEIXIN_CIRCLE);
                }
            });
            shareDialog.show();
        }
    }
}
