package chromecast;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/, not the product's code) for the cast framework's session manager: a session with
 * the stand-in Chromecast starts when the user picks its route in the cast button's chooser and ends
 * when the app ends it (or the route is left); the listeners hear each step as on a phone.
 */
@Implements(SessionManager.class)
public class ShadowSessionManager
{
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession current;
    /** Held: the media router keeps its routers (and their callbacks) by weak reference. */
    private MediaRouter router;
    private int sessions;

    /** Follows the route that the user selects, as the framework does. */
    void listen(Context context, MediaRouteSelector selector)
    {
        router = MediaRouter.getInstance(context);
        router.addCallback(selector, new MediaRouter.Callback()
        {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route, int reason)
            {
                if (route.matchesSelector(selector) && current == null)
                {
                    start();
                }
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason)
            {
                if (route.matchesSelector(selector) && current != null)
                {
                    end();
                }
            }
        });
    }

    private void start()
    {
        String id = "session-" + (++sessions);
        StandInCastSession session = new StandInCastSession(ShadowCastContext.get().context(), id, ShadowCastContext.get().device());
        current = session;
        ShadowCastContext.get().setCastState(CastState.CONNECTING);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners))
        {
            listener.onSessionStarting(current);
        }
        session.connected();
        ShadowCastContext.get().setCastState(CastState.CONNECTED);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners))
        {
            listener.onSessionStarted(current, id);
        }
    }

    private void end()
    {
        CastSession ending = current;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners))
        {
            listener.onSessionEnding(ending);
        }
        current = null;
        ((StandInCastSession) ending).disconnected();
        ShadowCastContext.get().showNotification(null);
        ShadowCastContext.get().setCastState(CastState.NOT_CONNECTED);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners))
        {
            listener.onSessionEnded(ending, 0);
        }
    }

    @Implementation
    protected CastSession getCurrentCastSession()
    {
        return current;
    }

    @Implementation
    protected Session getCurrentSession()
    {
        return current;
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected void addSessionManagerListener(SessionManagerListener listener, Class type)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    @Implementation
    protected void removeSessionManagerListener(SessionManagerListener listener, Class type)
    {
        listeners.remove(listener);
    }

    /** Ends the session (stopping the receiver app when asked) and leaves the Chromecast's route. */
    @Implementation
    protected void endCurrentSession(boolean stopCasting)
    {
        if (current != null)
        {
            if (stopCasting)
            {
                ShadowCastContext.get().device().stop();
            }
            router.getDefaultRoute().select();
            if (current != null)
            {
                end();
            }
        }
    }
}
