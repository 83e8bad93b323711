package com.welvimex.www.httpcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.welvimex.www.httpcenter.annotation.HttpPost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The HTTP center against a server on loopback that queues each request's path and Content-Type. */
@RunWith(RobolectricTestRunner.class)
public class FtHttpConnectionTest {
    /**
     * Body served by /file; both downloaded files must hold exactly this text.
     */
    private static final String FILE = "file-body-0123456789";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String url;
    /**
     * Filled on the server's executor threads and read by the test thread, hence a blocking queue
     * polled with a timeout.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /** /file counts fileAsked down, then answers once fileReleased is counted down. */
    private final CountDownLatch fileAsked = new CountDownLatch(1);
    private final CountDownLatch fileReleased = new CountDownLatch(1);

    /**
     * Service interface with a single parameterless POST, turned into a proxy by
     * FtRetrofit.creatService.
     */
    interface Ping {
        @HttpPost("/ping")
        JSONObject ping();
    }

    @Before
    public void start() throws Exception {
        // Port 0 picks a free port, which is read back from getAddress() to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // getFirst returns null when no Content-Type was sent, which would show up as the text
            // "null".
            requests.add(path + " " + exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            if (path.equals("/file")) {
                fileAsked.countDown();
                try {
                    // Bounded so a test that never releases the latch cannot hold a server thread
                    // forever.
                    fileReleased.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                body = FILE.getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // A cached pool keeps a blocked /file request from stalling other requests served by the
        // same server.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void formPostIsLabelledAsForm() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // The space in the value shows the body is form-encoded, matching the Content-Type the
        // test expects.
        params.put("a", "x y");
        FtHttpConnection.getConnection(url + "/form", "", FtHttpConnection.RequestMethod.POST).request(params, null);
        assertEquals("/form application/x-www-form-urlencoded; charset=UTF-8", requests.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void getFiltersSeeTheRequestAndTheirResultIsAnswered() {
        List<FtRequest> seen = new ArrayList<>();
        // The filter returns this replacement, and the test checks that the callback receives it
        // instead of the original request.
        FtRequest filtered = new FtRequest(null, "filtered");
        AtomicReference<FtRequest> answered = new AtomicReference<>();
        FtHttpConnection.getConnection(url + "/get", "", FtHttpConnection.RequestMethod.GET)
                .setRequestFilters(new ArrayList<>(Collections.<IFtRequestFilter>singletonList(request -> {
                    seen.add(request);
                    return filtered;
                })))
                .doGet((code, request, response, msg) -> answered.set(request));
        // Both checks run right after doGet returns without any waiting, so the test relies on the
        // filters and the callback having run by then; the filter sees the GET request with the
        // full URL as its body.
        assertEquals(url + "/get", seen.get(0).getBody());
        assertSame(filtered, answered.get());
    }

    @Test
    public void serviceMethodWithoutParametersIsSent() throws Exception {
        Ping ping = FtRetrofit.getConnection(url).creatService(Ping.class);
        // toString on the proxy must answer rather than being treated as a service call.
        assertNotNull(ping.toString());
        ping.ping();
        assertEquals("/ping application/json", requests.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void downloadsJoinedOnOneUrlEachCacheTheWholeFile() throws Exception {
        File dir = folder.getRoot();
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        IFtHttpCallBack answer = (code, request, response, msg) -> codes.add(code);
        // Run on its own thread because this download blocks until fileReleased is counted down.
        Thread first = new Thread(() -> FtHttpConnection.getConnection()
                .downLoadFromUrl(new FtHttpConnection.DownloadModel(url + "/file", dir.getPath(), "a.bin", answer)));
        first.start();
        // Ensures the first fetch has reached the server before the second download is made, so
        // the second finds a fetch already running for the URL.
        assertTrue(fileAsked.await(10, TimeUnit.SECONDS));
        // joins the running fetch and returns at once
        FtHttpConnection.getConnection()
                .downLoadFromUrl(new FtHttpConnection.DownloadModel(url + "/file", dir.getPath(), "b.bin", answer));
        fileReleased.countDown();
        first.join(10_000);
        // Each download answers its own callback with 200, and each named file ends up with the
        // whole body.
        assertEquals(Arrays.asList(200, 200), codes);
        for (String name : Arrays.asList("a.bin", "b.bin")) {
            assertEquals(name, FILE, new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
        }
    }
}
