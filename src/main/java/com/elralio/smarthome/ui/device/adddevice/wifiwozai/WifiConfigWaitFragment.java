/*
 * Runs the wait step of Wi-Fi provisioning. initData turns the SSID, BSSID and password arguments
 * into bytes, starts an EsptouchTask in the background and opens a UDP receiver on port 8080. When
 * a UDP message carries a deviceid whose type matches the intent's "type" extra, the id is stored,
 * acknowledged by broadcast and passed to connectDevice. ConnectCallback then binds the device
 * through DeviceRepository and shows success or failure. Esptouch results go to onConnected, which
 * can show success before binding ends. The connecting, successShown and retryCount fields are
 * shared with ConnectCallback, and onDestroy stops the task, the receiver and pending retries.
 */
package com.elralio.smarthome.ui.device.adddevice.wifiwozai;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.net.UdpReceiver;
import com.elralio.smarthome.net.UdpSender;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayAddSuccessFragment;
import com.xinqihome.smarthome.R;

import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.EspNetUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 *
 * <p>Fragment：Wifi配网结果获取</p>
 *
 */

public class WifiConfigWaitFragment extends BaseStackFragment {

    //布局控件
    private TitleView titleView;

    //数据参数
    private EsptouchTask esptouchTask;
    private UdpReceiver localServer;
    private String deviceId;
    private String deviceType;
    private boolean wifiConfig;
    /**
     * Main-thread handler used by ConnectCallback for delayed retries and by onFinish to post the
     * failure page.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Retries left for error 50115 in ConnectCallback, decremented once per retry.
     */
    int retryCount = 8;

    /**
     * Keeps startListening from opening a second receiver; cleared once a matching device message
     * has been handled.
     */
    private boolean serverStarted = false;
    /**
     * Set while an addDevice request is in flight so repeated device messages do not start
     * parallel bindings; ConnectCallback clears it.
     */
    boolean connecting = false;
    /**
     * Set when onConnected shows success early, so ConnectCallback.onSuccess does not open the
     * page a second time.
     */
    boolean successShown = false;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_waiting;
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.connect_device)).setImageVisibility(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragment();
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // wifiConfig enables the early success path in onConnected; deviceType filters UDP
        // messages and picks which success page opens.
        wifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        deviceType = fragmentManager.getIntent().getStringExtra("type");
        Bundle bundle = getArguments();
        String ssid = bundle.getString("ssid", "");
        String bssid = bundle.getString("bssid", "");
        String password = bundle.getString("password", "");
        byte[] ssidBytes = ByteUtil.getBytesByString(ssid);
        byte[] bssidBytes = EspNetUtil.parseBssid2bytes(bssid);
        byte[] passwordBytes = ByteUtil.getBytesByString(password);
        // Passed as the Esptouch result count: doInBackground parses "1" to 1, so the task waits
        // for a single device.
        byte[] timeout = "1".getBytes();
        byte[] broadcastBytes = new byte[]{1};
        // Stops a task left from an earlier initData call before replacing the reference.
        if (esptouchTask != null) {
            esptouchTask.stop();
        }
        esptouchTask = new WifiConfigWaitFragment.EsptouchTask();
        esptouchTask.execute(ssidBytes, bssidBytes, passwordBytes, timeout, broadcastBytes);
        startListening();
    }

    @Override
    public void onClickView(View v) {}

    @Override
    public void onDestroy() {
        if (esptouchTask != null && !esptouchTask.isCancelled()) {
            esptouchTask.stop();
        }
        if (localServer != null) {
            localServer.stop();
        }
        // Drops pending retry runnables so connectDevice is not called after this page is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void sendAck() {
        // Broadcasts "recv_ok" to port 2020 so the device sees that its UDP report arrived.
        new UdpSender("255.255.255.255", 2020).send("recv_ok".getBytes());
    }

    private IEsptouchListener connectListener = new IEsptouchListener() {

        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            // The Esptouch listener is invoked from the task's thread, so onConnected is moved to
            // the UI thread before it opens fragments.
            fragmentManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String message = result.getBssid() + " is connected to the wifi";
                    onConnected();
                }
            });
        }
    };

    final void connectDevice(final String deviceId) {
        if (connecting) return;
        connecting = true;
        DeviceRepository.getInstance().addDevice(deviceId, deviceType, new ConnectCallback(this, deviceId));
    }

    private void onConnected() {
        // 网关的成功页要 deviceId，等设备回报后经绑定显示
        if (wifiConfig && !successShown && DeviceInfoMap.getCategoryByType(deviceType) != 0) {
            successShown = true;
            showSuccess();
        }
    }

    private void startListening() {
        if (serverStarted) return;
        serverStarted = true;
        localServer = new UdpReceiver(8080);
        // 180000 ms: the listener finishes if no message is accepted within three minutes.
        localServer.setReadTimeout(1000 * 180);
        localServer.startListening(new UdpReceiver.Listener() {
            @Override
            public boolean onMessage(String msg) {
                try {
                    JSONObject jsonObject = JSON.parseObject(msg);
                    String receivedId = jsonObject.getString("deviceid");
                    // A message is accepted only with a non-empty deviceid and a type equal to
                    // deviceType; anything else, including unparsable JSON, returns false.
                    if (!TextUtils.isEmpty(receivedId) && TextUtils.equals(jsonObject.getString("type"), deviceType)) {
                        deviceId = receivedId;
                        sendAck();
                        connectDevice(deviceId);
                        // Clears the guard so startListening may open a receiver again.
                        serverStarted = false;
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onFinish() {
                // Finishing with no stored deviceId means no device reported. The failure page is
                // posted to the main handler.
                if (TextUtils.isEmpty(deviceId)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 已离开本页时监听也会结束，不再跳转
                            if (isAdded()) {
                                showFailure();
                            }
                        }
                    });
                }
            }
        },1);
    }

    private class EsptouchTask extends AsyncTask<byte[], Void, List<IEsptouchResult>> {

        private IEsptouchTask touchTask;
        private final Object lock = new Object();

        void stop() {
            if (touchTask != null) {
                touchTask.interrupt();
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<IEsptouchResult> doInBackground(byte[]... params) {
            int taskResultCount;
            // The task object is built inside the lock before executeForResults runs.
            synchronized (lock) {
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] taskResultCountBytes = params[3];
                byte[] broadcastBytes = params[4];
                // Empty count bytes give -1; otherwise the ASCII digits are parsed, e.g. "1" gives
                // 1.
                taskResultCount = taskResultCountBytes.length == 0 ? -1 : Integer.parseInt(new String(taskResultCountBytes));
                Context context = fragmentManager.getApplicationContext();
                touchTask = new com.espressif.iot.esptouch.EsptouchTask(apSsid, apBssid, apPassword, context);
                // A first byte of 1 turns on broadcast packets; initData always passes {1}.
                touchTask.setPackageBroadcast(broadcastBytes[0] == 1);
                touchTask.setEsptouchListener(connectListener);
            }
            // Blocks this background thread until the requested results arrive or stop interrupts
            // the task.
            return touchTask.executeForResults(taskResultCount);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            if (result == null) {
                showFailure();
                return;
            }

            int count = 0;
            IEsptouchResult firstResult = result.get(0);
            // check whether the task is cancelled
            if (!firstResult.isCancelled()) {
                if (firstResult.isSuc()) {
                    StringBuilder sb = new StringBuilder();
                    for (IEsptouchResult r : result) {
                        sb.append("Esptouch success, bssid = ").append(r.getBssid()).append(", InetAddress = ").append(r.getInetAddress().getHostAddress()).append("\n");
                        count++;
                        if (count >= 5) break;//only show five results
                    }
                    if (count < result.size()) {
                        sb.append("\nthere's ").append(result.size() - count).append(" more result(s) without showing\n");
                    }
                    // Success goes through onConnected, so category 0, or a run outside
                    // Wi-Fi-config mode, still waits for the UDP report and binding.
                    onConnected();
                } else
                    showFailure();
            }
            // Clears the reference once results are handled.
            esptouchTask = null;
        }
    }

    final void showFailure() {
        // Reuses an AddResultFragment the activity already holds instead of creating a second one,
        // then marks it as a failure.
        AddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddResultFragment.class);
        if (fragment == null) {
            fragment = new AddResultFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    final void showSuccess() {
        BaseStackFragment fragment;
        Bundle bundle;
        // Category 0 opens GatewayAddSuccessFragment with the deviceId from the UDP report; other
        // categories open AddResultFragment with isSuccess true.
        if (DeviceInfoMap.getCategoryByType(deviceType) == 0) {
            GatewayAddSuccessFragment fragmentA = ((BaseStackActivity) fragmentManager).findFragment(GatewayAddSuccessFragment.class);
            if (fragmentA == null) {
                fragmentA = new GatewayAddSuccessFragment();
            }
            bundle = new Bundle();
            bundle.putString("deviceId", deviceId);
            fragment = fragmentA;
        } else {
            AddResultFragment fragmentA = ((BaseStackActivity) fragmentManager).findFragment(AddResultFragment.class);
            if (fragmentA == null) {
                fragmentA = new AddResultFragment();
            }

            bundle = new Bundle();
            bundle.putBoolean("isSuccess", true);
            fragment = fragmentA;
        }
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }
}
