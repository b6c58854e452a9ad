/*
 * Adds lookup of a cookie's named attributes and a presence check.
 */
package cookie;

public interface ExtendedCookie extends Cookie {
    String getAttributeValue(String attributeName);

    boolean containsAttribute(String attributeName);
}
