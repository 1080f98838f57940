/*
 * Tests WebServiceClient against a JDK HTTP server on the loopback address. request builds a
 * client, which sends at once, and then waits in real time while idling the main looper until the
 * callback has stored its data, error and status in the fields. url registers a new path for each
 * canned response and records the method of each request that reaches it.
 */
package com.sollerix.kimmilyoner.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.sollerix.kimmilyoner.model.Question;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebServiceClientTest {

    HttpServer server;
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads it.
     */
    final List<String> methods = Collections.synchronizedList(new ArrayList<>());
    List<?> data;
    String error;
    double status;
    boolean reported;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    WebServiceClient request(String method, String url) throws InterruptedException {
        // Reset so that only a callback for this request ends the wait; data, error and status
        // keep their old values until the callback overwrites them.
        reported = false;
        WebServiceClient client = new WebServiceClient(RuntimeEnvironment.getApplication(), RequestTypes.QUESTIONS,
                url, 5000, method, new RequestParams(), (data, error, status) -> {
                    this.data = data;
                    this.error = error;
                    this.status = status;
                    reported = true;
                });
        // Up to 1000 rounds of 5 ms, about 5 s, idling the main looper each time so the callback
        // can run.
        for (int i = 0; i < 1000 && !reported; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return client;
    }

    /** A new address on the test server that answers with this status and body. */
    String url(int status, String body) {
        // The hash, the count of requests so far and the nano time give each call its own path,
        // since HttpServer refuses a context path that already exists.
        String path = "/" + server.hashCode() + "-" + methods.size() + "-" + System.nanoTime();
        server.createContext(path, exchange -> {
            methods.add(exchange.getRequestMethod());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, so an empty body is sent that way.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void eachMethodIsSentAndItsRowsComeBackAsQuestions() throws Exception {
        // The question comes back with its tags removed and "&amp;" decoded, as checked below.
        String rows = "[[\"<b>Başkent</b> &amp; şehir?\",\"Ankara\",\"İzmir\",\"Bursa\",\"Adana\"]]";
        for (String method : new String[] {"GET", "POST", "PUT", "DELETE"}) {
            request(method, url(200, rows));
            assertNull(error);
            Question question = (Question) data.get(0);
            assertEquals("Başkent & şehir?", question.question);
            assertEquals("Ankara", question.answer);
            // The fifth column becomes choiceD.
            assertEquals("Adana", question.choiceD);
        }
        // The handlers saw the four methods in the order they were sent.
        assertEquals(List.of("GET", "POST", "PUT", "DELETE"), methods);
    }

    @Test
    public void failuresReportTheirErrorWithStatusMinusOne() throws Exception {
        // A 500 reports "hata", an empty 200 reports "error", a 404 reports its body as the error
        // with no data, and 304 or 204 with no body report "error".
        request("GET", url(500, "down"));
        assertEquals("hata", error);
        assertEquals(-1, status, 0);

        request("GET", url(200, ""));
        assertEquals("error", error);
        assertEquals(-1, status, 0);

        request("POST", url(404, "no such question"));
        assertNull(data);
        assertEquals("no such question", error);

        request("POST", url(304, ""));
        assertEquals("error", error);
        request("DELETE", url(204, ""));
        assertEquals("error", error);

        int closedPort;
        // Binding a socket and closing it again gives a port on which nothing listens.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        request("POST", "http://127.0.0.1:" + closedPort + "/questions.php");
        // A refused connection still calls back, with "hata" and status -1.
        assertTrue(reported);
        assertEquals("hata", error);
        assertEquals(-1, status, 0);
    }

    @Test
    public void cookiesAreKeptAcrossRequests() throws Exception {
        List<String> cookies = Collections.synchronizedList(new ArrayList<>());
        server.createContext("/cookie", exchange -> {
            // String.valueOf turns a missing Cookie header into "null".
            cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            exchange.getResponseHeaders().add("Set-Cookie", "oturum=42; Path=/");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cookie";
        request("GET", url);
        request("POST", url);
        // The second request sends the cookie set by the first, though each request has its own
        // client.
        assertEquals(List.of("null", "oturum=42"), cookies);
    }

    @Test
    public void rowsBeforeBadJsonComeWithAJsonError() throws Exception {
        // The second element is the number 5, not a row: the valid row before it still comes back,
        // together with "JSON Error".
        request("GET", url(200, "[[\"Soru\",\"a\",\"b\",\"c\",\"d\"],5]"));
        assertEquals("JSON Error", error);
        assertEquals(1, data.size());
        assertEquals("a", ((Question) data.get(0)).answer);
    }

    @Test
    public void cancelRequestStopsEachMethodBeforeItReports() throws Exception {
        // The 300 ms delay keeps each response back long enough for the cancel to come first.
        server.createContext("/slow", exchange -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        reported = false;
        for (String method : new String[] {"GET", "POST", "PUT", "DELETE"}) {
            new WebServiceClient(RuntimeEnvironment.getApplication(), RequestTypes.QUESTIONS,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/slow", 5000, method, null,
                    (data, error, status) -> reported = true).cancelRequest();
        }
        // About 2 s of idling, well past the server's 300 ms delay, so a callback that had slipped
        // through would have run by now.
        for (int i = 0; i < 400; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(false, reported);
    }
}
