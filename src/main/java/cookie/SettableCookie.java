/*
 * Extends MutableCookie with setters for the secure flag, comment and ports.
 */
package cookie;

public interface SettableCookie extends MutableCookie {
    void setSecure(boolean secure);

    void setComment(String comment);

    void setPorts(int[] ints);
}
