/*
 * Wraps the shared cast context for one activity. It keeps sets of session and cast-state
 * listeners, adds the media route button to menus, wraps layouts with a mini controller, and loads
 * media onto the connected receiver. Stored listeners are registered with the framework only
 * between addListeners() and removeListeners(). Listeners added while listening are registered at
 * once. loadMedia() registers a status callback before sending the load, so the expanded controls
 * screen opens once the receiver reports a media session.
 */
package cast;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import cast.listener.SessionListenerAdapter;

import app.core.ServiceLocator;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.resources.MenuIds;

import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.activities.CastExpandedControlsActivity;

import logging.Logger;

import java.util.HashSet;
import java.util.Locale;

import org.json.JSONObject;

public class CastDelegate {
    protected BaseCastActivity activity;
    protected CastContext castContext;
    protected SessionManager sessionManager;
    /**
     * Sets ignore duplicates, so adding the same listener twice still registers it only once per
     * addListeners() call.
     */
    protected HashSet<SessionManagerListener<CastSession>> sessionListeners;
    protected HashSet<CastStateListener> uiListeners;
    protected MenuItem mediaRouteMenuItem;
    protected boolean menuEnabled = true;
    protected boolean miniControllerEnabled = true;
    /**
     * True between addListeners() and the next removeListeners(). The add*Listener methods use it
     * to register late additions immediately instead of waiting for the next addListeners().
     */
    protected boolean listening = false;

    public CastDelegate(BaseCastActivity activity) {
        this.sessionListeners = new HashSet<>();
        this.uiListeners = new HashSet<>();
        this.activity = activity;
        this.castContext = CastContext.getSharedInstance(activity);
        this.sessionManager = castContext.getSessionManager();

        // Built-in listener: starting or resuming a session invalidates the options menu so the
        // cast item is rebuilt. Like every stored listener, it only takes effect once
        // addListeners() has run.
        this.sessionListeners.add(new SessionListenerAdapter() {
            @Override
            public void onSessionResumed(CastSession session, boolean resumed) {
                CastDelegate.this.activity.invalidateOptionsMenu();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                CastDelegate.this.activity.invalidateOptionsMenu();
            }
        });
    }

    /**
     * A null listener is ignored. Returns this so calls can be chained.
     */
    public CastDelegate addUiListener(CastStateListener uiListener) {
        if (uiListener != null) {
            this.uiListeners.add(uiListener);
            if (this.listening) {
                castContext.addCastStateListener(uiListener);
            }
        }

        return this;
    }

    public CastDelegate addSessionListener(SessionManagerListener<CastSession> sessionListener) {
        if (sessionListener != null) {
            this.sessionListeners.add(sessionListener);
            if (this.listening) {
                sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
            }
        }

        return this;
    }

    public void setSessionMuted(boolean muted) {
        // Looks up the session manager again from the shared context rather than using the cached
        // field. With no current session the call does nothing, and any exception from setMute is
        // only logged.
        SessionManager manager = CastContext.getSharedInstance(activity).getSessionManager();
        if (manager != null) {
            CastSession session = manager.getCurrentCastSession();
            if (session != null) {
                try {
                    session.setMute(muted);
                } catch (Exception e) {
                    Logger.debug("Chromecast", "CastDelegate - setMute failed: " + e);
                }
            }
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public CastContext getCastContext() {
        return castContext;
    }

    public CastSession getCurrentSession() {
        // Returns null when there is no manager or no current session.
        SessionManager manager = CastContext.getSharedInstance(activity).getSessionManager();
        if (manager != null) {
            return manager.getCurrentCastSession();
        }
        return null;
    }

    public MenuItem getMenuItem() {
        return mediaRouteMenuItem;
    }

    /**
     * Uses the cached session manager. A session that exists but is not yet connected gives false.
     */
    public boolean isConnected() {
        CastSession session = sessionManager.getCurrentCastSession();
        return session != null && session.isConnected();
    }

    /**
     * Loads mediaInfo on the current session and reports through callback, which may be null.
     * onFailure is called synchronously when there is no session, no media or no remote client.
     * onSuccess is called only from the status callback, once the receiver has a media session. A
     * load whose result is not successful only unregisters that status callback.
     */
    public void loadMedia(final MediaInfo mediaInfo, final int position, final boolean playWhenLoaded, final JSONObject customData, final LoadCallback callback) {
        CastSession session = sessionManager.getCurrentCastSession();
        if (session == null || mediaInfo == null) {
            if (callback != null) callback.onFailure();
            return;
        }

        final RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();

        if (remoteMediaClient == null) {
            if (callback != null) callback.onFailure();
            return;
        }

        // Registered before load() so that no status update caused by the load is missed. It
        // unregisters itself on the first update that finds a media session, and only then calls
        // onSuccess.
        final RemoteMediaClient.Callback statusCallback = new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                // Updates are ignored unless the session is connected or still connecting.
                if (session.isConnected() || session.isConnecting()) {
                    if (remoteMediaClient.hasMediaSession()) {
                        // Opens the expanded controls screen with request code 27, unless the
                        // current activity already is that screen.
                        if (!(activity instanceof CastExpandedControlsActivity)) {
                            activity.startActivityForResult(new Intent(activity, CastExpandedControlsActivity.class), 27);
                        }
                        remoteMediaClient.unregisterCallback(this);
                        if (callback != null) callback.onSuccess();
                    }
                }
            }
        };
        remoteMediaClient.registerCallback(statusCallback);

        MediaLoadOptions.Builder builder = new MediaLoadOptions.Builder()
                .setAutoplay(playWhenLoaded)
                .setCustomData(customData);

        // The play position is left out only for a live stream at position 0, which leaves the
        // start point to the receiver. For example, live at 0 sends no position, while live at
        // 5000 or any non-live media at 0 sends it.
        if(position != 0 || mediaInfo.getStreamType() != MediaInfo.STREAM_TYPE_LIVE) {
            builder.setPlayPosition(position);
        }

        MediaLoadOptions loadRequest = builder.build();

        Logger.debug("Chromecast", String.format(Locale.GERMAN, "CastDelegate - Load request: %n position=%s %n customData=%s",
                position,
                customData == null ? "null" : customData.toString()
        ));

        // The event is tracked as soon as the request is sent, before its outcome is known.
        ServiceLocator.analyticsService.trackEvent(EventHit.CAST_PLAYBACK);

        // On a failed result the status callback is removed, so it cannot fire later for an
        // unrelated media session.
        remoteMediaClient.load(mediaInfo, loadRequest).setResultCallback(result -> {
            if (!result.getStatus().isSuccess()) {
                remoteMediaClient.unregisterCallback(statusCallback);
            }
        });
    }

    /**
     * Inflates the cast menu, binds the media route button to its item, and replaces the route
     * chooser dialog with CastDialogFragment. When the menu is disabled it adds nothing and
     * returns false.
     */
    public boolean addCastMenuItem(Menu menu) {
        if (menuEnabled) {
            activity.getMenuInflater().inflate(MenuIds.cast, menu);
            mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(activity, menu, ViewIds.menuCast);
            ((MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem)).setDialogFactory(new CastDialogFragment());
            return true;
        }

        return false;
    }

    /**
     * Unregisters every stored listener but keeps them in the sets, so a later addListeners()
     * restores the same ones.
     */
    public void removeListeners() {
        for (SessionManagerListener<CastSession> listener : sessionListeners) {
            this.sessionManager.removeSessionManagerListener(listener, CastSession.class);
        }

        for (CastStateListener listener : uiListeners) {
            this.castContext.removeCastStateListener(listener);
        }

        listening = false;
    }

    /**
     * Registers every stored listener with the framework and marks the delegate as listening.
     */
    public void addListeners() {
        for (SessionManagerListener<CastSession> listener : sessionListeners) {
            this.sessionManager.addSessionManagerListener(listener, CastSession.class);
        }

        for (CastStateListener listener : uiListeners) {
            this.castContext.addCastStateListener(listener);
        }

        listening = true;
    }

    public void refreshActivity() {
        if (activity != null) {
            activity.startReplaceDeviceFlow();
        }
    }

    public View inflateWithMiniController(int layoutId) {
        // Inflates without a parent, so the layout params of the root element of layoutId are not
        // applied before wrapping.
        return wrapWithMiniController(this.activity.getLayoutInflater().inflate(layoutId, null));
    }

    /**
     * When the mini controller is disabled, content is returned unchanged. Otherwise content is
     * inserted at index 0 of the mini-controller layout and fills the space above the view with id
     * castMiniController.
     */
    public View wrapWithMiniController(View content) {
        if (!miniControllerEnabled) return content;
        // The cast requires the root of the mini-controller layout to be a RelativeLayout, since
        // the ABOVE rule relies on it.
        ViewGroup viewGroup = (RelativeLayout) activity.getLayoutInflater().inflate(LayoutIds.view_minicontroller, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE, ViewIds.castMiniController);
        viewGroup.addView(content, 0, params);

        return viewGroup;
    }

    /**
     * Only affects later addCastMenuItem calls. An item already added stays in the menu.
     */
    public CastDelegate setMenuEnabled(boolean menuEnabled) {
        this.menuEnabled = menuEnabled;
        return this;
    }

    public CastDelegate setMiniControllerEnabled(boolean miniControllerEnabled) {
        this.miniControllerEnabled = miniControllerEnabled;
        return this;
    }

    public void setMenuItem(MenuItem mediaRouteMenuItem) {
        this.mediaRouteMenuItem = mediaRouteMenuItem;
    }

    /**
     * Outcome of loadMedia. onFailure is only called for the synchronous checks, before any load
     * is sent.
     */
    public interface LoadCallback {
        void onSuccess();
        void onFailure();
    }

}
