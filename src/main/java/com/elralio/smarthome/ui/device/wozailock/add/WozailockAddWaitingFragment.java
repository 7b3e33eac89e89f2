/*
 * Runs the pairing step for a lock. An Espressif Esptouch task sends the Wi-Fi credentials from
 * the arguments in the background, while a UDP receiver on port 8080 waits for a JSON message
 * giving the device's id and type. A success from the UDP message, the Esptouch listener or the
 * finished task goes through onSmartConfigSuccess. That method binds the device on the server and
 * renames it, or goes straight to the success page when the activity was started with
 * isWifiConfig. Either outcome replaces this page with ElralioWifiAddResultFragment, flagged by
 * isSuccess, and onDestroy stops the task, the receiver and pending retries.
 */
package com.elralio.smarthome.ui.device.wozailock.add;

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
import com.elralio.smarthome.support.socket.UDPMessageReceiver;
import com.elralio.smarthome.support.socket.UDPMessageSender;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddResultFragment;

import java.util.List;

public class WozailockAddWaitingFragment extends BaseStackFragment {

    private TitleView titleView;
    private String type;
    private String name;
    private String deviceId;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Retries left after bind failures with code 50115. With 5000 ms between them, up to eight
     * retries follow the first attempt.
     */
    private int bindRetryCount = 8;
    /**
     * Stops startReceiveDeviceId from opening a second receiver while one is listening. It is
     * cleared once a matching message arrives.
     */
    private boolean isReceiving = false;
    /**
     * Stops a second bind request from starting while one is in flight. It is reset when the
     * request returns either way.
     */
    private boolean isBinding = false;
    /**
     * Several paths can report success, so this flag makes the success page start at most once.
     */
    private boolean hasToSuccess = false;
    /**
     * Read from the host activity's intent. When true, smart-config success skips server binding.
     */
    private boolean isWifiConfig;
    private UDPMessageReceiver receiver;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.connect_device))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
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

        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);

        Bundle bundle = getArguments();
        type = bundle.getString("type");
        name = bundle.getString("name");
        // Missing credentials default to empty strings before being turned into bytes for
        // Esptouch.
        String ssid = bundle.getString("ssid", "");
        String bssid = bundle.getString("bssid", "");
        String password = bundle.getString("password", "");
        byte[] apSsid = ByteUtil.getBytesByString(ssid);
        byte[] apBssid = EspNetUtil.parseBssid2bytes(bssid);
        byte[] apPassword = ByteUtil.getBytesByString(password);
        // Asks for one device result: doInBackground parses "1" into a result count of 1, and the
        // first byte of broadcastData being 1 turns on broadcast packets.
        byte[] deviceCountData = "1".getBytes();
        byte[] broadcastData = {1};

        // Cancels any task left from an earlier initData so that two Esptouch runs never overlap.
        if(mTask != null) {
            mTask.cancelEsptouch();
        }
        mTask = new EsptouchAsyncTask();
        mTask.execute(apSsid, apBssid, apPassword, deviceCountData, broadcastData);

        // Listening starts right away, in parallel with the Esptouch broadcast, so the device's
        // announcement is not missed.
        startReceiveDeviceId();
    }

    private void startReceiveDeviceId() {
        if(isReceiving) {
            return;
        }
        isReceiving = true;
        receiver = new UDPMessageReceiver(8080);
        receiver.setSocketTimeout(180000);
        receiver.receive(new UDPMessageReceiver.Callback() {
            @Override
            public boolean received(String message) {
                try {
                    JSONObject jsonObject = JSON.parseObject(message);
                    String receivedId = jsonObject.getString("deviceid");
                    // A message counts only when it has a non-empty deviceid and a type equal to
                    // the one from the arguments. Parse errors are caught and treated as no match,
                    // so listening goes on.
                    if(!TextUtils.isEmpty(receivedId) && TextUtils.equals(jsonObject.getString("type"), type)) {
                        deviceId = receivedId;
                        // The device is acknowledged before success handling starts, and the
                        // result is then reported as found.
                        sendReceiveOk();
                        onSmartConfigSuccess();
                        isReceiving = false;
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onFinish() {
                if(TextUtils.isEmpty(deviceId)) {
                    // onFinish may arrive off the main thread, so the fragment change is posted to
                    // the main looper; it also arrives after onDestroy stops the receiver, when the
                    // fragment is no longer added.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(isAdded()) {
                                toFailedFragment();
                            }
                        }
                    });
                }
            }
        }, 1);
    }

    private void sendReceiveOk() {
        // Broadcasts the ASCII bytes "recv_ok" to every host on the local network at port 2020.
        new UDPMessageSender("255.255.255.255", 2020).send("recv_ok".getBytes());
    }

    private void bindDevice() {
        if(isBinding) {
            return;
        }
        isBinding = true;
        // The id sent to the server is read from the "deviceId" argument.
        String deviceId = getArguments().getString("deviceId");
        DeviceApiUnit.getInstance().bindDevice(deviceId, type, new CommonApiListener() {
            @Override
            public void onSuccess(Object bean) {
                // The page changes before the rename call. modifyDeviceInfo then sets the chosen
                // name and, on success, refreshes the device cache from the network. Rename
                // failures are ignored.
                toSuccessFragment();
                isBinding = false;
                DeviceApiUnit.getInstance().modifyDeviceInfo(deviceId, name, new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }
                });
                RecordApiUnit.getInstance().getAlarmRecordsForHome();
                RecordApiUnit.getInstance().getAlarmRecordsSimple(null);
            }

            @Override
            public void onFail(int code, String msg) {
                isBinding = false;
                // Code 50115 is retried every 5000 ms while retries remain. Counting 8, 7, …, 1
                // down to 0 gives nine attempts in total, and a ninth 50115 failure falls through
                // to the toast and the failure page.
                if(code == 50115 && bindRetryCount > 0) {
                    bindRetryCount--;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bindDevice();
                        }
                    }, 5000);
                } else {
                    // Any other failure, or running out of retries, shows the server's message and
                    // replaces this page with the failure result.
                    ToastUtil.showToast(msg);
                    toFailedFragment();
                }
            }
        });
    }

    private void onSmartConfigSuccess() {
        // Wi-Fi configuration of a device needs no binding, so it ends here as a success.
        if(isWifiConfig) {
            toSuccessFragment();
        } else {
            bindDevice();
        }
    }

    private void toSuccessFragment() {
        // Repeated calls after the first return at once, so later success signals cause no second
        // navigation.
        if(hasToSuccess) {
            return;
        }
        hasToSuccess = true;
        ElralioWifiAddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (fragment == null) {
            fragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", true);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    private void toFailedFragment() {
        // Unlike the success path this has no guard, so each call starts the result page again
        // with isSuccess false.
        ElralioWifiAddResultFragment fragment =  ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (fragment == null) {
            fragment = new ElralioWifiAddResultFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }


    /**
     * Called by Esptouch for each device that answers, possibly before executeForResults returns.
     * It moves to the UI thread before reporting success, because onSmartConfigSuccess changes
     * fragments.
     */
    private IEsptouchListener myListener = new IEsptouchListener() {
        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            fragmentManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String text = result.getBssid() + " is connected to the wifi";
                    onSmartConfigSuccess();
                }
            });
        }
    };


    private class EsptouchAsyncTask extends AsyncTask<byte[], Void, List<IEsptouchResult>> {
        /**
         * The lock is held while the IEsptouchTask is built and configured in doInBackground.
         */
        private final Object mLock = new Object();
        private IEsptouchTask mEsptouchTask;

        /**
         * Interrupts the running Esptouch task if it has been created. Before doInBackground
         * builds it, this does nothing.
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
            int taskResultCount = -1;
            synchronized (mLock) {
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] deviceCountData = params[3];
                byte[] broadcastData = params[4];
                // An empty count array gives -1. Here "1" gives 1, so executeForResults waits for
                // one device.
                taskResultCount = deviceCountData.length == 0 ? -1 : Integer.parseInt(new String(deviceCountData));
                Context context = fragmentManager.getApplicationContext();
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, context);
                // A first byte of 1 selects broadcast packets; any other value turns them off.
                mEsptouchTask.setPackageBroadcast(broadcastData[0] == 1);
                mEsptouchTask.setEsptouchListener(myListener);
            }
            // Blocks this background thread until the requested results arrive or the task ends,
            // then hands the list to onPostExecute.
            List<IEsptouchResult> resultList = mEsptouchTask.executeForResults(taskResultCount);
            return resultList;
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            // A null list is reported as a pairing failure.
            if(result == null) {
                toFailedFragment();
                return;
            }
            // Only the first result is read to tell the outcome. A cancelled first result leaves
            // the page as it is.
            IEsptouchResult firstResult = result.get(0);
            // check whether the task is cancelled and no results received
            if (!firstResult.isCancelled()) {
                int count = 0;
                // max results to be displayed, if it is more than maxDisplayCount,
                // just show the count of redundant ones
                final int maxDisplayCount = 5;
                // the task received some results including cancelled while
                // executing before receiving enough results
                if (firstResult.isSuc()) {
                    StringBuilder sb = new StringBuilder();
                    for (IEsptouchResult resultInList : result) {
                        sb.append("Esptouch success, bssid = ")
                                .append(resultInList.getBssid())
                                .append(", InetAddress = ")
                                .append(resultInList.getInetAddress().getHostAddress())
                                .append("\n");
                        count++;
                        if (count >= maxDisplayCount) {
                            break;
                        }
                    }
                    if (count < result.size()) {
                        sb.append("\nthere's ").append(result.size() - count)
                                .append(" more result(s) without showing\n");
                    }
                    // A successful first result leads to the same success handling as the UDP and
                    // listener paths, where the flags block duplicates.
                    onSmartConfigSuccess();
                } else {
                    // Not cancelled and not successful means no device confirmed in time, so the
                    // failure page is shown.
                    toFailedFragment();
                }
            }
            // Clearing the reference means onDestroy will not try to cancel a task that has
            // already ended.
            mTask = null;

        }
    }

    private EsptouchAsyncTask mTask;

    @Override
    public void onClickView(View v) {

    }

    @Override
    public void onDestroy() {
        // Stops the Esptouch task and the UDP receiver so that neither keeps the network busy
        // after the page is gone.
        if(mTask != null && !mTask.isCancelled()) {
            mTask.cancelEsptouch();
        }
        if(receiver != null) {
            receiver.stop();
        }
        // Drops pending bind retries and posted failure navigations so that none run after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_waiting;
    }

}
