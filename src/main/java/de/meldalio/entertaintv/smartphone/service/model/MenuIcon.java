/*
 * Holds three icon keys (default, hover and mobile) and compares instances by all three values.
 */
package de.meldalio.entertaintv.smartphone.service.model;

import java.io.Serializable;

public class MenuIcon implements Serializable
{
    private static final long serialVersionUID = -3616491049702228502L;
    private String iconKey;
    private String iconKeyHover;
    private String iconKeyMobile;

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof MenuIcon)) return false;
        MenuIcon anotherMenuItem = (MenuIcon) o;
        // All three keys must match; every key must be non-null on both sides for equals and
        // hashCode to work.
        return anotherMenuItem.iconKey.equals(iconKey)
                && anotherMenuItem.iconKeyHover.equals(iconKeyHover)
                && anotherMenuItem.iconKeyMobile.equals(iconKeyMobile);
    }

    public String getIconKey()
    {
        return iconKey;
    }

    public String getIconKeyHover()
    {
        return iconKeyHover;
    }

    public String getIconKeyMobile()
    {
        return iconKeyMobile;
    }

    @Override
    public int hashCode()
    {
        // Stays consistent with equals, because equal keys give equal hashes and so an equal sum;
        // the sum wraps on int overflow.
        return iconKey.hashCode() + iconKeyHover.hashCode() + iconKeyMobile.hashCode();
    }
}
