/*
 * Plugs CastControllerDialog into media routing: this MediaRouteDialogFactory returns a controller
 * dialog fragment whose dialog is a CastControllerDialog instead of the library default. The route
 * chooser dialog is left to the base factory.
 */
package cast;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

public class CastDialogFragment extends MediaRouteDialogFactory {
    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new CastDialogFactory();
    }

    /**
     * Each call creates a new CastControllerDialog with the default theme 0, ignoring the saved
     * state.
     */
    public static class CastDialogFactory extends MediaRouteControllerDialogFragment {
        @Override
        public androidx.mediarouter.app.MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
            return new CastControllerDialog(context);
        }
    }
}
