/*
 * Runs HttpFetcher against a JDK HttpServer on the loopback address and checks how HTTP status
 * codes map to ErrorCodes in the FetchResult. The server takes the status to answer with from the
 * request path, so each fetch picks its outcome by URL. The server is started before each test and
 * stopped after it.
 */
package com.zalnelia.improvedigital.sdk.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class HttpFetcherTest {
    private HttpServer server;
    private String base;

    /** Answers /STATUS with that status and the body "reply STATUS", or no body for /STATUS?empty. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base after the server
        // starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            int status = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
            byte[] body = ("reply " + status).getBytes(StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getQuery() != null) {
                // With a length of -1 the headers go out with no body.
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Reads result.error without a null check, so use it only for results expected to fail.
     */
    private static ErrorCodes code(HttpFetcher.FetchResult result) {
        return result.error.getErrorCodes();
    }

    @Test
    public void statusCodesBecomeErrorCodes() {
        HttpFetcher fetcher = new HttpFetcher();
        HttpFetcher.FetchResult ok = fetcher.fetch(base + "200");
        assertEquals("reply 200", ok.body);
        assertNull(ok.error);

        assertEquals(ErrorCodes.UnAuthorized, code(fetcher.fetch(base + "401")));
        assertEquals(ErrorCodes.BadRequest, code(fetcher.fetch(base + "400")));
        assertEquals(ErrorCodes.ConnectionError, code(fetcher.fetch(base + "503")));
        HttpFetcher.FetchResult notFound = fetcher.fetch(base + "404");
        assertEquals(404, notFound.statusCode);
        // 404 has no mapping of its own: it gives UnKnown, keeps the status and carries the reply
        // body as the error message.
        assertEquals(ErrorCodes.UnKnown, code(notFound));
        assertEquals("reply 404", notFound.error.getMessage());
        // 201 is also UnKnown, so a 2xx status alone is not enough for success.
        assertEquals(ErrorCodes.UnKnown, code(fetcher.fetch(base + "201")));
        // A 503 with no body still maps to ConnectionError.
        HttpFetcher.FetchResult noBody = fetcher.fetch(base + "503?empty");
        assertEquals(503, noBody.statusCode);
        assertEquals(ErrorCodes.ConnectionError, code(noBody));

        // An empty URL is expected to fail with InvalidUrl and status 400 instead of a connection
        // error.
        HttpFetcher.FetchResult empty = fetcher.fetch("");
        assertEquals(400, empty.statusCode);
        assertEquals(ErrorCodes.InvalidUrl, code(empty));
    }
}
