/*
 * Lets the user enter a phone number and look up the matching account to share with. The search
 * button validates the number, shows a loading dialog and calls UserApi. Either outcome closes the
 * dialog and opens AddShareUserFragment with the result. That fragment gets a copy of this
 * fragment's arguments plus the looked-up user and a success flag, and is started for a result
 * with request code 2.
 */
package com.elralio.smarthome.ui.share;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.UserApi;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.bean.ShareUserBean;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.util.PhoneUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

public class ShareAddFragment extends BaseStackFragment {

    private TitleView titleView;
    private EditText phoneEdit;
    private TextView searchButton;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share_add;
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public void initView() {

        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_share)).setLeftIcon(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragment();
            }
        });

        phoneEdit = rootView.findViewById(R.id.et_phonenumber);
        searchButton = rootView.findViewById(R.id.btn_search);
        // The fragment itself is registered as the search button's listener.
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View view) {

        if (view == searchButton) {
            String phoneNum = phoneEdit.getText().toString();
            // An invalid number stops here with a toast, and no request is sent.
            if (!PhoneUtils.isPhoneNumber(phoneNum)) {
                ToastUtil.showToastRes(R.string.input_legal_phone_number);
                return;
            }

            // The "get_data" tag must match the one passed to dismissDialog in both callbacks.
            DialogManager.showLoading(fragmentManager, "get_data");
            // 查询被分享用户的资料
            UserApi.getInstance().sendPhoneCode(phoneNum, new ResultCallback<UserBean>() {
                @Override
                public void onFailure(int errCode, String errMsg) {
                    // The error code and message are dropped; a failure reaches showResult as a
                    // null user, which makes success false.
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    showResult(null);
                }

                @Override
                public void onSuccess(UserBean result) {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                    ShareUserBean shareUser = new ShareUserBean(result);
                    showResult(shareUser);
                }
            });
        }
    }


    private void showResult(ShareUserBean shareUserBean) {
        // fragmentManager is cast to BaseStackActivity, so it must be the hosting activity. An
        // existing AddShareUserFragment is reused and given new arguments.
        AddShareUserFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddShareUserFragment.class);
        if (fragment == null) {
            fragment = new AddShareUserFragment();
        }

        // Copies this fragment's own arguments so they reach the next fragment, then adds
        // shareUser (null on failure) and the success flag.
        Bundle bundle = new Bundle(getArguments());
        bundle.putSerializable("shareUser", shareUserBean);
        bundle.putBoolean("success", shareUserBean != null);
        fragment.setArguments(bundle);
        startForResult(fragment, 2);
    }
}
