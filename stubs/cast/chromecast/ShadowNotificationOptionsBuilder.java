package chromecast;

import com.google.android.gms.cast.framework.media.NotificationActionsProvider;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in (stubs/, not the product's code) for the hand-over of the notification's actions provider
 * to the cast framework, which reaches it through the cast module: the stand-in's media notification
 * asks the provider that the app's options set for its buttons.
 */
@Implements(NotificationOptions.Builder.class)
public class ShadowNotificationOptionsBuilder
{
    static NotificationActionsProvider provider;

    @RealObject
    private NotificationOptions.Builder builder;

    @Implementation
    protected NotificationOptions.Builder setNotificationActionsProvider(NotificationActionsProvider provider)
    {
        ShadowNotificationOptionsBuilder.provider = provider;
        return builder;
    }
}
