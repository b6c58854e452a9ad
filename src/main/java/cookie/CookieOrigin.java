/*
 * An immutable record of a request target (host, port, path and whether the connection is secure)
 * that cookie handlers and specs take when matching and validating cookies.
 */
package cookie;

import cz.msebera.android.httpclient.util.Args;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.Locale;

public final class CookieOrigin {
    private final String host;
    private final int port;
    private final String path;
    private final boolean secure;

    public CookieOrigin(String host, int port, String path, boolean secure) {
        // Args rejects a blank host, a negative port or a null path with IllegalArgumentException
        // before any field is set.
        Args.notBlank(host, "Host");
        Args.notNegative(port, "Port");
        Args.notNull(path, "Path");
        // Locale.ROOT keeps lower-casing independent of the device locale; under a Turkish locale,
        // for instance, "I" would otherwise become a dotless "ı".
        this.host = host.toLowerCase(Locale.ROOT);
        this.port = port;
        // A path that is only whitespace or empty is stored as "/".
        if (!TextUtils.isBlank(path)) {
            this.path = path;
        } else {
            this.path = "/";
        }

        this.secure = secure;
    }

    public String getHost() {
        return this.host;
    }

    public String getPath() {
        return this.path;
    }

    public int getPort() {
        return this.port;
    }

    public boolean isSecure() {
        return this.secure;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append('[');
        if (this.secure) {
            buffer.append("(secure)");
        }

        buffer.append(this.host);
        buffer.append(':');
        buffer.append(Integer.toString(this.port));
        buffer.append(this.path);
        buffer.append(']');
        return buffer.toString();
    }
}
