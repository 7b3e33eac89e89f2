/*
 * Contract a scanning screen fulfils so capture code can reach its handler, camera manager and
 * crop rectangle, pass back decode results, then set a result and finish the screen.
 */
package com.elralio.smarthome.support.zxing;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import com.google.zxing.Result;
import com.elralio.smarthome.support.zxing.camera.CameraManager;

public interface ICaptureActivity {
    // Handler 对象
    public Handler getHandler();

    // 获取Camera 管理对象
    public CameraManager getCameraManager();

    // 返回Activity
    public void setResult(int resultCode, Intent data);

    // 处理回调
    public void handleDecode(Result rawResult, final Bundle bundle);

    // 关闭 Activity
    public void finish();

    /**
     * 获取扫码区域的位置
     */
    public Rect getCropRect();
}
