/*
 * Runs the waiting step of adding a Wi-Fi device. It starts an ESPTouch SmartConfig broadcast of
 * the network name, BSSID and password from its arguments, and at the same time listens on UDP
 * port 8080 for the device to announce its id. A matching announcement is acknowledged by a UDP
 * broadcast to port 2020 and then bound to the account through the device API, with delayed
 * retries on error 50115. Either a successful bind, or SmartConfig success in a configure-only
 * flow for a non-gateway type, replaces this page with the success screen. The flags isReceiving,
 * isBinding and isSmartConfigDone stop the listener, the bind request and the success navigation
 * from running twice, and onDestroy stops the task, the receiver and any pending retries.
 */
package com.elralio.smarthome.ui.device.adddevice.wifiwozai;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.EspNetUtil;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.RecordApiUnit;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.socket.UDPMessageReceiver;
import com.elralio.smarthome.support.socket.UDPMessageSender;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayWLAddSuccessFragment;

import java.util.List;

/**
 * Wi-Fi方式添加设备-等待SmartConfig结果并获取deviceId
 */
public class ElralioWifiAddWaitingFragment extends BaseStackFragment {
    private TitleView titleView;

    /**
     * Current SmartConfig task. initData interrupts an earlier one before replacing it, and
     * onPostExecute clears it to null.
     */
    private EsptouchAsyncTask mTask;
    /**
     * Set only from a UDP message whose type matches. It stays null until then, which onFinish
     * takes as failure and toSuccessFragment passes on to the gateway success page.
     */
    private String deviceId;
    /**
     * Device type from the activity intent. It must equal the "type" field of the UDP message, and
     * its category decides which result page is shown.
     */
    private String type;
    private UDPMessageReceiver receiver;

    /**
     * Main-looper handler, so receiver callbacks and delayed bind retries run on the UI thread.
     * onDestroy removes all its callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True when the activity was opened only to set the device's Wi-Fi; then a non-gateway device
     * can succeed on SmartConfig alone.
     */
    private boolean isWifiConfig;
    /**
     * Retries left after error 50115. With 8 retries 5 s apart, binding gives up about 40 s after
     * the first failure.
     */
    private int bindRetryCount = 8;
    private boolean isReceiving = false;
    private boolean isBinding = false;
    /**
     * Set once SmartConfig success has navigated away, so a later bind success does not navigate a
     * second time.
     */
    private boolean isSmartConfigDone = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_waiting;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.connect_device)).
            left(R.mipmap.icon_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Both values come from the hosting activity's intent, not the fragment arguments;
        // isWifiConfig defaults to false.
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        type = fragmentManager.getIntent().getStringExtra("type");

        // 接收界面传递的参数
        Bundle bundle = getArguments();
        // Keys are filled by the Wi-Fi setting page; a missing key reads as an empty string.
        String ssidString = bundle.getString("ssid", "");
        String bssidString = bundle.getString("bssid", "");
        String passwordString = bundle.getString("password", "");

        // 初始化 SmartConfig 的参数
        byte[] ssid = ByteUtil.getBytesByString(ssidString);
        byte[] bssid = EspNetUtil.parseBssid2bytes(bssidString);
        byte[] password = ByteUtil.getBytesByString(passwordString);
        // The device count is the text "1", which doInBackground parses back to the number 1, so
        // ESPTouch is asked for results from one device.
        byte[] broadcastNum = "1".getBytes();
        // A single byte of 1 turns on broadcast packets through setPackageBroadcast in
        // doInBackground.
        byte[] isBroadcast = new byte[1];
        isBroadcast[0] = 1;

        // 开启 SmartConfig
        if (mTask != null) {
            mTask.cancelEsptouch();
        }
        mTask = new EsptouchAsyncTask();
        // The parameter order must match the params indexes 0 to 4 read in doInBackground.
        mTask.execute(ssid, bssid, password, broadcastNum, isBroadcast);

        // 开启设备 deviceId 接收
        startReceiveDeviceId();
    }

    /**
     * Opens the UDP listener once. isReceiving blocks a second listener while one is active, and
     * it is cleared after a matching device id arrives.
     */
    private void startReceiveDeviceId() {
        if (isReceiving) {
            return;
        }

        isReceiving = true;
        // 打开广播 socket, 在 8080 端口监听设备广播
        receiver = new UDPMessageReceiver(8080);
        // A 180 s socket timeout (180 * 1000 ms) bounds the wait for the device's announcement.
        receiver.setSocketTimeout(180 * 1000);
        receiver.receive(new UDPMessageReceiver.Callback() {
            @Override
            public boolean received(String message) {
                try {
                    // Text that is not JSON throws; the exception is caught below and the message
                    // is ignored.
                    JSONObject jsonObject = JSON.parseObject(message);
                    // deviceId is only kept when the type matches, so a message from another
                    // device type leaves it empty and onFinish still shows the failure screen.
                    String receivedId = jsonObject.getString("deviceid");   // 接收 deviceid
                    if (!TextUtils.isEmpty(receivedId) && TextUtils.equals(jsonObject.getString("type"), type)) {
                        deviceId = receivedId;
                        sendReceiveOk();  // 确认收到 deviceId, 向设备端发送一个确认信息
                        bindDevice(deviceId);  // 设备和账号进行绑定
                        isReceiving = false;
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every message other than the matching one, including parse failures, returns
                // false.
                return false;
            }

            @Override
            public void onFinish() {
                // Runs off the main thread, so the screen change is posted to the handler. It also
                // runs after this page is gone and the receiver stopped; then nothing is shown.
                if (TextUtils.isEmpty(deviceId)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                toFailedFragment();
                            }
                        }
                    });
                }
            }
        }, 1);
    }

    // 确认接收到 deviceId
    private void sendReceiveOk() {
        // The acknowledgement goes to the limited broadcast address on port 2020, so no device IP
        // is needed.
        String destIp = "255.255.255.255";
        int destPort = 2020;
        UDPMessageSender sender = new UDPMessageSender(destIp, destPort);
        sender.send("recv_ok".getBytes());
    }

    // 添加设备(绑定设备)
    private void bindDevice(final String deviceId) {
        // Keeps one bind request in flight. Both callbacks clear the flag, which lets a delayed
        // retry pass this check.
        if (isBinding) {
            return;
        }

        isBinding = true;
        DeviceApiUnit.getInstance().bindDevice(deviceId, type, new CommonApiListener() {
            @Override
            public void onSuccess(Object bean) {
                // Navigation happens before the flag is cleared and before the cache and
                // alarm-record refreshes start; skipped when Wi-Fi setting already showed success
                // and this page is gone.
                if (!isSmartConfigDone) {
                    toSuccessFragment();
                }
                isBinding = false;

                // After binding, the device cache and both alarm-record lists are refreshed from
                // the network.
                DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                RecordApiUnit.getInstance().getAlarmRecordsForHome();
                RecordApiUnit.getInstance().getAlarmRecordsSimple(null);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                isBinding = false;

                // Example: the first 50115 failure drops bindRetryCount from 8 to 7 and retries
                // after 5000 ms. After the ninth 50115 in a row the count is 0, and the else
                // branch shows failure.
                if (errorCode == 50115 && bindRetryCount > 0) {   // 50115 时 5s 后再进行一次添加设备请求
                    bindRetryCount--;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bindDevice(deviceId);
                        }
                    }, 5000);
                } else {    // 其他错误
                    // Any other error code shows the server message and the failure page.
                    ToastUtil.showToast(errorMessage);
                    toFailedFragment();
                }
            }
        });
    }

    private IEsptouchListener myListener = new IEsptouchListener() {
        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            // Moves the work to the UI thread of the hosting activity before any navigation.
            ElralioWifiAddWaitingFragment.this.fragmentManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String text = result.getBssid() + " is connected to the wifi";
                    // Called for each device ESPTouch reports. Unless isWifiConfig is set and the
                    // device is not a gateway, this does nothing, and success comes from binding instead.
                    onSmartConfigSuccess();
                }
            });
        }
    };

    // AsyncTask used to communicate with ESPTouch library to register result receiver
    private class EsptouchAsyncTask extends AsyncTask<byte[], Void, List<IEsptouchResult>> {
        /**
         * Guards creation and setup of mEsptouchTask in doInBackground.
         */
        private final Object mLock = new Object();
        private IEsptouchTask mEsptouchTask;

        /**
         * Interrupts the running ESPTouch task. Before doInBackground has created it, this does
         * nothing.
         */
        void cancelEsptouch() {
            if (mEsptouchTask != null) {
                mEsptouchTask.interrupt();
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<IEsptouchResult> doInBackground(byte[]... params) {
            int taskResultCount;
            synchronized (mLock) {
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] deviceCountData = params[3];
                byte[] broadcastData = params[4];
                // "1" gives 1, and an empty byte array gives -1.
                taskResultCount = deviceCountData.length == 0 ? -1 : Integer.parseInt(new String(deviceCountData));
                Context context = ElralioWifiAddWaitingFragment.this.fragmentManager.getApplicationContext();
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, context);
                // Broadcast mode is on only when the first byte is 1, as initData sets it.
                mEsptouchTask.setPackageBroadcast(broadcastData[0] == 1);
                mEsptouchTask.setEsptouchListener(myListener);
            }
            // Blocks the background thread until ESPTouch returns its results. Each device found
            // meanwhile also reaches myListener.
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            // A null list is treated as failure.
            if (result == null) {
                toFailedFragment();
                return;
            }
            // check whether the task is cancelled
            int count = 0;
            IEsptouchResult firstResult = result.get(0);
            // A cancelled result, as after cancelEsptouch, opens neither page; only mTask is
            // cleared.
            if (!firstResult.isCancelled()) {
                if (firstResult.isSuc()) {      // 配网的结果
                    StringBuilder sb = new StringBuilder();
                    for (IEsptouchResult resultInList : result) {
                        sb.append("Esptouch success, bssid = ")
                                .append(resultInList.getBssid())
                                .append(", InetAddress = ")
                                .append(resultInList.getInetAddress().getHostAddress())
                                .append("\n");
                        // The summary stops after five entries. With 7 results, 5 are listed and
                        // the note counts 2 more.
                        if (++count >= 5) {
                            break;
                        }
                    }
                    if (count < result.size()) {
                        sb.append("\nthere's ")
                                .append(result.size() - count)
                                .append(" more result(s) without showing\n");
                    }

                    // Same path as the per-device listener. The isSmartConfigDone check in
                    // onSmartConfigSuccess keeps the success page from opening twice.
                    onSmartConfigSuccess();
                } else {
                    toFailedFragment();
                }
            }
            // Cleared so onDestroy finds no finished task to cancel.
            mTask = null;
        }
    }

    // SmartConfig 阶段结束
    private void onSmartConfigSuccess() {
        // 网关的成功页要 deviceId，等设备回报后经绑定显示
        if (isWifiConfig && !isSmartConfigDone && DeviceInfoMap.getCategoryByType(type) != 0) {  // 仅配网时直接跳至"配网成功"界面
            isSmartConfigDone = true;
            toSuccessFragment();
        }
    }

    private void toSuccessFragment() {
        // Category 0 is the gateway case, whose success page receives the deviceId. Other
        // categories get the shared result page with isSuccess true.
        int category = DeviceInfoMap.getCategoryByType(type);
        if (category == 0) {
            // An instance already in the activity's stack is reused with fresh arguments,
            // otherwise a new one is made; startWithPop then replaces this page with it.
            GatewayWLAddSuccessFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(GatewayWLAddSuccessFragment.class);
            if (fragment == null) {
                fragment = new GatewayWLAddSuccessFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceId);
            fragment.setArguments(bundle);
            startWithPop(fragment);
        } else {
            ElralioWifiAddResultFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
            if (fragment == null) {
                fragment = new ElralioWifiAddResultFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("isSuccess", true);
            fragment.setArguments(bundle);
            startWithPop(fragment);
        }
    }

    /**
     * Always the shared result page with isSuccess false, whatever the device category.
     */
    private void toFailedFragment() {
        ElralioWifiAddResultFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (fragment == null) {
            fragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    @Override
    public void onDestroy() {
        // Stops the ESPTouch broadcast, the UDP listener and pending bind retries or posts, so
        // none of them acts on a destroyed page.
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancelEsptouch();
        }
        if (receiver != null) {
            receiver.stop();
        }
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onClickView(View v) {

    }
}
