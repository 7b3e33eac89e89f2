// Stand-in for OkGo 3's callback.AbsCallback: onStart on the calling thread, convertResponse on
// OkHttp's worker thread, the other callbacks on the main thread.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onCacheSuccess(Response<T> response) {
    }

    public void onError(Response<T> response) {
        if (response.getException() != null) Log.w("OkGo", "request failed", response.getException());
    }

    public void onFinish() {
    }
}
