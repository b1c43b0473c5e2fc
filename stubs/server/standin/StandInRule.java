package standin;

import org.junit.rules.ExternalResource;

import java.io.File;

/**
 * Starts the stand-in server for one test (part of the stand-in for the app's servers) and
 * points the JVM's proxy settings (http.proxyHost/Port, https.proxyHost/Port) at it; afterwards
 * stops it and clears them, so a test without it still finds no network.
 * <pre>
 *   &#64;Rule public final StandInRule server = new StandInRule();
 * </pre>
 * Its data folder is the system property standin.data (surefire sets it), else stubs/server/data.
 */
public class StandInRule extends ExternalResource {

    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};

    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = new StandInServer(new Store(new File(System.getProperty("standin.data", "stubs/server/data"))));
        String port = String.valueOf(server.start());
        String host = server.address();
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port);
    }

    @Override
    protected void after() {
        for (String key : PROXY_KEYS) {
            System.clearProperty(key);
        }
        server.stop();
    }

    /** What the server holds: its data and what it was given during the test. */
    public Store store() {
        return server.store();
    }
}
