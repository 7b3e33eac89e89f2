/*
 * Robolectric test of the service tab's WebView: it expects the H5 page built from the
 * smarthome.h5BaseUrl system property, with the user id as app_key, and checks how the tab's
 * WebViewClient handles two kinds of link.
 */
package com.elralio.smarthome.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    /**
     * A minimal GET request for the main frame with a gesture, enough for shouldOverrideUrlLoading
     * to read its URL.
     */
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

    @Test
    public void serviceTabShowsTheH5PageAndSendsPaymentsOutside() {
        cloud.login();
        MainActivity main = CloudRule.main(2);
        WebView web = main.findFragment(WebFragment.class).getView().findViewById(R.id.web_view);
        CloudRule.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String h5 = System.getProperty("smarthome.h5BaseUrl");
        // The start URL is the base, then the index route, then app_key set to Standin.UID.
        assertEquals(h5 + "#/pages/index/index?app_key=" + Standin.UID, shadowOf(web).getLastLoadedUrl());

        // a page of the service stays in the tab, a payment opens outside the app
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(h5 + "#/pages/mine/mine")));
        // The true result means the client handled the link itself, and a page of the service is
        // then loaded into this same WebView.
        assertEquals(h5 + "#/pages/mine/mine", shadowOf(web).getLastLoadedUrl());
        String pay = "http://api.app-host.example/index/pay?order=1";
        // A payment address is also taken over but not loaded in the tab; it leaves as an
        // ACTION_VIEW intent carrying the same URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(pay)));
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(pay, outside.getDataString());
    }
}
