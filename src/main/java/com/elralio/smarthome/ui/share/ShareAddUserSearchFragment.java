/*
 * Shows the result of a user lookup passed in through the fragment arguments, and lets the user
 * share devices or a scene with the user who was found. initView binds the views and click
 * handlers. initData then reads the "success" flag and either fills the result card from the
 * serialized ShareUserBean or shows the failure layout. The share button picks one of three share
 * calls, based on which target is present in the arguments or in the host intent; on success it
 * posts a ShareUserEvent and leaves this screen. The invite button opens a dialog that shares a
 * download web page to WeChat through the UMeng share SDK.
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
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.ShareApiUnit;
import com.elralio.smarthome.support.api.bean.ShareUserBean;
import com.elralio.smarthome.support.event.ShareUserEvent;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.ShareAppDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ShareAddUserSearchFragment extends BaseStackFragment {

    private TitleView titleView;
    private View layout_result_success;
    private View layout_result_failed;
    private ImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView btn_share;
    private TextView btn_invite_download;

    /**
     * The user found by the search. It is set only on the success path of initData, and every
     * share call in onClickView reads its uId, so those calls rely on that path having run.
     */
    private ShareUserBean shareUserBean;

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        // The back icon pops only this fragment, returning to the previous entry in the fragment
        // stack.
        titleView.title(getString(R.string.add_share))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popFragment();
                    }
                });

        layout_result_success = rootView.findViewById(R.id.layout_result_success);

        layout_result_failed = rootView.findViewById(R.id.layout_result_failed);

        iv_avatar = (ImageView) rootView.findViewById(R.id.iv_avatar);
        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        tv_phone = (TextView) rootView.findViewById(R.id.tv_phone);
        btn_share = (TextView) rootView.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
        btn_invite_download = (TextView) rootView.findViewById(R.id.btn_invite_download);
        btn_invite_download.setOnClickListener(this);
        // The invite button starts hidden, so its dialog can only be opened once the view is made
        // visible.
        btn_invite_download.setVisibility(View.GONE);

        btn_invite_download.setVisibility(View.GONE);
        btn_invite_download.setVisibility(View.GONE);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The bundle is used without a null check, so this fragment must be created with
        // arguments. Bundle.getBoolean returns false for a missing key, so a bundle without
        // "success" shows the failure layout.
        Bundle bundle = getArguments();  //取得聲明fragment時的參數
        boolean success = bundle.getBoolean("success");
        if(success){
            // The "shareUser" entry must be present whenever success is true, because its avatar,
            // nickname and phone are read immediately below.
            shareUserBean = (ShareUserBean) bundle.getSerializable("shareUser");

            // In each branch exactly one of the success and failure layouts is visible.
            layout_result_success.setVisibility(View.VISIBLE);

            layout_result_failed.setVisibility(View.GONE);

            GlideUtil.loadAvatar(fragmentManager, shareUserBean.avatar, iv_avatar);
            tv_name.setText(shareUserBean.getNickname());
            tv_phone.setText(shareUserBean.phone);

        }else{
            layout_result_success.setVisibility(View.GONE);

            layout_result_failed.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share_add_user_search;
    }

    @Override
    public void onClickView(View v) {
        // Share targets are tried in a fixed order: deviceId first, then deviceIdList, then
        // sceneId from the host intent. For example, arguments holding both deviceId and a
        // deviceIdList trigger only the single-device share. If the arguments are null or no
        // target is present, the click does nothing.
        if(v == btn_share){
            // 共享
            String sceneId = fragmentManager.getIntent().getStringExtra("sceneId");
            // These are the same arguments that initData read, but sceneId comes from the host
            // activity's intent, so it is read before the null check.
            Bundle bundle = getArguments();  //取得聲明fragment時的參數
            if(bundle != null){
                String deviceId = bundle.getString("deviceId");
                ArrayList<String> deviceIdList = bundle.getStringArrayList("deviceIdList");
                if(deviceId != null){
                    // On success the stack returns to ShareUsersFragment and a ShareUserEvent
                    // carrying the shared user is posted, so subscribers can update their user
                    // lists.
                    ShareApiUnit.getInstance().shareDevice(deviceId, shareUserBean.uId, new CommonApiListener<Object>() {
                        @Override
                        public void onSuccess(Object bean) {
                            ToastUtil.showToastRes(R.string.share_success);
                            // 返回到管理用户的页面
                            popToFragment(ShareUsersFragment.class, false);
                            EventBus.getDefault().post(new ShareUserEvent(0, shareUserBean));
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            // On failure only the server message is shown, and the user stays on
                            // this screen to try again.
                            ToastUtil.showToast(msg);
                        }
                    });
                }else if(deviceIdList != null){
                    // The batch share posts the event and then finishes the whole host activity
                    // instead of popping back to a fragment.
                    ShareApiUnit.getInstance().shareDeviceBatch(deviceIdList, shareUserBean.uId, new CommonApiListener<Object>() {
                        @Override
                        public void onSuccess(Object bean) {
                            ToastUtil.showToastRes(R.string.share_success);
                            // 结束
                            EventBus.getDefault().post(new ShareUserEvent(0, shareUserBean));
                            fragmentManager.finish();
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            ToastUtil.showToast(msg);
                        }
                    });
                }else if(sceneId != null){
                    // The scene share has the same success and failure handling as the
                    // single-device share.
                    ShareApiUnit.getInstance().shareScene(sceneId, shareUserBean.uId, new CommonApiListener<Object>() {
                        @Override
                        public void onSuccess(Object bean) {
                            ToastUtil.showToastRes(R.string.share_success);
                            // 返回到管理用户的页面
                            popToFragment(ShareUsersFragment.class, false);
                            EventBus.getDefault().post(new ShareUserEvent(0, shareUserBean));
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            ToastUtil.showToast(msg);
                        }
                    });
                }
            }
        }else if(v == btn_invite_download){
            // 微信分享出去下载
            ShareAppDialog dialog = new ShareAppDialog(fragmentManager);
            // Each dialog option maps to a SHARE_MEDIA target that is passed to shareWechat: chat
            // or moments.
            dialog.setShareAppListener(new ShareAppDialog.ShareAppListener() {
                @Override
                public void onShareWechat() {
                    shareWechat(SHARE_MEDIA.WEIXIN);
                }

                @Override
                public void onShareWechatCircle() {
                    shareWechat(SHARE_MEDIA.WEIXIN_CIRCLE);
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a web link card with a title, a thumbnail from app resources and a description, then
     * launches a ShareAction on the chosen platform. The callbacks only show a toast on error or
     * cancel; start and result are ignored. The install check tests SHARE_MEDIA.WEIXIN for both
     * targets.
     */
    private void shareWechat(SHARE_MEDIA platform){
        // Returns early with a toast, so no ShareAction is started when the app is not installed.
        if(!UMShareAPI.get(fragmentManager).isInstall(fragmentManager, SHARE_MEDIA.WEIXIN)){
            ToastUtil.showToast("还未安装微信");
            return;
        }
        UMWeb web = new UMWeb("http://download.app.example/SmartHomeDownload.html");
        web.setTitle("下载示例智能，和我一起共同守护家~");
        UMImage thumb =  new UMImage(fragmentManager, R.mipmap.logo_share);
        web.setThumb(thumb);
        web.setDescription("开启智能生活新方式");
        new ShareAction(fragmentManager).setPlatform(platform).withMedia(web)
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
    public void onDestroy() {
        // Releases the UMShareAPI instance obtained for the host activity before the fragment
        // itself is destroyed.
        UMShareAPI.get(fragmentManager).release();
        super.onDestroy();
    }
}
