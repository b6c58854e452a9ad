/*
 * Bridges media callbacks to the MediaEventListener held by a CastSessionController, fetching the
 * listener and the media client through the controller's static accessors on every call.
 */
package cast.session;

import com.google.android.gms.cast.MediaStatus;

final class MediaStatusCallbackAdapter extends com.google.android.gms.cast.framework.media.e_2.a_2 {

   final CastSessionController owner;

   MediaStatusCallbackAdapter(CastSessionController controller) {
      this.owner = controller;
   }

   @Override
   public final void h(String id, long elapsed, int code, long position, long duration) {
      if(CastSessionController.getMediaEventListener(this.owner) != null) {
         CastSessionController.getMediaEventListener(this.owner).onProgressUpdated(id, elapsed, code, position, duration);
      }

   }

   /**
    * Takes a MediaStatus from the controller's media client via j(), or null when there is no
    * client; the listener receives it even when it is null.
    */
   @Override
   public final void g() {
      MediaStatus status;
      if(CastSessionController.getMediaClient(this.owner) != null) {
         status = CastSessionController.getMediaClient(this.owner).j();
      } else {
         status = null;
      }

      if(CastSessionController.getMediaEventListener(this.owner) != null) {
         CastSessionController.getMediaEventListener(this.owner).onMediaStatusChanged(status);
      }

   }
}
