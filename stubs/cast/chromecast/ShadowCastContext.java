package chromecast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.content.pm.PackageManager;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationAction;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/, not the product's code) for the cast framework's entry point, which on a phone
 * loads the cast module of Google Play services: applied as a Robolectric shadow of CastContext. The
 * shared context reads the options provider that the manifest names (OPTIONS_PROVIDER_CLASS_NAME),
 * builds its CastOptions, puts the stand-in Chromecast on the media router under the category of the
 * options' receiver app, and keeps the session manager and the cast state listeners.
 */
@Implements(CastContext.class)
public class ShadowCastContext
{
    private static final int NOTIFICATION_ID = 0xCA57;
    private static CastContext shared;

    private Context context;
    private CastOptions options;
    private SessionManager sessionManager;
    private Chromecast device;
    private final List<CastStateListener> stateListeners = new ArrayList<>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    @Implementation
    protected static CastContext getSharedInstance(Context context)
    {
        if (shared != null && get().context != context.getApplicationContext())
        {
            // a new application is a new process: the media router starts afresh, as the platform's did
            MediaRouter.resetGlobalRouter();
            shared = null;
        }
        if (shared == null)
        {
            Context app = context.getApplicationContext();
            OptionsProvider provider;
            try
            {
                String name = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY);
                provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
            }
            catch (Exception e)
            {
                throw new IllegalStateException("no options provider in the manifest", e);
            }
            CastContext castContext = Shadow.newInstanceOf(CastContext.class);
            ShadowCastContext shadow = Shadow.extract(castContext);
            shadow.context = app;
            shadow.options = provider.getCastOptions(app);
            shared = castContext;
            shadow.sessionManager = Shadow.newInstanceOf(SessionManager.class);
            shadow.device = new Chromecast(app, shadow.getMergedSelector());
            MediaRouter.getInstance(app).addProvider(shadow.device);
            shadow.setCastState(CastState.NOT_CONNECTED);
            ((ShadowSessionManager) Shadow.extract(shadow.sessionManager)).listen(app, shadow.getMergedSelector());
        }
        return shared;
    }

    @Implementation
    protected static CastContext getSharedInstance()
    {
        return shared;
    }

    /** The shared context's state, for the stand-in's other parts. */
    static ShadowCastContext get()
    {
        return Shadow.extract(shared);
    }

    Context context()
    {
        return context;
    }

    Chromecast device()
    {
        return device;
    }

    /** The Chromecast on the network, as a test looks at what it plays. */
    public static Chromecast chromecast()
    {
        return get().device;
    }

    /**
     * The media notification, as the framework's notification service shows it while the receiver
     * has media: the media's title, the options' icon and target activity, and a button for each
     * action of the app's actions provider, sent to the options' media intent receiver.
     */
    void showNotification(MediaInfo media)
    {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (media == null)
        {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        CastMediaOptions mediaOptions = options.getCastMediaOptions();
        NotificationOptions notificationOptions = mediaOptions.getNotificationOptions();
        manager.createNotificationChannel(new NotificationChannel("cast_media_notification", "Cast", NotificationManager.IMPORTANCE_LOW));
        Notification.Builder notification = new Notification.Builder(context, "cast_media_notification")
                .setSmallIcon(notificationOptions.getSmallIconDrawableResId())
                .setContentTitle(media.getMetadata().getString(MediaMetadata.KEY_TITLE))
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent().setClassName(context, notificationOptions.getTargetActivityClassName()), PendingIntent.FLAG_IMMUTABLE));
        List<NotificationAction> actions = ShadowNotificationOptionsBuilder.provider.getNotificationActions();
        for (int i = 0; i < actions.size(); i++)
        {
            Intent intent = new Intent(actions.get(i).getAction()).setClassName(context, mediaOptions.getMediaIntentReceiverClassName());
            notification.addAction(new Notification.Action.Builder(Icon.createWithResource(context, actions.get(i).getIconResId()),
                    actions.get(i).getContentDescription(), PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_IMMUTABLE)).build());
        }
        manager.notify(NOTIFICATION_ID, notification.build());
    }

    @Implementation
    protected CastOptions getCastOptions()
    {
        return options;
    }

    @Implementation
    protected SessionManager getSessionManager()
    {
        return sessionManager;
    }

    /** The routes of cast devices that run the options' receiver app. */
    @Implementation
    protected MediaRouteSelector getMergedSelector()
    {
        return new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId())).build();
    }

    @Implementation
    protected int getCastState()
    {
        return castState;
    }

    void setCastState(int state)
    {
        if (state != castState)
        {
            castState = state;
            for (CastStateListener listener : new ArrayList<>(stateListeners))
            {
                listener.onCastStateChanged(state);
            }
        }
    }

    @Implementation
    protected void addCastStateListener(CastStateListener listener)
    {
        stateListeners.add(listener);
    }

    @Implementation
    protected void removeCastStateListener(CastStateListener listener)
    {
        stateListeners.remove(listener);
    }
}
