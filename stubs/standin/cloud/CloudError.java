// Stand-in for the cloud service: a refused request, answered as {resultCode: code, resultDesc: desc}.
package standin.cloud;

public class CloudError extends RuntimeException {
    public final int code;

    public CloudError(int code, String desc) {
        super(desc);
        this.code = code;
    }
}
