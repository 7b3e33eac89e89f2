// Stand-in for OkGo 3's request.base.Request: url, headers, params, tag, cache mode; execute()
// runs the call on OkHttp's dispatcher, retrying IOExceptions up to OkGo's retry count.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    /** Bodies kept for FIRST_CACHE_THEN_REQUEST, keyed by method, url and params. */
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    protected String url;
    protected Object tag;
    protected CacheMode cacheMode = CacheMode.NO_CACHE;
    protected OkHttpClient client;
    protected HttpHeaders headers = new HttpHeaders();
    protected HttpParams params = new HttpParams();

    public Request(String url) {
        this.url = url;
        headers.put(OkGo.getInstance().getCommonHeaders());
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R client(OkHttpClient client) {
        this.client = client;
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) this.params.put(e.getKey(), e.getValue());
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public abstract String getMethod();

    /** Builds the OkHttp request from the current url, headers and params. */
    protected abstract okhttp3.Request generateRequest(okhttp3.Request.Builder builder);

    protected HttpUrl buildUrl() {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) throw new IllegalArgumentException("unexpected url: " + url);
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) builder.addQueryParameter(e.getKey(), e.getValue());
        return builder.build();
    }

    public void execute(final AbsCallback<T> callback) {
        callback.onStart(this);
        final String key = getMethod() + " " + url + " " + params;
        if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
            final Object cached = CACHE.get(key);
            if (cached != null) {
                OkGo.getInstance().getDelivery().post(() -> callback.onCacheSuccess(new Response<>((T) cached, null)));
            }
        }
        okhttp3.Request request;
        try {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
            for (Map.Entry<String, String> e : headers.headersMap.entrySet()) builder.header(e.getKey(), e.getValue());
            request = generateRequest(builder);
        } catch (RuntimeException e) {
            deliver(callback, new Response<>(null, e));
            return;
        }
        OkHttpClient c = client != null ? client : OkGo.getInstance().getOkHttpClient();
        enqueue(c.newCall(request), callback, key, 0);
    }

    private void enqueue(Call call, final AbsCallback<T> callback, final String key, final int attempt) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled() && attempt < OkGo.getInstance().getRetryCount()) {
                    enqueue(call.clone(), callback, key, attempt + 1);
                } else {
                    deliver(callback, new Response<>(null, e));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                if (!raw.isSuccessful()) {
                    raw.close();
                    deliver(callback, new Response<>(null, new IOException("HTTP " + raw.code() + " " + raw.message())));
                    return;
                }
                try {
                    T body = callback.convertResponse(raw);
                    if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST && body != null) CACHE.put(key, body);
                    deliver(callback, new Response<>(body, null));
                } catch (Throwable t) {
                    deliver(callback, new Response<>(null, t));
                }
            }
        });
    }

    private void deliver(final AbsCallback<T> callback, final Response<T> response) {
        OkGo.getInstance().getDelivery().post(() -> {
            if (response.getException() == null) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            callback.onFinish();
        });
    }
}
