/*
 * Drives app-level and per-player video analytics through the NPAW plugin provider singleton. An
 * enabled start builds analytics options from the options factory, initialises the provider and
 * opens an app analytics session. A disabled start, or stop, destroys the video adapter and the
 * provider. setAdapter builds a video adapter when none is live and attaches the player adapter to
 * it. Most calls return without effect while the tracker is disabled or the plugin is null.
 * setUser closes and reopens the app session so it carries the new user fields.
 */
package de.meldalio.entertaintv.smartphone.service.implementation;

import android.app.Activity;

import com.npaw.NpawPlugin;
import com.npaw.NpawPluginProvider;
import com.npaw.analytics.video.VideoAdapter;
import com.npaw.balancer.BalancerOptions;
import com.npaw.core.options.AnalyticsOptions;
import com.npaw.core.util.extensions.Log;
import com.npaw.diagnostics.DiagnosticOptions;
import com.npaw.media3.exoplayer.Media3ExoPlayerAdapter;

import de.meldalio.entertaintv.smartphone.utils.player.youbora.YouboraOptionsFactory;

import logging.Logger;

import java.util.HashMap;

/**
 * Wraps the analytics plugin. start initialises the shared provider once, stop tears it down,
 * and a video adapter is attached per player.
 */
public class YouboraTracker
{
    private static final String TAG = "y";

    /**
     * Set only by start; while false, getPlugin returns null even if a plugin object is still
     * held.
     */
    private boolean enabled;

    private AnalyticsOptions analyticsOptions;
    protected BalancerOptions balancerOptions = new BalancerOptions();
    protected DiagnosticOptions diagnosticOptions = new DiagnosticOptions(false, true, false, 300_000L);
    protected VideoAdapter videoAdapter;
    private NpawPlugin plugin;

    public YouboraTracker()
    {
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    private static String getProviderName()
    {
        return "deutschetelekom";
    }

    public void beginAppAnalytics()
    {
        // App analytics calls do nothing until start has enabled the tracker and created the
        // plugin.
        if (!enabled || plugin == null) return;
        HashMap<String, String> params = new HashMap<>();
        plugin.getAppAnalytics().begin("", params);
    }

    public void endAppAnalytics()
    {
        if (!enabled || plugin == null) return;
        plugin.getAppAnalytics().end(new HashMap<>());
    }

    public NpawPlugin getPlugin()
    {
        return enabled ? plugin : null;
    }

    public AnalyticsOptions getAnalyticsOptions()
    {
        // Falls back to the provider singleton when start has not stored a plugin; this method
        // ignores the enabled flag.
        NpawPlugin current = plugin != null ? plugin : NpawPluginProvider.getInstance();
        return current.getAnalyticsOptions();
    }

    public void setUser(boolean isUserLogin)
    {
        if (!enabled || plugin == null) return;
        // The session is ended before the user fields change and begun again afterwards. On
        // logout, both username and user type become empty strings.
        endAppAnalytics();

        AnalyticsOptions options = plugin.getAnalyticsOptions();
        options.setUsername(isUserLogin ? YouboraOptionsFactory.getUserAnid() : "");
        options.setUserType(isUserLogin ? YouboraOptionsFactory.getUserGroup() : "");
        beginAppAnalytics();
    }

    public void start(boolean isEnabled, Activity activity)
    {
        this.enabled = isEnabled;
        Logger.info(TAG, "start( enabled:" + this.enabled + " )");

        // Disabling tears down any running plugin and adapter.
        if (!this.enabled)
        {
            stop();
            return;
        }

        // A second enabled start does nothing; the options are not rebuilt.
        if (plugin != null)
        {
            Logger.info(TAG, "already running");
            return;
        }

        Log.Level logLevel = Log.Level.SILENT;

        analyticsOptions = YouboraOptionsFactory.buildAnalyticsOptions();
        String npawPluginProviderName = getProviderName();
        NpawPluginProvider.initialize(npawPluginProviderName, activity,
                analyticsOptions, balancerOptions, diagnosticOptions, logLevel);

        plugin = NpawPluginProvider.getInstance();
        beginAppAnalytics();
    }

    public void removeAdapter()
    {
        if (videoAdapter == null) return;

        videoAdapter.destroy();
        videoAdapter = null;

        Logger.info(TAG, "removeAdapter()");
    }

    public void setAdapter(Media3ExoPlayerAdapter exoPlayerAdapter)
    {
        // getPlugin is null while disabled, so a disabled tracker never builds an adapter.
        if (getPlugin() == null || exoPlayerAdapter == null)
        {
            Logger.info(TAG, "Not initialised - setAdapter");
            return;
        }
        // A live adapter is reused; a destroyed or destroying one is replaced. The given player
        // adapter is attached in either case.
        if (videoAdapter == null || videoAdapter.isDestroyed() || videoAdapter.isDestroying()) {
            videoAdapter = plugin.videoBuilder().setOptions(analyticsOptions).build();
        }
         videoAdapter.setPlayerAdapter(exoPlayerAdapter);
    }

    public VideoAdapter getVideoAdapter() {
        return videoAdapter;
    }

    public void stop()
    {
        // Does nothing if start never created a plugin; the adapter is removed before the provider
        // is destroyed.
        if (plugin == null) return;

        removeAdapter();

        plugin = null;
        NpawPluginProvider.destroy();

        Logger.info(TAG, "stop()");
    }
}
