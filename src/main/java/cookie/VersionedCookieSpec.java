/*
 * A CookieSpec that also reports a version header string.
 */
package cookie;

public interface VersionedCookieSpec extends CookieSpec {
    String getVersionHeader();
}
