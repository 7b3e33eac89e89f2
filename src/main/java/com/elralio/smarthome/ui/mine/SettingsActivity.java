/*
 * Settings screen that shows the app version, sends taps on its menu rows to their configuration
 * screens, opens the agreement and privacy pages, and asks for confirmation before logging out.
 * initView binds each view and registers this activity as the click listener, so row and button
 * taps arrive in onClickView. onClickView tells them apart by comparing the clicked view against
 * the stored fields. The two document links use their own anonymous listeners instead, and logout
 * is only requested after the user presses OK in the dialog.
 */
package com.elralio.smarthome.ui.mine;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.LoginManager;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.login.AgreementActivity;
import com.xinqihome.smarthome.R;

public class SettingsActivity extends BaseStackActivity {

    private TitleView titleView;
    /**
     * Kept as fields so onClickView can identify the clicked view by reference rather than by id.
     */
    private View thirdPartyItem, notificationItem, smsItem;
    private TextView versionText, logoutButton;

    @Override
    public boolean isFinishOnLogout() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.settings)).bindActivity(this);

        thirdPartyItem = findViewById(R.id.item_third_party);
        thirdPartyItem.setOnClickListener(this);
        versionText = findViewById(R.id.tv_version);
        // Prefixes the application's local appVersion with V; for example, an appVersion of 2.1.0
        // is shown as V2.1.0.
        versionText.setText(String.format("V%s", MainApplication.getInstance().getLocalInfo().appVersion));
        logoutButton = findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);
        notificationItem = findViewById(R.id.item_notification);
        notificationItem.setOnClickListener(this);
        smsItem = findViewById(R.id.item_sms);
        smsItem.setOnClickListener(this);

        TextView agreementLink = findViewById(R.id.tv_click1);
        // setFlags replaces all of the paint's existing flags with just the underline flag instead
        // of adding it to them.
        agreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a relative page path with the localized title to AgreementActivity; the
                // privacy link below follows the same pattern with its own page.
                AgreementActivity.start(v.getContext(), getString(R.string.agreement_title), "agreement/agreement_zh_cn.html");
            }
        });
        TextView privacyLink = findViewById(R.id.tv_click2);
        privacyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementActivity.start(v.getContext(), getString(R.string.privacy_title), "agreement/privacy_agreement_zh_cn.html");
            }
        });
    }

    @Override
    public void onClickView(View v) {
        Intent intent;
        // Reference comparison against the fields set in initView; a view that matches none of
        // these branches is ignored.
        if (v == thirdPartyItem) {
            intent = new Intent(this, ThirdPartyConfigActivity.class);
            startActivity(intent);
        } else if (v == notificationItem) {
            intent = new Intent(this, PushConfigActivity.class);
            startActivity(intent);
        } else if (v == smsItem) {
            intent = new Intent(this, SmsPushConfigActivity.class);
            startActivity(intent);
        } else if (v == logoutButton) {
            // Cancel only closes the dialog, while OK closes it and then asks LoginManager to log
            // out; that call's callbacks leave both outcomes unhandled here.
            CommonDialog dialog = DialogManager.newCommonDialog(this);
            dialog.setContent(R.string.confirm_logout)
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
                            LoginManager.getInstance().logout(new ResultCallback() {
                                @Override
                                public void onSuccess(Object data) {

                                }

                                @Override
                                public void onFailure(int code, String msg) {

                                }
                            });
                        }
                    }).show();
        }
    }
}
