/*
 * Shows a web page in a WebView under a title bar and lets the page's JavaScript call into the
 * app. The URL comes from the "url" intent extra. Without one, the activity logs in through
 * AccountApi, then fetches navigation data and loads the "首页" entry with account and app query
 * parameters appended. JsBridge, registered as "ulife", mostly logs calls, finishes the activity
 * or opens a new CommunityActivity through openCommunity. File-chooser requests from the page
 * launch a chooser with request code 1, and onActivityResult passes the picked or captured image
 * back to the stored callback.
 */
package com.elralio.smarthome.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elralio.smarthome.api.AccountApi;
import com.elralio.smarthome.api.ApiUrls;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseActivity;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.tc.Navigation;
import com.elralio.smarthome.support.api.bean.tc.NavigationBean;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.util.StoragePaths;
import com.elralio.smarthome.util.UriUtils;
import com.xinqihome.smarthome.R;

import java.io.File;

public class CommunityActivity extends BaseActivity {
    private WebView webView;
    private TitleView titleView;
    private View errorView;
    /**
     * Holds this activity for use inside the anonymous WebViewClient callbacks, which pass it to
     * DialogManager.
     */
    private Activity activity;

    // 图片上传回调
    private ValueCallback<Uri> uploadCallback;
    /**
     * Pending file-chooser callback set by onShowFileChooser and completed in the request-code-1
     * branch of onActivityResult. It must be answered exactly once and then cleared.
     */
    private ValueCallback<Uri[]> uploadCallbackAboveL;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_community;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        this.activity = this;

        titleView = (TitleView) findViewById(R.id.title_view);
        // This title is replaced in loadContent by the "title" extra, which may be null when a
        // page is opened from the bridge.
        titleView.setTitle("智慧社区").setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.webview);
        errorView = findViewById(R.id.layout_error);

        // Settings, the JS bridge and the clients are installed before loadContent so the first
        // load already uses them.
        initWebView();

        WebView.setWebContentsDebuggingEnabled(false);

        loadContent();
    }

    private void loadContent() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        titleView.setTitle(title);

        // A null or empty extra falls through to the login-and-navigation path.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            // Any failure in the login or the navigation fetch shows the error view instead of the
            // page.
            AccountApi.getInstance().login(AppPrefs.getInstance().getCurrentAccountId(), "",
                    "9", "", "", "", new ResultCallback<String>() {
                        @Override
                        public void onFailure(int errCode, String errStr) {
                            showErrorView();
                        }
                        @Override
                        public void onSuccess(String str) {
                            // Navigation is fetched only after login succeeds, with the same
                            // current account id.
                            AccountApi.getInstance().fetchNavigation(AppPrefs.getInstance().getCurrentAccountId(),
                                    new ResultCallback<NavigationBean>() {
                                        @Override
                                        public void onFailure(int errCode, String errStr) {
                                            showErrorView();
                                        }
                                        @Override
                                        public void onSuccess(NavigationBean bean) {
                                            // Only the first entry named "首页" is used (break). If
                                            // its URL is empty, the method returns without loading
                                            // anything or showing the error view. If no entry
                                            // matches, nothing is loaded either.
                                            if (bean.getNavBars() != null && bean.getNavBars().size() > 0) {
                                                for (Navigation nav : bean.getNavBars()) {
                                                    if ("首页".equals(nav.getName())) {
                                                        String indexUrl = nav.getUrl();
                                                        String account = AppPrefs.getInstance().getCurrentAccountId();
                                                        if (TextUtils.isEmpty(indexUrl)) {
                                                            return;
                                                        }
                                                        // The separator depends on whether a query already
                                                        // exists: "/index?a=1" becomes
                                                        // "/index?a=1&account=ID&app=4", and "/index"
                                                        // becomes "/index?account=ID&app=4".
                                                        if (indexUrl.contains("?")) {
                                                            indexUrl += "&account=" + account + "&app=4";
                                                        } else {
                                                            indexUrl += "?account=" + account + "&app=4";
                                                        }
                                                        webView.loadUrl(indexUrl);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    private void showErrorView() {
        // The error layout takes the place of the web view; nothing here switches back.
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickView(View v) {

    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        // true also clears disk-cached files, so each launch starts with an empty cache before
        // LOAD_DEFAULT applies.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge as the global object "ulife", for example
        // ulife.callBackMethod().
        webView.addJavascriptInterface(new JsBridge(CommunityActivity.this, webView), "ulife");

        // 布局只保留一列
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Together these honor the page's viewport meta tag and zoom out so the page width fits
        // the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 支持https和http混合, web: mixed content
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The shared tag "load_url" pairs this dismiss with the loading dialog shown in
                // onPageStarted.
                DialogManager.dismissDialog(activity, "load_url");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                DialogManager.showLoading(activity, "load_url");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links go to the system with ACTION_VIEW, and returning true stops the
                // WebView from loading them. All other URLs get the default handling.
                if(url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(chromeClient);
    }
    private String cameraPhotoPath;
    /**
     * A field initializer, so the client exists before initWebView installs it.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle (WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        // For Android 5.0+
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
            // Any earlier unanswered request is completed with null before it is replaced, so the
            // WebView is not left waiting on it.
            if (uploadCallbackAboveL != null) {
                uploadCallbackAboveL.onReceiveValue(null);
            }
            uploadCallbackAboveL = callback;

            // create an image capture intent
            Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The camera intent is set up only when some app can handle image capture.
            if (imageIntent.resolveActivity(CommunityActivity.this.getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = new File(StoragePaths.getBaseDir() + "/cameraTemp.tmp");
                    imageIntent.putExtra("PhotoPath", cameraPhotoPath);
                } catch (Exception ex) {
                    // Error occurred while creating the File
                    Logger2.errorWithThrowable("WebViewSetting", "Unable to create Image File", ex);
                }

                // continue only if the File was successfully created
                if (photoFile != null) {
                    // The "file:" form is stored so onActivityResult can parse it into the result
                    // URI when the camera returns no data Intent.
                    cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    imageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    imageIntent = null;
                }
            }
            // The image file picker is the chooser's main intent, and the camera intent, if
            // present, is offered as an extra initial choice.
            Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
            fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            fileIntent.setType("image/*");

            Intent[] intentArray;
            if(imageIntent != null)
                intentArray = new Intent[]{imageIntent};
            else
                intentArray = new Intent[0];

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            // Request code 1 matches the branch in onActivityResult that answers
            // uploadCallbackAboveL.
            startActivityForResult(chooserIntent, 1);
            // Returning true tells the WebView the app will answer the callback.
            return true;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 如果requestCode是2，则走下面的代码回传JS
        if (requestCode == 2) {
            // 直接将gallery返回的图片地址传过去
            if (uploadCallback == null) return;
            // A cancelled pick or missing data yields a null result, which is still passed to the
            // callback.
            Uri result = (data != null && resultCode == RESULT_OK)? data.getData() : null;
            if (result != null) {
                String realPath = UriUtils.getPath(this, result);
                if (!TextUtils.isEmpty(realPath)) {
                    // A resolved filesystem path is turned into a file URI; otherwise the original
                    // content URI is kept.
                    result = Uri.parse("file:///" + realPath);
                }
            }
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        } else if (requestCode == 1) {
            if (uploadCallbackAboveL == null) {
                // With no pending chooser callback, the result is left to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            Uri[] results = null;
            // On cancel, results stays null and is still delivered, so the page's file input
            // resets.
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    //there is not data, then we may have taken a photo
                    if(cameraPhotoPath != null) {
                        Logger2.debug("camera_photo_path", cameraPhotoPath);
                        results = new Uri[]{Uri.parse(cameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    Logger2.debug("camera_dataString", dataString);
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            uploadCallbackAboveL.onReceiveValue(results);
            // Cleared so a later chooser request never answers this callback a second time.
            uploadCallbackAboveL = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    // 网页可后退时先在网页内后退
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources when the activity is destroyed.
        webView.destroy();
    }

    public class JsBridge {

        private Activity activity;
        private WebView webView;

        public JsBridge(Activity activity, WebView webView) {
            this.activity = activity;
            this.webView = webView;
        }

        @JavascriptInterface
        public void callBackMethod() {
            Logger2.debugObjects("callBackMethod: ");
            activity.finish();
        }

        @JavascriptInterface
        public void callGoH5Method(String url) {
            Logger2.debugObjects("callGoH5Method: url: " + url);
            // The page passes a path relative to ApiUrls.tcBaseUrl, and the two are joined by
            // plain concatenation.
            url = ApiUrls.tcBaseUrl + url;

            openCommunity(activity, null, url);
        }

        @JavascriptInterface
        public void callH5Method(String url) {
            Logger2.debugObjects("callH5Method: ");
            // The URL is used as given, with no base prefix.
            openCommunity(activity, null, url);
        }

        @JavascriptInterface
        public void callAllIconMethod(String url) {
            Logger2.debugObjects("callAllIconMethod: ");
            url = ApiUrls.tcBaseUrl + url;

            openCommunity(activity, null, url);
        }

        @JavascriptInterface
        public void callLocationMethod(String url, String back) {
            Logger2.debugObjects("callLocationMethod: url: " + url + ", type: " + back);

            // Only URLs containing "http" anywhere are opened; any other value is ignored.
            if (url.contains("http")) {
                openCommunity(activity, null, url);
            }
        }

        @JavascriptInterface
        public void callOpendoorMethod() {
            Logger2.debugObjects("callOpendoorMethod: ");
        }

        @JavascriptInterface
        public void callLoginMethod() {

        }

        @JavascriptInterface
        public void callLogoutMethod() {

        }

        @JavascriptInterface
        public void callGoH5Activity(String url2, boolean type) {
            Logger2.debugObjects("callGoH5Activity: url2: " + url2);
            openCommunity(activity, null, url2);

            // When type is true, the current page closes after the new one opens, so it is
            // replaced rather than stacked.
            if (type) {
                activity.finish();
            }
        }

        // 拨打电话
        @JavascriptInterface
        public void callCallTelMethod(String telephone) {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
            activity.startActivity(intent);
        }

        @JavascriptInterface
        public void cleancache() {

        }

        @JavascriptInterface
        public void goBacktorefreshhomeview() {
            Logger2.debugObjects("goBacktorefreshhomeview: ");
        }

        @JavascriptInterface
        public String getAndroidVersionName() {
            // Returns the osVersion field of the application's local info to the page.
            return MainApplication.getInstance().getLocalInfo().osVersion;
        }

        @JavascriptInterface
        public void callRefreshMineFragment() {
            Logger2.debugObjects("callRefreshMineFragment: ");
        }

        @JavascriptInterface
        public void callGoodsClassMethod(String id, String name) {
            Logger2.debugObjects("callGoodsClassMethod: ");
        }

        @JavascriptInterface
        public void callGoodsMethod(String goodsId, String name, String canshuint) {
            Logger2.debugObjects("callGoodsMethod: ");
        }

        @JavascriptInterface
        public void callGoPayMethod(String orderbh, String url, String status) {
            Logger2.debugObjects("callGoPayMethod: ");
        }

        @JavascriptInterface
        public void goBackRecharge() {
            Logger2.debugObjects("goBackRecharge: ");
            activity.finish();
        }

        @JavascriptInterface
        public void callGoPay2Method(String orderbh, String url, String status, String payType) {
            Logger2.debugObjects("callGoPay2Method: ");
        }

        @JavascriptInterface
        public void callServerPayUpMethod(String orderbh, String price, String payType, String bom2, String url, String failurl) {
            // Logs only; the order id comes from the url argument through extractOrderId.
            Logger2.debugObjects("callServerPayUpMethod:" +
                    "orderbh: " + orderbh + ", orderId: " + extractOrderId(url) + ", price: " + price + ", type: " + bom2 +", url: " + url + ", failurl: " + failurl);
        }

        @JavascriptInterface
        public void callSharePTMethod(String sharename) {
            Logger2.debugObjects("callSharePTMethod: " + sharename);
        }

        @JavascriptInterface
        public void callMapNavigation(String type, String longitude, String latitude) {
            Logger2.debugObjects("callMapNavigation: type: " + type + ", lng: " + longitude + ", lat: " + latitude);
        }

        @JavascriptInterface
        public void callFinishAllExceptMain() {

        }

        @JavascriptInterface
        public void callServerPayUpMethod(String orderbh, String price, String payType, String url, String failurl) {
            // Same logging as the six-argument version, for calls that pass five arguments.
            Logger2.debugObjects("callServerPayUpMethod: "
                    + " orderbh: " + orderbh + ", orderId: " + extractOrderId(url) + ", price: " + price +", url: " + url + ", failurl: " + failurl);
        }

        @JavascriptInterface
        public void callGoPayAgainUpMethod(String orderbh, String orderId, String price, String payType, String url, String failurl) {
            Logger2.debugObjects("callGoPayAgainUpMethod: "
                    + " orderbh: " + orderbh + ", orderId: " + extractOrderId(url) + ", price: " + price +", url: " + url + ", failurl: " + failurl);
        }
    }

    // 从url中取出orderId参数的值
    private String extractOrderId(String url) {
        // Example: "pay?orderId=42&x=1" splits on "orderId=" into "pay?" and "42&x=1", and the
        // part before the first "&" gives "42". A URL without "orderId=" returns "".
        String orderId = "";
        if (!TextUtils.isEmpty(url) && url.contains("orderId=")) {
            String[] split = url.split("orderId=");
            if (!TextUtils.isEmpty(split[1])) {
                orderId = split[1].split("&")[0];
            }
        }
        return orderId;
    }

    public static void openCommunity(Context context, String title, String url) {
        // Each page opens as a new CommunityActivity, whose loadContent reads these two extras. A
        // null url makes that activity take the login path.
        Intent intent = new Intent(context, CommunityActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public boolean isTranslucentSupported() {
        return true;
    }
}
