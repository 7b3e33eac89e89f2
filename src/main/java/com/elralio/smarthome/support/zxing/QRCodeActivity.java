/*
 * Frames move in a loop. onResume opens the camera and requests a preview frame with this handler
 * and MSG_DECODE, and the handler expects the frame bytes in obj and the width and height in arg1
 * and arg2. decode crops and reads the frame, then either returns the result or requests the next
 * frame. onPause drops queued frames and closes the camera, so every resume starts the loop again.
 */
package com.elralio.smarthome.support.zxing;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.elralio.smarthome.base.BaseActivity;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.zxing.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.xinqihome.smarthome.R;

/**
 * QR scanner started for a result: decodes the camera's preview frames inside the scan area and
 * returns the text as "content", with the caller's "type" extra echoed back.
 */
public class QRCodeActivity extends BaseActivity implements ICaptureActivity {

    private static final int MSG_DECODE = 1;

    private TitleView titleView;
    private CameraManager cameraManager;
    private final Rect cropRect = new Rect();

    /**
     * Bound to the main looper, so frames are decoded on the UI thread; a new frame is requested
     * only after a failed decode, so one frame is handled at a time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DECODE) {
                decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrcode;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        // setBackListener(this) makes the back button call this activity's onBackPressed.
        titleView.setTitle(getString(R.string.scan_qr_code)).setBackListener(this);
        cameraManager = new CameraManager(this);
    }

    @Override
    public void onClickView(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened on every resume and closed on every pause, so it is held only while
        // the screen is in front.
        cameraManager.openDriver();
        cameraManager.requestPreviewFrame(handler, MSG_DECODE);
    }

    @Override
    protected void onPause() {
        // Queued frames are removed first, so no frame is decoded, and none requests another, once
        // the camera is closed.
        handler.removeMessages(MSG_DECODE);
        cameraManager.closeDriver();
        super.onPause();
    }

    private void decode(byte[] frame, int width, int height) {
        // The scan area is the centred square covering three quarters of the shorter side.
        int size = Math.min(width, height) * 3 / 4;
        // For a 1280x720 frame, for example, size is 540 and the crop runs from (370, 90) to (910,
        // 630).
        cropRect.set((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
        // getCropRect returns the same rect that was just set.
        Rect rect = getCropRect();
        try {
            // Limits the luminance data to the scan area; false means the image is not mirrored
            // horizontally.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height,
                    rect.left, rect.top, rect.width(), rect.height(), false);
            // HybridBinarizer turns luminance into black and white. Any failure to find or read a
            // code throws and lands in the catch.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Only a successful read reaches handleDecode, which finishes the activity and so ends
            // the frame loop.
            handleDecode(result, new Bundle());
        } catch (Exception e) {
            // Nothing readable in this frame: wait for the next one.
            cameraManager.requestPreviewFrame(handler, MSG_DECODE);
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void handleDecode(Result rawResult, Bundle bundle) {
        Intent data = new Intent();
        data.putExtra("content", rawResult.getText());
        // The caller's type extra is echoed unchanged and is null when the caller sent none.
        data.putExtra("type", getIntent().getStringExtra("type"));
        // The caller's result handler receives RESULT_OK with content and type once finish runs.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public Rect getCropRect() {
        return cropRect;
    }
}
