package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the attribution SDK's entry point (stubs/lib: the SDK is served by no registry; an
 * analytics service is not rebuilt). Called members only. It keeps the state the app sets
 * (initialised, enabled, offline, push token) and the events tracked, and sends nothing anywhere.
 */
public final class Adjust
{
    private static AdjustConfig config;
    private static boolean enabled = true;
    private static boolean offline;
    private static String pushToken;
    private static final List<String> events = new ArrayList<>();

    private Adjust()
    {
    }

    public static synchronized void initSdk(AdjustConfig adjustConfig)
    {
        config = adjustConfig;
    }

    public static synchronized void enable()
    {
        enabled = true;
    }

    public static synchronized void disable()
    {
        enabled = false;
        events.clear();
    }

    public static synchronized void isEnabled(Context context, OnIsEnabledListener listener)
    {
        listener.onIsEnabledRead(config != null && enabled);
    }

    public static synchronized void switchToOfflineMode()
    {
        offline = true;
    }

    public static synchronized void switchBackToOnlineMode()
    {
        offline = false;
    }

    public static synchronized void setPushToken(String token, Context context)
    {
        pushToken = token;
    }

    public static synchronized void trackEvent(AdjustEvent event)
    {
        if (config != null && enabled)
        {
            events.add(event.getEventToken());
        }
    }

    /** The event tokens tracked while enabled, oldest first. */
    public static synchronized List<String> trackedEvents()
    {
        return new ArrayList<>(events);
    }

    public static void onResume()
    {
    }

    public static void onPause()
    {
    }
}
