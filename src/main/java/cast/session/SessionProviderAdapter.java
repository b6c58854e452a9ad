/*
 * Presents a SessionProvider through the SessionProviderBase interface, forwarding the application
 * id and availability and turning created sessions into handles.
 */
package cast.session;

import wrapper.SessionHandle;

final class SessionProviderAdapter extends SessionProviderBase {

   final SessionProvider provider;


   SessionProviderAdapter(SessionProvider provider, SessionProviderHost host) {
      this.provider = provider;
   }

   /**
    * A null session from the provider yields a null handle instead of a NullPointerException;
    * otherwise the session's own handle is returned.
    */
   @Override
   public final SessionHandle createSession(String sessionId) {
      CastSession session = this.provider.createSession(sessionId);
      SessionHandle handle;
      if(session == null) {
         handle = null;
      } else {
         handle = session.getSessionHandle();
      }

      return handle;
   }

   @Override
   public final String getApplicationId() {
      return this.provider.getApplicationId();
   }

   @Override
   public final boolean isAvailable() {
      return this.provider.isAvailable();
   }
}
