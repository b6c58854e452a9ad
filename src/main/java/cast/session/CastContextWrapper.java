package cast.session;

/**
 * Holds the given cast context; the reference is never replaced.
 */
public class CastContextWrapper {

   private final com.google.android.gms.cast.framework.b_2 castContext;

   public CastContextWrapper(com.google.android.gms.cast.framework.b_2 castContext) {
      this.castContext = castContext;
   }
}
