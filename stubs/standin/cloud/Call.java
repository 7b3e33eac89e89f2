// Stand-in for the cloud service: one HTTP request as a route sees it.
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Pattern;

public class Call {
    public final String path;
    public final String method;
    /** JSON body of a POST (empty object when none). */
    public final JSONObject body;
    public final String rawBody;
    /** The body as sent (e.g. a multipart upload). */
    public final byte[] bytes;
    /** Query parameters (GET) or form fields. */
    public final Map<String, String> query;
    public final Map<String, String> headers;
    /** The user of the W-TOKEN, null on open routes without a valid token. */
    public final JSONObject user;
    public final CloudServer server;

    Call(CloudServer server, String path, String method, byte[] bytes, Map<String, String> query,
         Map<String, String> headers, JSONObject user) {
        this.server = server;
        this.path = path;
        this.method = method;
        this.bytes = bytes;
        this.rawBody = new String(bytes, StandardCharsets.UTF_8);
        JSONObject b = null;
        if (rawBody != null && rawBody.trim().startsWith("{")) {
            b = JSON.parseObject(rawBody);
        }
        this.body = b == null ? new JSONObject() : b;
        this.query = query;
        this.headers = headers;
        this.user = user;
    }

    /** A parameter from the query or, failing that, from the JSON body. */
    public String param(String name) {
        String v = query.get(name);
        return v != null ? v : body.getString(name);
    }

    /** The content of a multipart field (e.g. an uploaded file), null when the body has none. */
    public byte[] part(String name) {
        String type = header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + type.substring(b + 9)))) {
            int end = part.indexOf("\r\n\r\n");
            if (end > 0 && part.substring(0, end).contains("name=\"" + name + "\"")) {
                return part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    public String require(String name) {
        String v = param(name);
        if (v == null || v.isEmpty()) {
            throw new CloudError(10101, "缺少参数 " + name);
        }
        return v;
    }

    /** The uId of the token's user. */
    public String uid() {
        return user == null ? null : user.getString("uId");
    }

    public CloudStore store() {
        return server.store;
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }
}
