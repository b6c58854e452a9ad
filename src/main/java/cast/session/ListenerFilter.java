/*
 * Adapts the handle-based callbacks of PlaybackStarter to a typed SessionListener. Each callback
 * unwraps the handle through SessionUtils, casts it to CastSession and tests it against
 * targetType, then forwards the same arguments if a listener exists. A null session fails
 * isInstance, so it is dropped just like a session of another type. The fields never change after
 * construction.
 */
package cast.session;

import wrapper.SessionHandle;
import wrapper.SessionUtils;

// Forwards session events to the listener only for sessions of the target type.
public final class ListenerFilter extends PlaybackStarter {

   /**
    * May be null; every callback checks it before forwarding, so with a null listener the filter
    * passes nothing on.
    */
   private final SessionListener listener;

   /**
    * The session class to keep; because results are cast to CastSession after targetType.cast, a
    * session passes only if it is an instance of both.
    */
   private final Class targetType;

   public ListenerFilter(SessionListener sessionListener, Class cls) {
      this.listener = sessionListener;
      this.targetType = cls;
   }

   /**
    * Returns a handle built from the listener itself, not from this filter.
    */
   @Override
   public final SessionHandle getSessionHandle() {
      return SessionUtils.wrap(this.listener);
   }

   @Override
   public final void onSessionEnding(SessionHandle handle, int code) {
      // The CastSession cast comes before the type check, so a handle that unwraps to any other
      // non-null object throws ClassCastException here.
      CastSession session = (CastSession)SessionUtils.unwrap(handle);
      if(this.targetType.isInstance(session)) {
         SessionListener sessionListener = this.listener;
         if(sessionListener != null) {
            // Example: if targetType is a class the session does not belong to, isInstance is
            // false and the event is lost; otherwise the code passes through unchanged.
            sessionListener.onSessionEnding((CastSession)this.targetType.cast(session), code);
         }
      }

   }

   @Override
   public final void onSessionErrorReceived(SessionHandle handle, String text) {
      CastSession session = (CastSession)SessionUtils.unwrap(handle);
      if(this.targetType.isInstance(session)) {
         SessionListener sessionListener = this.listener;
         if(sessionListener != null) {
            // The error text is forwarded as received, including null.
            sessionListener.onSessionErrorReceived((CastSession)this.targetType.cast(session), text);
         }
      }

   }

   @Override
   public final void onSessionNamespaceMessage(SessionHandle handle, String text) {
      CastSession session = (CastSession)SessionUtils.unwrap(handle);
      if(this.targetType.isInstance(session)) {
         SessionListener sessionListener = this.listener;
         if(sessionListener != null) {
            sessionListener.onSessionNamespaceMessage((CastSession)this.targetType.cast(session), text);
         }
      }

   }

   @Override
   public final void onSessionResumed(SessionHandle handle) {
      CastSession session = (CastSession)SessionUtils.unwrap(handle);
      if(this.targetType.isInstance(session)) {
         SessionListener sessionListener = this.listener;
         if(sessionListener != null) {
            sessionListener.onSessionResumed((CastSession)this.targetType.cast(session));
         }
      }

   }

   @Override
   public final void onSessionResuming(SessionHandle handle, int code) {
      CastSession session = (CastSession)SessionUtils.unwrap(handle);
      if(this.targetType.isInstance(session)) {
         SessionListener sessionListener = this.listener;
         if(sessionListener != null) {
            sessionListener.onSessionResuming((CastSession)this.targetType.cast(session), code);
         }
      }

   }

   /**
    * Start failures on other session types are dropped, so the listener hears only failures of its
    * own type.
    */
   @Override
   public final void onSessionStartFailed(SessionHandle handle, int code) {
      CastSession session = (CastSession)SessionUtils.unwrap(handle);
      if(this.targetType.isInstance(session)) {
         SessionListener sessionListener = this.listener;
         if(sessionListener != null) {
            sessionListener.onSessionStartFailed((CastSession)this.targetType.cast(session), code);
         }
      }

   }

   @Override
   public final void onSessionStarting(SessionHandle handle, int code) {
      CastSession session = (CastSession)SessionUtils.unwrap(handle);
      if(this.targetType.isInstance(session)) {
         SessionListener sessionListener = this.listener;
         if(sessionListener != null) {
            sessionListener.onSessionStarting((CastSession)this.targetType.cast(session), code);
         }
      }

   }

   @Override
   public final void onSessionStatusChanged(SessionHandle handle, boolean flag) {
      CastSession session = (CastSession)SessionUtils.unwrap(handle);
      if(this.targetType.isInstance(session)) {
         SessionListener sessionListener = this.listener;
         if(sessionListener != null) {
            sessionListener.onSessionStatusChanged((CastSession)this.targetType.cast(session), flag);
         }
      }

   }

   /**
    * Same filter as the others; a suspended session of the wrong type produces no call.
    */
   @Override
   public final void onSessionSuspended(SessionHandle handle) {
      CastSession session = (CastSession)SessionUtils.unwrap(handle);
      if(this.targetType.isInstance(session)) {
         SessionListener sessionListener = this.listener;
         if(sessionListener != null) {
            sessionListener.onSessionSuspended((CastSession)this.targetType.cast(session));
         }
      }

   }
}
