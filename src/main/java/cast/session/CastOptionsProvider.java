package cast.session;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;

import java.util.List;

/**
 * Implementations supply cast options and any extra session providers.
 */
public interface CastOptionsProvider {

   List<SessionProvider> getAdditionalSessionProviders(Context context);

   CastOptions getCastOptions(Context context);
}
