// Stand-in for the cloud service: one HTTP request as a route sees it.
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Pattern;

public class Call {
    /** JSON body of a POST (empty object when none). */
    public final JSONObject body;
    /** The body as sent (e.g. a multipart upload). */
    private final byte[] bytes;
    /** Query parameters (GET) or form fields. */
    private final Map<String, String> query;
    private final Map<String, String> headers;
    /** The user of the W-TOKEN, null on open routes without a valid token. */
    public final JSONObject user;
    public final CloudServer server;

    Call(CloudServer server, byte[] bytes, Map<String, String> query, Map<String, String> headers, JSONObject user) {
        this.server = server;
        this.bytes = bytes;
        String text = new String(bytes, StandardCharsets.UTF_8);
        this.body = text.trim().startsWith("{") ? JSON.parseObject(text) : new JSONObject();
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

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }
}
