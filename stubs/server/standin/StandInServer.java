package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the app's servers, which can't be had: one local server that the JVM's proxy
 * settings point every client at (StandInRule). It speaks HTTP/1.1 as a proxy: absolute-form
 * requests for http, CONNECT and then TLS in server mode (the leaf certificate that
 * tools/standin-cert.sh made) for https. Each request goes by its Host header and path to the
 * endpoint an Area registered (Areas lists them); the encrypted channel's requests to
 * https://cloud.example/q go by the path sealed inside them (SealedChannel). No endpoint: 404.
 */
public class StandInServer {

    /** Where the encrypted channel posts its sealed requests. */
    static final String SEALED_HOST = "cloud.example";
    static final String SEALED_PATH = "/q";

    private final Store store;
    private final Map<String, Area.Endpoint> routes = new LinkedHashMap<>();
    private final Map<String, Area.Endpoint> prefixRoutes = new LinkedHashMap<>();
    private final Map<String, Area.Endpoint> sealedRoutes = new LinkedHashMap<>();
    private final SealedChannel sealedChannel;
    private final SSLSocketFactory tls;
    private ServerSocket serverSocket;
    private ExecutorService workers;
    /** The connections open now; stop() closes them, so no client waits on a server that is gone. */
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    public StandInServer(Store store) throws Exception {
        this.store = store;
        for (Area area : Areas.all(store)) {
            for (Map.Entry<String, Area.Endpoint> route : area.routes.entrySet()) {
                String key = route.getKey();
                if (key.endsWith("*")) {
                    prefixRoutes.put(key.substring(0, key.length() - 1), route.getValue());
                } else {
                    routes.put(key, route.getValue());
                }
            }
            sealedRoutes.putAll(area.sealedRoutes);
        }
        sealedChannel = new SealedChannel(store.file("sealkey.pem"));
        tls = serverTls();
    }

    /** Listens on a free port of the loopback address; returns the port. */
    public int start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        });
        workers.execute(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    open.add(socket);
                    workers.execute(() -> serve(socket));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return serverSocket.getLocalPort();
    }

    /** The address it listens on (loopback). */
    public String address() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        workers.shutdownNow();
        for (Socket socket : open) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Store store() {
        return store;
    }

    private static SSLSocketFactory serverTls() throws Exception {
        String dir = System.getProperty("standin.dir", "target/standin");
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir + "/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        // the JVM's first TLS provider: under Robolectric that is Conscrypt, as for the app's clients
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }

    private void serve(Socket socket) {
        Socket s = socket;
        try {
            InputStream in = s.getInputStream();
            List<String> head = readHead(in);
            if (head.isEmpty()) {
                return;
            }
            String[] requestLine = head.get(0).split(" ");
            String tunnelHost = null;
            if ("CONNECT".equals(requestLine[0])) {
                String[] hostPort = requestLine[1].split(":");
                tunnelHost = hostPort[0];
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                s.getOutputStream().flush();
                int port = hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 443;
                // a tunnel to port 80 (ws://) stays plain
                if (port != 80) {
                    SSLSocket ssl = (SSLSocket) tls.createSocket(s, tunnelHost, port, true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    s = ssl;
                    in = s.getInputStream();
                }
                head = readHead(in);
                if (head.isEmpty()) {
                    return;
                }
                requestLine = head.get(0).split(" ");
            }
            Call call = readCall(requestLine, head, in, tunnelHost, s.getOutputStream());
            Answer answer = dispatch(call);
            if (answer.session != null) {
                answer.session.run(in, s.getOutputStream());
            } else {
                answer.write(s.getOutputStream(), !"HEAD".equals(call.method));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            open.remove(socket);
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static Call readCall(String[] requestLine, List<String> head, InputStream in, String tunnelHost,
            OutputStream out) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < head.size(); i++) {
            int colon = head.get(i).indexOf(':');
            if (colon > 0) {
                headers.put(head.get(i).substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        head.get(i).substring(colon + 1).trim());
            }
        }
        String target = requestLine[1];
        String host = tunnelHost;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int start = target.indexOf("//") + 2;
            int slash = target.indexOf('/', start);
            host = slash < 0 ? target.substring(start) : target.substring(start, slash);
            target = slash < 0 ? "/" : target.substring(slash);
        } else if (headers.containsKey("host")) {
            host = headers.get("host");
        }
        host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
        return new Call(requestLine[0], host, target, headers, readBody(headers, in));
    }

    Answer dispatch(Call call) throws Exception {
        if (SEALED_HOST.equals(call.host) && SEALED_PATH.equals(call.path) && "POST".equals(call.method)) {
            SealedChannel.Sealed sealed = sealedChannel.open(call.body);
            Area.Endpoint endpoint = sealedRoutes.get(sealed.path);
            if (endpoint == null) {
                System.err.println("stand-in server: no endpoint for the sealed path " + sealed.path);
                return Answer.notFound();
            }
            Answer answer = endpoint.serve(sealed.call(call));
            return answer.status == 200 ? Answer.text(sealedChannel.seal(answer.body, sealed)) : answer;
        }
        String key = call.host + call.path;
        Area.Endpoint endpoint = routes.get(key);
        if (endpoint == null) {
            String longest = "";
            for (String prefix : prefixRoutes.keySet()) {
                if (key.startsWith(prefix) && prefix.length() > longest.length()) {
                    longest = prefix;
                    endpoint = prefixRoutes.get(prefix);
                }
            }
        }
        if (endpoint == null) {
            System.err.println("stand-in server: no endpoint for " + call.method + " " + key);
            return Answer.notFound();
        }
        return endpoint.serve(call);
    }

    /** The request line and header lines, read byte by byte so that nothing after them is taken. */
    private static List<String> readHead(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                String text = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).replaceAll("\r$", "");
                line.reset();
                if (text.isEmpty()) {
                    break;
                }
                lines.add(text);
            } else {
                line.write(b);
            }
        }
        return lines;
    }

    private static byte[] readBody(Map<String, String> headers, InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String size = readLine(in).replaceAll(";.*", "").trim();
                int n = size.isEmpty() ? 0 : Integer.parseInt(size, 16);
                if (n == 0) {
                    readLine(in);
                    break;
                }
                copy(in, body, n);
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] buffer = new byte[8192];
        while (n > 0) {
            int read = in.read(buffer, 0, Math.min(buffer.length, n));
            if (read < 0) {
                throw new IOException("body ended early");
            }
            out.write(buffer, 0, read);
            n -= read;
        }
    }
}
