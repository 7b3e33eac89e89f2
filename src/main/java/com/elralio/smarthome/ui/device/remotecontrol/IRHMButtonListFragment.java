/*
 * Lists the learned buttons of one infrared remote and lets the user add and learn new ones.
 * onCreate reads the device id, remote id, type and name from the host activity's intent. Every
 * onResume or pull-to-refresh reloads the buttons through DeviceRepository.triggerControl. Adding
 * a button registers a code slot with setControlCode and then reloads. The learn outcome arrives
 * later as a DeviceEvent, which records the learn flag for the adapter's selected button and opens
 * a result screen, while refreshButtonList switches between an empty add layout and the two-column
 * grid.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.view.dialog.EditDialog;
import com.elralio.smarthome.ui.device.remotecontrol.data.IRRCButtonData;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class IRHMButtonListFragment extends BaseStackFragment {
    private TitleView titleView;
    private View addButton;
    private View addLayout;
    private View contentLayout;
    private PtrLayout refreshLayout;
    private RecyclerView recyclerView;
    private IRRCButtonAdapter adapter;

    /**
     * Shared between loadButtons, which refills it, and refreshButtonList, which passes it to the
     * adapter. It is created in initView, and loadButtons assumes it already exists.
     */
    private ArrayList<IRRCButtonData> buttons;

    private String controlType;
    private String deviceId;

    private String controlId;
    private String controlName;
    /**
     * These hold the pending button from the add dialog's confirm until requestAddButton sends
     * them.
     */
    private String buttonIndex;
    private String buttonName;

    /* -------------------------------------
        状态栏区域
     ------------------------------------- */
    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    /* -------------------------------------
        EventBus
     ------------------------------------- */
    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ir_rc_buttonlist;
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("IRHMButtonListFragment", "onActivityResult: type");
        // Request code 1 is the more screen opened from the title's right button. When that screen
        // reports type "rc", it carries the remote's new name for the title.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data != null && "rc".equals(data.getStringExtra("type"))) {
                titleView.setTitle(data.getStringExtra("name"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fragmentManager acts as the host activity here, so these extras come from the intent
        // that started it.
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        controlId = fragmentManager.getIntent().getStringExtra("controlId");
        controlType = fragmentManager.getIntent().getStringExtra("controlType");
        controlName = fragmentManager.getIntent().getStringExtra("controlName");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // Action 1 events for other devices are ignored. The reported metadata is JSON whose "cmd"
        // and "code" fields are themselves JSON strings, each with a "value" field.
        if (event.action == 1) {
            if (event.device == null || !TextUtils.equals(deviceId, event.device.deviceId)) return;
            String data = event.device.getThingData().getProperties().getMetadata().getReported();
            Log.d("IRHMButtonListFragment", "onEvent: result=" + data);
            if (data == null || data.isEmpty()) return;
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject cmd = new JSONObject(jsonObject.optString("cmd"));
                JSONObject code = new JSONObject(jsonObject.optString("code"));
                String cmdValue = cmd.optString("value");
                int codeValue = code.optInt("value");
                // Only learnControlCode with code 0 counts as success. Any other report for this
                // device, including other commands, opens the failure result. A report that fails
                // to parse is dropped without opening anything.
                if ("learnControlCode".equals(cmdValue) && codeValue == 0) {
                    updateLearnFlag(1);
                    openAddResult(true);
                } else {
                    openAddResult(false);
                }
            } catch (Exception e) {}
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while another screen was on top.
        loadButtons();
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        addButton = rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        addLayout = rootView.findViewById(R.id.layout_add);
        addLayout.setVisibility(View.GONE);
        contentLayout = rootView.findViewById(R.id.layout_content);
        contentLayout.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_device_list);
        recyclerView.setLayoutManager(new GridLayoutManager(fragmentManager, 2));
        adapter = new IRRCButtonAdapter(fragmentManager);
        recyclerView.setAdapter(adapter);
        refreshLayout = (PtrLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadButtons();
            }
        });

        titleView
                .setTitle(controlName)
                .bindFragment(this)
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                })
                .setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(fragmentManager, IRRCChildDeviceMoreActivity.class);
                        intent.putExtra("deviceId", deviceId);
                        intent.putExtra("type", "rc");
                        intent.putExtra("controlId", controlId);
                        intent.putExtra("controlType", controlType);
                        intent.putExtra("controlName", controlName);
                        startActivityForResult(intent, 1);
                    }
                });

        buttons = new ArrayList<>();
    }

    @Override
    public void onClickView(View view) {
        if (view == addButton) {
            DialogManager.showEditDialog(fragmentManager, getString(R.string.ir_rc_add_btn_dialog_tile), "", fragmentManager.getString(R.string.ir_rc_add_btn_dialog_hint), new EditDialog.OnEditConfirmListener() {
                @Override
                public void onConfirm(String text) {
                    // getNewControlCode picks the slot for the new button, and slots above 30 are
                    // refused. If it returns 31, the user sees the failure toast and nothing is
                    // sent. An empty name fails the same way.
                    if (text != null && !text.isEmpty()) {
                        int controlCode = adapter.getNewControlCode();
                        if (controlCode <= 30) {
                            buttonName = text;
                            buttonIndex = String.valueOf(controlCode);
                            requestAddButton();
                        } else {
                            ToastUtil.showToast("添加按钮失败");
                        }
                    } else {
                        ToastUtil.showToast("添加按钮失败");
                    }
                }
            }).setPositiveDefaultColor().show();
        }
    }

    // 设置控制码
    private void requestAddButton() {
        // On success the list is reloaded rather than patched locally, so the grid shows what the
        // server stored.
        DeviceRepository.getInstance().setControlCode(buttonIndex, controlId, deviceId, buttonName, new ResultCallback<Object>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast(msg);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(Object data) {
                loadButtons();
            }
        });
    }

    // 刷新控制码
    private void loadButtons() {
        // The result's string form must be JSON holding an irControlCodeList array of strings,
        // each parsed by IRRCButtonData.
        DeviceRepository.getInstance().triggerControl(controlId, deviceId, new ResultCallback<Object>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast(msg);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(Object data) {
                refreshLayout.setRefreshing(false);
                // An empty reply returns after stopping the spinner and keeps the current grid on
                // screen.
                String result = data.toString();
                if (result == null || result.isEmpty()) {
                    Log.w("IRHMButtonListFragment", "onSuccess: data is null!");
                    return;
                }
                Log.d("IRHMButtonListFragment", "onSuccess: data =" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing key throws before buttons is cleared, leaving the old list in
                    // place. The catch only logs.
                    JSONArray itemArray = jsonObject.getJSONArray("irControlCodeList");
                    buttons.clear();
                    for (int i = 0; i < itemArray.length(); i++) {
                        String item = itemArray.getString(i);
                        // Empty entries are skipped, so a list made only of empty strings shows
                        // the add layout.
                        if (item == null || item.isEmpty()) {
                            continue;
                        }
                        IRRCButtonData button = new IRRCButtonData(item);
                        buttons.add(button);
                    }
                    refreshButtonList(!buttons.isEmpty());
                } catch (Exception e) {
                    Log.w("IRHMButtonListFragment", "onSuccess: data is invalid!");
                }
            }
        });
    }

    // 更新学习状态
    private void updateLearnFlag(int learned) {
        Log.d("IRHMButtonListFragment", "updateButton: learnFlag=" + learned);
        // Acts on the button the adapter marks as selected, which is the one being learned. With
        // none selected, the learn event changes nothing on the server.
        IRRCButtonData button = adapter.getSelectedButton();
        if (button == null) return;
        DeviceRepository.getInstance().learnInfraredCode(deviceId, controlId, button.codeName, button.controlCode, learned, new ResultCallback<Object>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast(msg);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(Object data) {
                // Reload so the grid shows the new learn state.
                loadButtons();
            }
        });
    }

    // 打开添加控制码的结果页
    private void openAddResult(boolean learned) {
        // Clears the adapter's pairing state before leaving, whether learning succeeded or failed.
        adapter.resetPairing();
        Intent intent = new Intent(fragmentManager, IRHMAddButtonResultActivity.class);
        // SINGLE_TOP reuses the result activity if it is already on top, so repeated reports do
        // not stack result screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("result", learned);
        startActivity(intent);
    }

    // 刷新界面
    private void refreshButtonList(boolean existed) {
        // Runs from repository callbacks, so the view change is posted to the UI thread. A
        // detached fragment has no activity and skips it.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the non-empty case hands the list to the adapter; an empty list just swaps
                // the layouts.
                if (!existed) {
                    addLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                } else {
                    addLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    adapter.setButtons(buttons);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
