/*
 * thrown() runs a GeneralResponseChecker on a built response and returns the ServiceException it
 * raises, or fails the test when none comes. The one test checks each input's outcome: a 200
 * passes, while a timeout, any other IOException, a 202 and a 500 each map to their own exception
 * type or status code.
 */
package de.meldalio.entertaintv.services.responsecheckers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.exception.HttpException;
import de.meldalio.entertaintv.services.model.exception.TimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import rest.HttpRequest;
import rest.HttpResponse;

/** Success codes pass, everything else becomes the matching ServiceException. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeneralResponseCheckerTest {

    /**
     * Status -1 with an exception stands for a request that got no HTTP answer.
     */
    private static HttpResponse response(int code, Exception e) {
        return new HttpResponse("http://127.0.0.1/x", code, "", new HashMap<>(), e);
    }

    private static ServiceException thrown(HttpResponse response) {
        try {
            new GeneralResponseChecker(new Object(), null).throwIfNecessary(new HttpRequest(response.getUrl()), response);
        } catch (Exception e) {
            // the checker throws its ServiceExceptions undeclared (@SneakyThrows)
            return (ServiceException) e;
        }
        fail("no exception for " + response.getStatusCode());
        // fail always throws, but the compiler cannot know that, so this return only makes the
        // method compile.
        return null;
    }

    @Test
    public void mapsStatusCodesToErrors() {
        HttpResponse ok = response(200, null);
        // On success the checker returns the very response it was given.
        assertSame(ok, new GeneralResponseChecker(new Object(), null).throwIfNecessary(new HttpRequest(ok.getUrl()), ok));

        assertTrue(thrown(response(-1, new SocketTimeoutException())) instanceof TimeoutException);
        assertEquals(ServiceException.StatusCode.CONNECTION_OFFLINE, thrown(response(-1, new IOException())).statusCode);
        // A 202 is rejected, so only some 2xx codes count as success.
        assertEquals(ServiceException.StatusCode.REQUEST_ACCEPTED, thrown(response(202, null)).statusCode);
        ServiceException serverError = thrown(response(500, null));
        assertTrue(serverError instanceof HttpException);
        assertEquals(ServiceException.StatusCode.INVALID_RESPONSE, serverError.statusCode);
    }
}
