package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One host or area of the app's servers in the stand-in server (part of the stand-in for the
 * app's servers). A subclass registers its endpoints in its constructor and is listed once in
 * Areas:
 * <pre>
 *   on("assets.example/QQinput/mobile_skin/recommend", tea(this::recommend)); // host + path
 *   on("static.example/*", this::file);                                     // host + path prefix
 *   onSealed("/api/skin/detail", this::detail);   // path sealed in the encrypted channel
 * </pre>
 * An endpoint computes its answer from the call and from what the Store holds.
 */
public abstract class Area {

    public interface Endpoint {
        Answer serve(Call call) throws Exception;
    }

    final Map<String, Endpoint> routes = new LinkedHashMap<>();
    final Map<String, Endpoint> sealedRoutes = new LinkedHashMap<>();
    protected final Store store;

    protected Area(Store store) {
        this.store = store;
    }

    /** Host and path, as "host/path"; a trailing '*' takes every path that starts so. */
    protected void on(String hostAndPath, Endpoint endpoint) {
        routes.put(hostAndPath, endpoint);
    }

    /**
     * An endpoint whose answers go TEA-encoded in Base64, as the app's skinstore/http Request
     * (RequestWrapper, the q-parameter GETs and POSTs through HttpConnector) reads them; other
     * clients read plain JSON.
     */
    protected static Endpoint tea(Endpoint endpoint) {
        return call -> endpoint.serve(call).teaEncoded();
    }

    /** A path the encrypted channel seals (the request's own host is not sent). */
    protected void onSealed(String path, Endpoint endpoint) {
        sealedRoutes.put(path, endpoint);
    }
}
