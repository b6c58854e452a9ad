package tv.accedo.vdk.chromecast;

import a5.g_2;
import a5.t_2;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import castui.ExpandedControlsActivity;

import java.util.List;

public class CastOptionsProvider implements g_2 {

    /**
     * Static, so a value set through the setter applies to every instance.
     */
    private static String receiverApplicationId = "CC1AD845";


    static String getReceiverApplicationId(){
        return receiverApplicationId;
    }

    public static void setReceiverApplicationId(String receiverApplicationId) {
        CastOptionsProvider.receiverApplicationId = receiverApplicationId;
    }

    /**
     * Shared default; setOptionsProvider replaces it for all instances, and the overrides below
     * only forward to whichever provider is current.
     */
    private static g_2 optionsProvider = new g_2() {

        @Override
        public List<t_2> getAdditionalSessionProviders(Context context) {
            return null;
        }

        @Override
        public CastOptions getCastOptions(Context context) {
            NotificationOptions notificationOptions = new NotificationOptions.Builder()
                    .e(ExpandedControlsActivity.class.getName()).a();
            CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                    .d(notificationOptions)
                    .b(ExpandedControlsActivity.class.getName()).a();
            return new CastOptions.Builder()
                    .c(getReceiverApplicationId())
                    .b(mediaOptions)
                    .a();
        }
    };

    public static void setOptionsProvider(g_2 optionsProvider) {
        CastOptionsProvider.optionsProvider = optionsProvider;
    }

    @Override
    public List<t_2> getAdditionalSessionProviders(Context context) {
        return optionsProvider.getAdditionalSessionProviders(context);
    }

    @Override
    public CastOptions getCastOptions(Context context) {
        return optionsProvider.getCastOptions(context);
    }
}
