package app.http.params;

import cz.msebera.android.httpclient.util.Args;
import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.ProtocolVersion;

/**
 * Accessors for HTTP protocol parameters.
 *
 * @deprecated do not use
 */
@Deprecated
public final class ProtocolParams {

    /**
     * Obtains the value of the {@code http.protocol.version} parameter.
     * If not set, defaults to {@link HttpVersion#HTTP_1_1}.
     *
     * @param params the parameters
     * @return the protocol version to use, never <code>null</code>
     */
    public static ProtocolVersion getVersion(final HttpParams params) {
      // Fails fast on a null collection before the lookup.
      Args.notNull(params, "HTTP parameters");

      final Object param = params.getParameter("http.protocol.version");

      // Unset means HTTP/1.1. A stored value that is not a ProtocolVersion throws
      // ClassCastException.
      return param == null ? HttpVersion.HTTP_1_1 : (ProtocolVersion) param;
    }

}
