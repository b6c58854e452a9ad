/*
 * Holds the CastContext passed to the constructor in a final field.
 */
package cast.session;

public class CastContextWrapper {

   private final com.google.android.gms.cast.framework.CastContext castContext;

   public CastContextWrapper(com.google.android.gms.cast.framework.CastContext castContext) {
      this.castContext = castContext;
   }
}
