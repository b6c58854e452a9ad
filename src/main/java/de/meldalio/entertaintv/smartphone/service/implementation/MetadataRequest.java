/*
 * Performs a blocking HTTP GET for the URL given at construction and hands the whole body, as
 * bytes, to a caller-supplied parser. withCachedState has to be set before parseWith for a 304 to
 * mean "keep the held copy". Connection and read failures and non-2xx codes all end as a
 * NO_RESPONSE exception.
 */
package de.meldalio.entertaintv.smartphone.service.implementation;

import android.content.Context;

import content.JsonLoader;

import de.meldalio.entertaintv.smartphone.service.NotModifiedException;

import http.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.accedo.one.sdk.model.AccedoOneException;

/**
 * The GET of the control metadata from the configuration service. With a copy held, a
 * not-modified answer ends in NotModifiedException, so that the copy is used.
 */
public class MetadataRequest {

    private final String url;

    private boolean hasCachedCopy;

    public MetadataRequest(JsonLoader loader, Context context, String url) {
        this.url = url;
    }

    public MetadataRequest withCachedState(boolean hasCachedCopy) {
        this.hasCachedCopy = hasCachedCopy;
        return this;
    }

    public <T, E extends Exception> T parseWith(Response.Parser<byte[], T, E> parser) throws E {
        byte[] body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            // Without a held copy, a 304 falls through to the non-2xx branch and is treated as no
            // response.
            if (hasCachedCopy && code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                throw new NotModifiedException();
            }
            // Integer division picks the status class: 200 to 299 give 2, while 404 gives 4 and
            // fails.
            if (code / 100 != 2) {
                connection.disconnect();
                throw new AccedoOneException(AccedoOneException.Reason.NO_RESPONSE);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the stream in 8 KB chunks until read stops returning bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                body = out.toByteArray();
            }
        } catch (IOException e) {
            // The I/O cause is kept in the rethrown exception.
            throw new AccedoOneException(AccedoOneException.Reason.NO_RESPONSE, e);
        }
        // The parser runs outside the try, so its own exception type E reaches the caller
        // unwrapped.
        return parser.parse(body);
    }
}
