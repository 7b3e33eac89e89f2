/*
 * Tests two gateway types opened straight from an intent carrying their type. The YQ flow goes
 * through power tip, QR scan and result, and the scanned text is only the tail of the id the
 * record is checked under. The ZT test serves the gateway's own API from a local HTTP server and
 * points ZTGatewayHelper at it. It then starts a waiting page for a wired gateway and waits for
 * that page's private isChecking flag. Finally it presses back and checks that the late reply
 * leaves the flow on its first tip page.
 */
package com.elralio.smarthome.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.device.adddevice.nb_iot.AddResultFragment;
import com.elralio.smarthome.ui.device.gateway.add.GatewayPowerTipFragment;
import com.elralio.smarthome.ui.device.gateway.add.GatewayQrScanFragment;
import com.elralio.smarthome.ui.device.gateway.add.YQGatewayAddActivity;
import com.elralio.smarthome.ui.device.gateway.add.ZTGatewayAddActivity;
import com.elralio.smarthome.ui.device.gateway.add.ZTGatewayAddTip1Fragment;
import com.elralio.smarthome.ui.device.gateway.add.ZTGatewayAddWaitingFragment;
import com.elralio.smarthome.ui.device.gateway.add.helper.ZTGatewayHelper;
import com.sun.net.httpserver.HttpServer;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

/**
 * A YQ gateway, opened with its type as the add screen's router opens it: power tip, QR scan, bind.
 * A ZT gateway's waiting page left while its bind check is out.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherGatewayAddTest {

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void scannedYqGatewayIsBoundUnderItsFullId() {
        cloud.login();
        Standin.call("_test/newDevice", Standin.json("thingId", "BC340001", "productCode", "GW_YQ"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), YQGatewayAddActivity.class).putExtra("type", "GW_YQ");
        YQGatewayAddActivity host = Robolectric.buildActivity(YQGatewayAddActivity.class, open).setup().get();
        AddFlows.waitTop(host, GatewayPowerTipFragment.class);
        AddFlows.click(Views.top(host), R.id.btn_next);
        AddFlows.waitTop(host, GatewayQrScanFragment.class);
        // The scan gives only 0001, while the device registered and checked below is BC340001, so
        // the flow must form the full id before binding.
        AddFlows.scan(host, "0001");

        assertTrue(AddFlows.waitTop(host, AddResultFragment.class).getArguments().getBoolean("isSuccess"));
        assertEquals(Standin.UID, Standin.thing("BC340001").getString("owner"));
    }

    @Test
    public void ztGatewayWaitingPageLeftDuringTheBindCheckIgnoresTheLateReply() throws Exception {
        cloud.login();
        // the gateway's own API on its Wi-Fi takes every setting
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request under /api/ gets status 200 and a JSON body with code 0, whatever it asks
        // for.
        gateway.createContext("/api/", ex -> {
            byte[] ok = "{\"code\":0,\"data\":{}}".getBytes();
            ex.sendResponseHeaders(200, ok.length);
            ex.getResponseBody().write(ok);
            ex.close();
        });
        gateway.start();
        ZTGatewayHelper.getInstance().setDomain("127.0.0.1:" + gateway.getAddress().getPort());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ZTGatewayAddActivity.class).putExtra("type", "GW_ZT");
        ZTGatewayAddActivity host = Robolectric.buildActivity(ZTGatewayAddActivity.class, open).setup().get();
        // The waiting page is built and started by hand, with isWire true and deviceId zt0001,
        // skipping the pages that would lead to it.
        ZTGatewayAddWaitingFragment waiting = new ZTGatewayAddWaitingFragment();
        Bundle args = new Bundle();
        args.putBoolean("isWire", true);
        args.putString("deviceId", "zt0001");
        waiting.setArguments(args);
        AddFlows.waitTop(host, ZTGatewayAddTip1Fragment.class).startFragment(waiting);

        // Back as soon as the bind check is sent, before its reply comes
        Field checking = ZTGatewayAddWaitingFragment.class.getDeclaredField("isChecking");
        checking.setAccessible(true);
        // Runs one main-looper task at a time, 5 ms apart, so back can be pressed right after the
        // flag turns true; after 10 s without it the assertion fails with "no bind check".
        for (long end = System.currentTimeMillis() + 10000; !checking.getBoolean(waiting); Thread.sleep(5)) {
            assertTrue("no bind check", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        host.onBackPressed();
        // The pause comes before the server stops, so the reply can still arrive after the page is
        // gone.
        CloudRule.settle(1500);
        gateway.stop(0);

        // The late reply must not move the flow off the first tip page.
        assertTrue(host.getTopFragment() instanceof ZTGatewayAddTip1Fragment);
    }
}
