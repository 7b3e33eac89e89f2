/*
 * Shows the logged-in user's name and avatar and opens the account-related screens from the
 * profile menu. The user is read from the stored account JSON in initData and again on each
 * AccountEvent with action 1, which arrives on the main thread. Each menu row and the edit button
 * dispatch through onClickView to one activity apiece.
 */
package com.elralio.smarthome.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.prefs.AppPrefs;
import com.alibaba.fastjson.JSON;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.event.AccountEvent;
import com.elralio.smarthome.ui.mine.FeedbackActivity;
import com.elralio.smarthome.ui.mine.SettingsActivity;
import com.elralio.smarthome.ui.mine.UserInfoActivity;
import com.elralio.smarthome.ui.record.all.AllRecordActivity;
import com.elralio.smarthome.ui.share.ShareActivity;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseStackFragment {

    private View editButton;
    private View messageItem;
    private View shareItem;
    private View feedbackItem;
    private View settingsItem;

    private ImageView avatarView;
    private TextView userNameView;

    @Override
    protected View getStatusBarPaddingView() {
        // The header itself takes the status bar padding, so it is looked up here rather than
        // stored in a field.
        return rootView.findViewById(R.id.layout_header);
    }

    @Override
    public boolean useLightStatusBar() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The views must already be bound when this runs, because it writes into userNameView and
        // avatarView.
        refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountEvent accountEvent) {
        // Other action values are ignored and leave the displayed user as it is.
        if (accountEvent.action == 1) {
            refreshUserInfo();
        }
    }

    @Override
    public void initView() {
        avatarView = rootView.findViewById(R.id.iv_avatar);

        editButton = rootView.findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);

        userNameView = rootView.findViewById(R.id.tv_user_name);

        messageItem = rootView.findViewById(R.id.item_message);
        shareItem = rootView.findViewById(R.id.item_share_manage);
        feedbackItem = rootView.findViewById(R.id.item_feedback);
        settingsItem = rootView.findViewById(R.id.item_settings);

        messageItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        settingsItem.setOnClickListener(this);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View v) {
        // Each matched view starts exactly one activity. Views not listed fall through with no
        // effect.
        if (v == messageItem) {
            Intent intent = new Intent(fragmentManager, AllRecordActivity.class);
            fragmentManager.startActivity(intent);
        } else if (v == shareItem) {
            Intent intent = new Intent(fragmentManager, ShareActivity.class);
            fragmentManager.startActivity(intent);
        } else if (v == feedbackItem) {
            Intent intent = new Intent(fragmentManager, FeedbackActivity.class);
            fragmentManager.startActivity(intent);
        } else if (v == settingsItem) {
            Intent intent = new Intent(fragmentManager, SettingsActivity.class);
            fragmentManager.startActivity(intent);
        } else if (v == editButton) {
            Intent intent = new Intent(fragmentManager, UserInfoActivity.class);
            fragmentManager.startActivity(intent);
        }
    }

    private void refreshUserInfo() {
        // When logged out, nothing is written, so the views keep whatever they showed before.
        if (AppPrefs.getInstance().isLogin()) {
            UserBean userBean = null;
            try {
                // A parse failure is caught and leaves userBean null, which skips all view updates
                // below.
                userBean = JSON.parseObject(AppPrefs.getInstance().getCurrentAccountInfo(), UserBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (userBean != null) {
                // An empty nickname falls back to the phone number. For example, nick "" with
                // phone "138…" shows the phone.
                if (TextUtils.isEmpty(userBean.nick)) {
                    userNameView.setText(userBean.phone);
                } else {
                    userNameView.setText(userBean.nick);
                }

                GlideUtil.loadAvatar(fragmentManager, userBean.avatar, avatarView);
            }
        }
    }
}
