/*
 * Declares what a Cast options provider supplies: the CastOptions to use and any extra
 * SessionProvider objects, each built from a Context.
 */
package cast.session;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

public interface CastOptionsProvider extends OptionsProvider {

   List<SessionProvider> getAdditionalSessionProviders(Context context);

   CastOptions getCastOptions(Context context);
}
