/*
 * Supplies Cast framework options by forwarding both OptionsProvider calls to a static,
 * replaceable delegate. The default delegate builds options from the static receiver application
 * ID and routes the media notification and the expanded controller to the same activity. The ID is
 * read through getReceiverApplicationId each time getCastOptions runs, so setReceiverApplicationId
 * only takes effect if it is called before the framework requests options. Both setters change
 * static state shared by every instance.
 */
package tv.accedo.vdk.chromecast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import de.meldalio.entertaintv.smartphone.activities.ExpandedControlsActivity;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    /**
     * The default delegate reads this value on each getCastOptions call, so a change only affects
     * options built afterwards.
     */
    private static String receiverApplicationId = "CC1AD845";


    static String getReceiverApplicationId(){
        return receiverApplicationId;
    }

    public static void setReceiverApplicationId(String receiverApplicationId) {
        CastOptionsProvider.receiverApplicationId = receiverApplicationId;
    }

    /**
     * Every instance forwards to whatever delegate is stored here at call time.
     */
    private static OptionsProvider optionsProvider = new OptionsProvider() {

        @Override
        public List<SessionProvider> getAdditionalSessionProviders(Context context) {
            return null;
        }

        @Override
        public CastOptions getCastOptions(Context context) {
            // Tapping the media notification opens the same activity that serves as the expanded
            // controller below.
            NotificationOptions notificationOptions = new NotificationOptions.Builder()
                    .setTargetActivityClassName(ExpandedControlsActivity.class.getName()).build();
            CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                    .setNotificationOptions(notificationOptions)
                    .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName()).build();
            return new CastOptions.Builder()
                    .setReceiverApplicationId(getReceiverApplicationId())
                    .setCastMediaOptions(mediaOptions)
                    .build();
        }
    };

    /**
     * A replacement delegate ignores receiverApplicationId unless it reads
     * getReceiverApplicationId itself.
     */
    public static void setOptionsProvider(OptionsProvider optionsProvider) {
        CastOptionsProvider.optionsProvider = optionsProvider;
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return optionsProvider.getAdditionalSessionProviders(context);
    }

    @Override
    public CastOptions getCastOptions(Context context) {
        return optionsProvider.getCastOptions(context);
    }
}
