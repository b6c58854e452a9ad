/*
 * Holds the CastOptions, a b_2 instance and a SessionManager passed in at construction, plus a
 * Logger tagged "PrecacheManager"; all four are final and set once.
 */
package cast.session;

import com.google.android.gms.cast.framework.CastOptions;

import castcore.Logger;
import castcore.SessionManager;

public class PrecacheController {

   private final CastOptions castOptions;

   private final com.google.android.gms.cast.framework.b_2 castContext;

   private final SessionManager sessionManager;

   private final Logger logger;

   public PrecacheController(CastOptions castOptions, com.google.android.gms.cast.framework.b_2 castContext, SessionManager sessionManager) {
      // The logger tag is fixed, not taken from any argument.
      this.logger = new Logger("PrecacheManager");
      this.castOptions = castOptions;
      this.castContext = castContext;
      this.sessionManager = sessionManager;
   }
}
