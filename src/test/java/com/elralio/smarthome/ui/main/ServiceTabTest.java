package com.elralio.smarthome.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.elralio.smarthome.support.view.bottombar.BottomBar;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.UserApi;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.xinqihome.smarthome.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** As the login screen does after logging in: the account (nick, uId) the tabs show. */
    private static void fetchUserInfo() {
        AtomicBoolean done = new AtomicBoolean();
        UserApi.getInstance().fetchUserInfo(new ResultCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean user) {
                done.set(true);
            }

            @Override
            public void onFailure(int code, String message) {
                throw new AssertionError(message);
            }
        });
        CloudRule.waitFor(done::get);
    }

    @Test
    public void serviceTabShowsTheH5PageAndSendsPaymentsOutside() {
        cloud.login();
        fetchUserInfo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) main.findViewById(R.id.bottomBar)).setCurrentItem(2);
        WebView web = main.findFragment(WebFragment.class).getView().findViewById(R.id.web_view);
        CloudRule.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String h5 = System.getProperty("smarthome.h5BaseUrl");
        assertTrue(h5.startsWith(Standin.start()));
        assertEquals(h5 + "#/pages/index/index?app_key=" + Standin.UID, shadowOf(web).getLastLoadedUrl());

        // a page of the service stays in the tab, a payment opens outside the app
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(h5 + "#/pages/mine/mine")));
        assertEquals(h5 + "#/pages/mine/mine", shadowOf(web).getLastLoadedUrl());
        String pay = "http://api.app-host.example/index/pay?order=1";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(pay)));
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(pay, outside.getDataString());
    }
}
