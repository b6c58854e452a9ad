/*
 * At construction, passes a Bundle and the status-to-reason-codes key to a helper and keeps its
 * result as a raw Map.
 */
package cast.session;

import android.os.Bundle;

import java.util.Map;

public class CastStatusCodeMap {

   private final Map statusCodeMap;

   public CastStatusCodeMap(Bundle bundle) {
      this.statusCodeMap = com.google.android.gms.internal.cast.i_2.a(bundle, "com.google.android.gms.cast.MAP_CAST_STATUS_CODES_TO_CAST_REASON_CODES");
   }
}
