// Stand-in for the cloud service: one endpoint; the returned object becomes the envelope's data.
package standin.cloud;

public interface Route {
    Object handle(Call call) throws Exception;
}
