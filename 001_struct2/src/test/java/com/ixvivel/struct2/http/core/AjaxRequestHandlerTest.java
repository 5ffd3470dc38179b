/*
 * Runs AjaxRequestHandler against a local HttpServer and records the callbacks it makes. A common
 * request must call onStart and then onSuccess with an HttpResult that holds which and the decoded
 * body. A download must write the body to a file and report progress. Failures must end in
 * onFailure with the caller's which and a code mapped from the error.
 */
package com.ixvivel.struct2.http.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvivel.struct2.http.entityhandle.HttpExceptionResult;
import com.ixvivel.struct2.http.entityhandle.HttpResult;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.InMemoryDnsResolver;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The Apache HttpClient classes used here are deprecated on Android.
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class AjaxRequestHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Background work runs inline, and results are still posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free port on loopback, so tests never clash over a fixed
        // port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // /file answers with 20000 zero bytes, and every other path answers with "你好" as 6
            // UTF-8 bytes.
            byte[] body = exchange.getRequestURI().getPath().equals("/file") ? new byte[20000] : "你好".getBytes(StandardCharsets.UTF_8);
            // /missing sends its body with status 404, so a failure can come from the status code
            // even though a body arrives.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for exchanges to finish.
        server.stop(0);
    }

    /**
     * Records the order of start, success and failure events, the success result, the failure's
     * which and result, and the last progress value.
     */
    static class Recorder extends AjaxCallBack<Object> {
        final List<String> events = new ArrayList<String>();
        Object result;
        int failedWhich = -1;
        HttpExceptionResult failure;
        long loaded;

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onLoading(long count, long current) {
            // Only the latest current value is kept, so after a download it holds the total number
            // of bytes read.
            loaded = current;
        }

        @Override
        public void onSuccess(Object o) {
            events.add("success");
            result = o;
        }

        @Override
        public void onFailure(int which, HttpExceptionResult res) {
            events.add("failure");
            failedWhich = which;
            failure = res;
        }
    }

    /**
     * Builds a handler with a fresh HttpContext and UTF-8 as the charset and executes a GET, where
     * arg is the which for common requests and the target path for downloads. It then idles the
     * main looper so the posted result callbacks run before the recorder is returned.
     */
    private static Recorder run(DefaultHttpClient client, Recorder recorder, String url, Object kind, Object arg) {
        new AjaxRequestHandler(client, new BasicHttpContext(), recorder, "UTF-8").execute(new HttpGet(url), kind, arg);
        shadowOf(Looper.getMainLooper()).idle();
        return recorder;
    }

    @Test
    public void commonRequestStartsThenSucceedsWithWhichAndBody() {
        // The 7 passed as arg comes back as which in the result.
        Recorder recorder = run(new DefaultHttpClient(), new Recorder(), base + "/text", AjaxRequestHandler.HTTP_REQUEST_COMMON, 7);
        assertEquals(List.of("start", "success"), recorder.events);
        HttpResult result = (HttpResult) recorder.result;
        assertEquals(7, result.which);
        // The 6 bytes are decoded with the handler's UTF-8 charset.
        assertEquals("你好", result.baseJson);
    }

    @Test
    public void downloadSavesBodyToFileAndReportsProgress() throws Exception {
        File target = new File(tmp.getRoot(), "body.bin");
        Recorder recorder = new Recorder();
        // progress(true, -1) is called before the request, and afterwards the last onLoading value
        // must equal the full body size.
        recorder.progress(true, -1);
        run(new DefaultHttpClient(), recorder, base + "/file", AjaxRequestHandler.HTTP_REQUEST_DOWNLOAD, target.getPath());
        // A download succeeds with the File it wrote, which equals target.
        assertEquals(target, recorder.result);
        assertEquals(20000, Files.size(target.toPath()));
        assertEquals(20000, recorder.loaded);
    }

    @Test
    public void failuresEndInOnFailureWithTheirCodes() throws Exception {
        // A 404 still calls onStart and then fails with TASK_RESULT_FAILED, keeping which as 3.
        Recorder missing = run(new DefaultHttpClient(), new Recorder(), base + "/missing", AjaxRequestHandler.HTTP_REQUEST_COMMON, 3);
        assertEquals(List.of("start", "failure"), missing.events);
        assertEquals(3, missing.failedWhich);
        assertEquals(HttpExceptionResult.TASK_RESULT_FAILED, missing.failure.code);

        int closedPort;
        // The socket is opened to get a free port and closed at once, so nothing listens there and
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Recorder refused = run(new DefaultHttpClient(), new Recorder(), "http://127.0.0.1:" + closedPort + "/", AjaxRequestHandler.HTTP_REQUEST_COMMON, 4);
        assertEquals(4, refused.failedWhich);
        // A refused connection arrives with the message "IOException".
        assertEquals("IOException", refused.failure.msg);

        // The in-memory resolver holds no entries, so every host name fails to resolve without any
        // real DNS lookup.
        DefaultHttpClient noDns = new DefaultHttpClient(new PoolingClientConnectionManager(SchemeRegistryFactory.createDefault(), new InMemoryDnsResolver()));
        Recorder unknown = run(noDns, new Recorder(), "http://struct2.invalid/", AjaxRequestHandler.HTTP_REQUEST_COMMON, 5);
        assertEquals(HttpExceptionResult.TASK_RESULT_UNKNOWNHOST, unknown.failure.code);
        // onStart fires even when the host cannot be resolved.
        assertTrue(unknown.events.contains("start"));
    }

    /**
     * Calls the base class's onFailure(int, Throwable) directly. A ConnectException whose cause is
     * a connect or socket timeout maps to TASK_RESULT_TIMEOUT, so the cause is examined as well as
     * the exception's own type.
     */
    @Test
    public void callBackMapsTimeoutsAndUnknownHostToTheirCodes() {
        Recorder recorder = new Recorder();
        recorder.onFailure(1, new ConnectException().initCause(new ConnectTimeoutException()));
        assertEquals(HttpExceptionResult.TASK_RESULT_TIMEOUT, recorder.failure.code);
        recorder.onFailure(1, new ConnectException().initCause(new SocketTimeoutException()));
        assertEquals(HttpExceptionResult.TASK_RESULT_TIMEOUT, recorder.failure.code);
        recorder.onFailure(1, new UnknownHostException());
        assertEquals(HttpExceptionResult.TASK_RESULT_UNKNOWNHOST, recorder.failure.code);
        recorder.onFailure(1, new IOException());
        // Any other IOException falls through to TASK_RESULT_FAILED.
        assertEquals(HttpExceptionResult.TASK_RESULT_FAILED, recorder.failure.code);
    }
}
