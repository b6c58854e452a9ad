/*
 * Wraps construction of the platform ShortcutInfo.Builder for a context and shortcut id.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.content.Context;
import android.content.pm.ShortcutInfo;

/**
 * Collection of factory methods
 */
public final class ShortcutBuilders
{
    public static ShortcutInfo.Builder newShortcutBuilder(Context context,
            String shortcutId)
    {
        return new ShortcutInfo.Builder(context, shortcutId);
    }
}
