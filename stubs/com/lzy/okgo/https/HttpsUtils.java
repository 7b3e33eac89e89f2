// Stand-in for OkGo 3's https.HttpsUtils: an SSL socket factory for the trust manager it is given.
package com.lzy.okgo.https;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {

    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SSLParams getSslSocketFactory(X509TrustManager trustManager) {
        try {
            SSLParams params = new SSLParams();
            params.trustManager = trustManager;
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{params.trustManager}, null);
            params.sSLSocketFactory = context.getSocketFactory();
            return params;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
