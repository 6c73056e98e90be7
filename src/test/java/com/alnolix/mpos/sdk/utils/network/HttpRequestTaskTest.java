/*
 * Runs URLConnectionImpl against a JDK HttpServer bound to the loopback address on a free port,
 * which is started before and stopped after each test. Each path on the server has one fixed
 * behaviour: /echo reflects the method, two headers and the body, and other paths return set
 * statuses, an empty 204, or a reply delayed by 1500 ms. The json helper sends a request with an
 * X-Session header and waits for the MCMResponse from the callback. The tests then check the code
 * and body the delegate reports for success, HTTP errors and failures, plus a failed download.
 */
package com.alnolix.mpos.sdk.utils.network;

import static com.alnolix.mpos.sdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alnolix.mpos.sdk.utils.MCMResponse;
import com.alnolix.mpos.sdk.utils.URLConnectionImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** The native core's HTTP delegate and its tasks against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTaskTest {

    private HttpServer server;
    private String base;
    private final URLConnectionImpl delegate = new URLConnectionImpl(2000, 500);

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The exact byte count is announced as the content length, so the client reads a
        // fixed-length body; counting characters instead would go wrong for non-ASCII text.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The reply puts the method, Content-Type and X-Session on one line separated by
            // spaces, then a newline and the body. The test expects "POST application/json
            // s-1{...}" with no newline, so the delegate joins the lines of a response without
            // separators. The delegate also sets Content-Type itself, since the helper passes only
            // X-Session.
            reply(exchange, 200, exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + exchange.getRequestHeaders().getFirst("X-Session") + "\n" + request);
        });
        server.createContext("/declined", exchange -> reply(exchange, 402, "{\"error\":\"declined\"}"));
        server.createContext("/created", exchange -> reply(exchange, 201, "{\"id\":7}"));
        server.createContext("/empty", exchange -> {
            // A length of -1 tells HttpServer there is no body, as a 204 requires, and the
            // exchange is closed explicitly because no body stream is written and closed.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag keeps the interruption visible to the server's
                // thread after the late reply is sent.
                Thread.currentThread().interrupt();
            }
            reply(exchange, 200, "late");
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private MCMResponse json(String method, String url, String payload) {
        AtomicReference<MCMResponse> answer = new AtomicReference<>();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Session", "s-1");
        // The answer is set from the delegate's callback; AtomicReference makes it visible to the
        // test thread that polls it.
        delegate.sendRequest(method, url, headers, payload, answer::set);
        idleUntil(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void jsonRequestGivesTheStatusAndBodyOfSuccessAndError() {
        MCMResponse ok = json("POST", base + "/echo", "{\"amount\":2500}");
        assertEquals(200, ok.getResponseCode());
        assertEquals("POST application/json s-1{\"amount\":2500}", ok.getResponse());

        // A 402 is reported with its real status and the server's error body, not turned into a
        // failure code.
        MCMResponse declined = json("GET", base + "/declined", "");
        assertEquals(402, declined.getResponseCode());
        assertEquals("{\"error\":\"declined\"}", declined.getResponse());

        MCMResponse created = json("POST", base + "/created", "{\"amount\":2500}");
        assertEquals(201, created.getResponseCode());
        assertEquals("{\"id\":7}", created.getResponse());
        // A DELETE with a null payload answered by a bodiless 204 yields an empty string as the
        // response, not null.
        MCMResponse empty = json("DELETE", base + "/empty", null);
        assertEquals(204, empty.getResponseCode());
        assertEquals("", empty.getResponse());
    }

    @Test
    public void failedRequestsGetTheirErrorCodes() {
        // A URL without a scheme fails to parse, so the delegate reports HTTP_MALFORMED_URL.
        assertEquals(MCMResponse.HTTP_MALFORMED_URL, json("GET", "gateway/echo", null).getResponseCode());
        MCMResponse missing = json("GET", base + "/missing", null);
        assertEquals(404, missing.getResponseCode());

        // nanoTime in the file name keeps the target from matching an existing file, so the final
        // exists() check reflects only what the download did.
        File target = new File(System.getProperty("java.io.tmpdir"), "mpos-missing-" + System.nanoTime() + ".bin");
        AtomicReference<MCMResponse> download = new AtomicReference<>();
        // A download from a path the server answers with 404 ends in HTTP_IO_EXCEPTION rather than
        // 404, with a null body and no file left at the target. The progress callback is ignored.
        delegate.downloadFile(base + "/missing", new HashMap<>(), target.getPath(), download::set, (bytes, total) -> { });
        idleUntil(() -> download.get() != null);
        assertEquals(MCMResponse.HTTP_IO_EXCEPTION, download.get().getResponseCode());
        assertNull(download.get().getResponse());
        assertFalse(target.exists());

        // /slow holds its reply for 1500 ms, and the delegate gives up and reports
        // HTTP_SERVER_TIME_OUT.
        assertEquals(MCMResponse.HTTP_SERVER_TIME_OUT, json("GET", base + "/slow", null).getResponseCode());
    }
}
