// Stand-in for the phone camera behind the QR scanner (support.zxing.camera.CameraManager): the camera is a device,
// so the "preview" is a frame showing the QR code of the text set in the scanner's intent extra "camera_qrcode";
// without one no frame arrives.
package com.elralio.smarthome.support.zxing.camera;

import android.app.Activity;
import android.os.Handler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class CameraManager {
    private static final int FRAME_SIZE = 300;
    private final Activity activity;
    private boolean open;

    public CameraManager(Activity activity) {
        this.activity = activity;
    }

    public void openDriver() {
        open = true;
    }

    public void closeDriver() {
        open = false;
    }

    /**
     * Sends one grey-scale frame (FRAME_SIZE x FRAME_SIZE bytes, 0 black) to the handler as message.obj.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        String code = activity.getIntent().getStringExtra("camera_qrcode");
        if (!open || code == null) {
            return;
        }
        byte[] frame = new byte[FRAME_SIZE * FRAME_SIZE];
        try {
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, FRAME_SIZE, FRAME_SIZE);
            for (int y = 0; y < FRAME_SIZE; y++) {
                for (int x = 0; x < FRAME_SIZE; x++) {
                    frame[y * FRAME_SIZE + x] = (byte) (matrix.get(x, y) ? 0 : 255);
                }
            }
        } catch (Exception e) {
            return;
        }
        handler.obtainMessage(message, FRAME_SIZE, FRAME_SIZE, frame).sendToTarget();
    }
}
