/*
 * Runs HttpRequest against a MockWebServer on the loopback interface; each test queues responses,
 * starts the server and then compares what the server recorded with what the HttpResponse reports.
 * The first test checks that the builder's method, headers, cookies and body are sent as set and
 * that status, body and headers come back. The second checks that a ResponseChecker passed to
 * execute can run the same request again and that its result is what execute returns. The third
 * checks that a refused connection yields status -1 with the exception kept in the response.
 */
package rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpCookie;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Requests reach a loopback server as the callers build them; responses come back to the checkers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {

    @Test
    public void sendsMethodHeadersCookiesAndBodyAndReadsTheResponse() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Responses are queued before start and served in order, one per request.
            server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"retcode\":\"0\"}")
                    .addHeader("X-Enhanced-Status", "ok").addHeader("Set-Cookie", "JSESSIONID=new"));
            server.start();

            HttpResponse response = new HttpRequest(server.url("/EPG/JSON/Authenticate").toString())
                    .setMethod(HttpRequest.HttpMethod.POST)
                    .setBody("{\"userType\":3}")
                    .addHeader("Content-Type", "application/json")
                    .setHeader("X_CSRFToken", "csrf")
                    .setCookies(Arrays.asList(new HttpCookie("JSESSIONID", "j"), new HttpCookie("CSRFSESSION", "csrf")))
                    .setTimeouts(2000, 2000)
                    .execute();

            RecordedRequest recorded = server.takeRequest();
            assertEquals("POST", recorded.getMethod());
            assertEquals("/EPG/JSON/Authenticate", recorded.getPath());
            assertEquals("csrf", recorded.getHeader("X_CSRFToken"));
            // The two cookies are joined into a single Cookie header, separated by "; " in list
            // order.
            assertEquals("JSESSIONID=j; CSRFSESSION=csrf", recorded.getHeader("Cookie"));
            assertTrue(recorded.getHeader("Content-Type").startsWith("application/json"));
            assertEquals("{\"userType\":3}", recorded.getBody().readUtf8());

            assertEquals(201, response.getStatusCode());
            assertTrue(response.isSuccessful());
            assertEquals("{\"retcode\":\"0\"}", response.getBody());
            // A lowercase name finds the header sent as "X-Enhanced-Status", so header lookup
            // ignores case.
            assertEquals("ok", response.getHeader("x-enhanced-status"));
            // getHeaders maps each header name to a list of values.
            assertEquals(Arrays.asList("JSESSIONID=new"), response.getHeaders().get("Set-Cookie"));
        }
    }

    @Test
    public void checkerMayRunTheRequestAgain() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(503));
            server.enqueue(new MockResponse().setBody("second"));
            server.start();

            HttpRequest.ResponseChecker<Exception> retryOnce = new HttpRequest.ResponseChecker<Exception>() {
                // The flag limits the retry to one; without it, a server that kept answering 503
                // would make the checker call execute again and again.
                boolean retried;

                @Override
                public HttpResponse throwIfNecessary(HttpRequest request, HttpResponse response) throws Exception {
                    if (response.getStatusCode() == 503 && !retried) {
                        retried = true;
                        // Passing this checker again sends the second response through the same
                        // check; because retried is now true, it returns that response, which
                        // becomes the outer call's result.
                        return request.execute(this);
                    }
                    return response;
                }
            };
            HttpResponse response = new HttpRequest(server.url("/page").toString()).execute(retryOnce);

            // Two requests in total: the one answered with 503 and the retry answered with
            // "second".
            assertEquals(2, server.getRequestCount());
            assertEquals("second", response.getBody());
        }
    }

    @Test
    public void unreachableServerGivesCodeMinusOneWithTheException() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // The URL is taken before shutdown, so it names a port where nothing listens any more.
        String url = server.url("/").toString();
        server.shutdown();

        // The short timeouts bound how long the failing connection attempt can take.
        HttpResponse response = new HttpRequest(url).setTimeouts(500, 500).execute();

        assertEquals(-1, response.getStatusCode());
        assertFalse(response.isSuccessful());
        assertNotNull(response.getException());
    }
}
