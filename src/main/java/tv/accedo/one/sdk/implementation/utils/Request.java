/*
 * Wraps one HttpURLConnection built from a URL string and configured through chained setters for
 * method, headers, body and listener. Those setters must run before send, since connecting happens
 * inside execute. A failure while opening the connection is stored rather than thrown, and it
 * comes back as an error Response2. send runs the request synchronously, then hands the response
 * first to the per-call callback and then to the registered listener.
 */
package tv.accedo.one.sdk.implementation.utils;

import android.util.Log;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Request {
    protected HttpURLConnection connection;
    protected String url;
    protected ResponseListener listener;
    protected Exception exception;
    protected byte[] body;

    protected String charset = "UTF-8";

    /**
     * If the URL cannot be parsed or opened, the exception is kept and the connection stays null.
     * In that case setup is skipped and later header calls do nothing. The timeouts are in
     * milliseconds: 5000 to connect and 10000 to read.
     */
    public Request(String url) {
        this.url = url;
        try {
            URL obj = new URL(url);
            connection = (HttpURLConnection) obj.openConnection();
        } catch (Exception e) {
            exception = e;
            Utils.logException(e);
        }

        if (connection != null) {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setUseCaches(false);
        }
    }

    /**
     * Executes the HTTP request synchronously
     * @return the response
     */
    private Response2 execute() {
        // The default result carries the URL and any exception from the constructor. It is
        // returned unchanged when there is no usable connection.
        Response2 ret = new Response2(url, exception);
        if (exception == null && connection != null && connection.getURL() != null) {
            OutputStream s = null;
            try {
                Utils.log(Log.DEBUG, "Sending " + connection.getRequestMethod() + " request: " + connection.getURL().toString());
                connection.connect();
                // The body is written after connect through the connection's output stream; with
                // no body, nothing is written.
                if (body != null) {
                    s = connection.getOutputStream();
                    s.write(body);
                    s.flush();
                    s.close();
                }
                ret = new Response2(connection, url, charset);
            } catch (Exception e) {
                Utils.logException(e);
                ret = new Response2(url, e);
            }finally {
                // Closes the stream when writing fails before the explicit close is reached.
                Utils.closeQuietly(s);
            }

        }
        return ret;
    }

    /**
     * Sends a header with the requests
     * @param name the name of the header
     * @param value the value of the header
     */
    public Request addHeader(String name, String value) {
        if (connection != null) {
            connection.addRequestProperty(name, value);
        }
        return this;
    }

    /**
     * Synchronously executes the HTTP request and passes the resulting response to the specified
     * {@link ResponseCallback}
     * @param responseCallback The {@link ResponseCallback} to be notified
     * @throws E In case the callback throws an Exception
     * @return The response of the HTTP request
     */
    public <E extends Exception> Response2 send(
            ResponseCallback<E> responseCallback) throws E {
        // The callback runs before the listener. If the callback throws E, the exception
        // propagates and the listener is not called.
        final Response2 response = execute();

        if(responseCallback != null) {
            responseCallback.onResponse(response);
        }

        if(this.listener != null) {
            this.listener.onResponse(response);
        }

        return response;
    }

    public interface ResponseCallback<T extends Exception> {
        void onResponse(Response2 response) throws T;
    }

    public String getUrl() {
        return url;
    }

    public Request setMethod(Method method) {
        try {
            // Uses the enum constant's name as the HTTP verb. Any exception is logged and
            // swallowed, so the connection keeps its previous method, which is GET unless set.
            connection.setRequestMethod(method.name());
        } catch (Exception e) {
            Utils.logException(e);
        }
        return this;
    }

    public Request setListener(ResponseListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Encodes with the current charset. null clears the body, while an encoding failure leaves the
     * previous body in place.
     */
    public Request setBody(String json) {
        if (json != null) {
            try {
                body = json.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                Utils.logException(e);
            }
        } else {
            body = null;
        }
        return this;
    }

    public interface ResponseListener {
        void onResponse(Response2 response);
    }
    public enum Method {
        GET,
        POST,
        PUT,
        DELETE
    }
}
