/*
 * Hosts the app's H5 page in a WebView and exposes a JavaScript bridge named "android" whose one
 * method returns the device location. initData parses the stored account and loads the index page
 * with the user id as app_key; without an id, a Handler runnable re-reads the account every 100 ms
 * until one appears. onResume checks location permissions, asking through an activity-result
 * launcher, then takes the last known fix or registers for updates, which onPause removes. The
 * WebViewClient records each page URL so the bridge answers only for pages on the H5 host, and
 * sends non-web schemes and two API paths to other apps. File-chooser requests go through a second
 * launcher that returns one picked image.
 */
package com.elralio.smarthome.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.NetworkUtils;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.event.AccountEvent;
import com.xinqihome.smarthome.R;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebFragment extends BaseStackFragment {
    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout bridgeLossView;
    private UserBean user;

    /**
     * The base URL can be overridden by a system property; the host is derived once from it and is
     * what isAppPage compares page URLs against.
     */
    private static final String H5_BASE_URL = System.getProperty("smarthome.h5BaseUrl", "http://h5.app-host.example/");
    private static final String APP_PAGE_HOST = Uri.parse(H5_BASE_URL).getHost();

    private LocationManager locationManager;
    private Location lastLocation;
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Volatile because onPageStarted writes it on the UI thread while jsGetLocation, a
     * JavascriptInterface method, is called by the WebView on a different thread.
     */
    private volatile String currentPageUrl;


    // 请求用户选择文件
    ActivityResultLauncher<String>    fileChooserLauncher =    registerForActivityResult(new ActivityResultContracts.GetContent(),
            uri ->{
                onFileChosen(uri);
            });
    // 请求定位权限
    ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        onPermissionResult(result);
                    }
                    );

    /**
     * Returns true only when both location permissions are already granted; otherwise it asks for
     * both and returns false, and the location is then fetched from onPermissionResult.
     */
    private boolean checkLocationPermission() {
        if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 没有权限，需要申请权限，//同时弹多个
            permissionLauncher.launch(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION});
            return false;
        }
        return true;
    }

    /**
     * Location is requested only when both entries are present and true; if either is absent
     * nothing happens, and any denial shows a toast.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        if (result.get(Manifest.permission.ACCESS_COARSE_LOCATION) != null && result.get(Manifest.permission.ACCESS_FINE_LOCATION) != null) {
            if (result.get(Manifest.permission.ACCESS_COARSE_LOCATION).equals(true) && result.get(Manifest.permission.ACCESS_FINE_LOCATION).equals(true)) {
                // 可以使用权限了
                requestLocation();
            } else {
                // 权限申请失败
                Toast.makeText(getContext(), "无法获取位置信息", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Answers the callback saved by onShowFileChooser and then clears it, so each chooser request
     * is answered once.
     */
    private void onFileChosen(Uri uri) {
        if (filePathCallback != null) {
            // a cancelled pick yields no uri; the WebView expects null then
            filePathCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
            filePathCallback = null;
        }
    }

    /**
     * GPS is preferred over the network provider, and with neither enabled no location is taken; a
     * cached fix is stored at once, otherwise updates arrive via locationListener at most every
     * 3000 ms or 1 m of movement.
     */
    @SuppressLint("MissingPermission")
    private void requestLocation() {
        if (locationManager == null) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }
        List<String > providers = locationManager.getProviders(true);
        String locationProvider = null;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            // 没有可用的定位
            return;
        }
        // This local shadows the field, which is why the assignment below goes through this.
        Location lastLocation = locationManager.getLastKnownLocation(locationProvider);
        if (lastLocation != null) {
            this.lastLocation = lastLocation;
        } else {
            locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);
        }
    }

    /**
     * Not being logged in, or a parse failure, leaves user at its previous value.
     */
    private void loadUser() {
        if (AppPrefs.getInstance().isLogin()) {
            try {
                this.user = JSON.parseObject(AppPrefs.getInstance().getCurrentAccountInfo(), UserBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupWebView() {
        // Exposes this fragment to page scripts as window.android; only methods marked
        // JavascriptInterface, here jsGetLocation, are reachable from the page.
        webView.addJavascriptInterface(this, "android");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

    }

    @Override
    protected View getStatusBarPaddingView() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadUser();
        setupWebView();
        // With uId "42" the loaded URL is the base URL followed by
        // "#/pages/index/index?app_key=42".
        if (user != null && user.uId != null) {
            String url = H5_BASE_URL + "#/pages/index/index?app_key=" + user.uId;
            webView.loadUrl(url);
        } else {
            // Without a user id yet, loading is left to reloadRunnable, which keeps polling the
            // stored account.
            handler.post(reloadRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and nulled, so the pending reload must be removed too or it
        // would call loadUrl on null.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        handler.removeCallbacks(reloadRunnable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountEvent accountEvent) {
        // Only re-reads the user; the page is not reloaded here, but a still-polling
        // reloadRunnable picks up the new id on its next tick.
        if (accountEvent.action == 1) {
            loadUser();
        }
    }


    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler();
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            // Retries every 100 ms with no limit until a user id appears or onDestroy removes the
            // callback.
            if (user == null || user.uId == null) {
                loadUser();
                handler.postDelayed(this, 100);
            } else {
                String url = H5_BASE_URL + "#/pages/index/index?app_key=" + user.uId;
                webView.loadUrl(url);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so permission is rechecked and the fix refreshed each time the
        // page returns to the foreground.
        if (checkLocationPermission()) {
            // 获取定位，并且保存定位信息
            requestLocation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // locationManager stays null until requestLocation runs, so there may be nothing to
        // unregister.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void initView() {
        webView = rootView.findViewById(R.id.web_view);
        progressBar = rootView.findViewById(R.id.progress_bar);
        bridgeLossView = rootView.findViewById(R.id.bridge_loss_network);
        bridgeLossView.setOnClickListener(this);
        // The offline overlay is shown only if there is no network when the view is built;
        // onPageStarted hides it again.
        if(!NetworkUtils.isNetworkAvailable(getContext())) {
            bridgeLossView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public boolean useLightStatusBar() {
        return false;
    }

    @Override
    public void onClickView(View view) {
        if (view == bridgeLossView) {
            // A tap retries only once the network is back; while still offline it does nothing.
            if(NetworkUtils.isNetworkAvailable(getContext())) {
                bridgeLossView.setVisibility(View.GONE);
                webView.reload();
            }
        }
    }

    /**
     * True only for http or https URLs whose host matches the H5 host ignoring case; false before
     * any page has started, and for other hosts or schemes such as file.
     */
    private boolean isAppPage() {
        String url = currentPageUrl;
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && APP_PAGE_HOST.equalsIgnoreCase(uri.getHost());
    }

    @JavascriptInterface
    public String jsGetLocation() {
        // Pages on other hosts get the same -1 longitude and latitude as a device with no fix yet.
        Location location = isAppPage() ? getLastLocation() : null;
        JSONObject args = new JSONObject();
        if (location != null) {
            args.put("longitude",Double.valueOf(location.getLongitude()));
            args.put("latitude",Double.valueOf(location.getLatitude()));
        } else {
            args.put("longitude",Float.valueOf(-1));
            args.put("latitude",Float.valueOf(-1));
        }
        return args.toJSONString();
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records the URL before the page's scripts can call jsGetLocation, which reads it
            // through isAppPage.
            currentPageUrl = url;
            progressBar.setVisibility(View.VISIBLE);
            bridgeLossView.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The two fixed API paths and every non-http(s) scheme are opened by another app via
            // ACTION_VIEW; if that throws, for example with no app to handle it, returning true
            // keeps the WebView from loading it; every other URL loads in this WebView.
            String url = request.getUrl().toString();
            try {
                if (url.startsWith("http://api.app-host.example/index/pay") ||
                    url.startsWith("http://api.app-host.example/index/redirect")) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Page alerts appear as a short toast in place of a dialog.
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Keeps the callback until onFileChosen answers it; only images are offered and at
            // most one is returned.
            WebFragment.this.filePathCallback = filePathCallback;
            fileChooserLauncher.launch("image/*");
            return true;
        }
    };

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Stores each fix reported by requestLocationUpdates; it stays registered until onPause
     * removes it.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                // 记录当前位置
                lastLocation = location;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

}
