/*
 * Callbacks for media playback events: start, end, status changes, and progress with position and
 * duration values.
 */
package cast.session;

import com.google.android.gms.cast.MediaStatus;

public interface MediaEventListener {

   void onMediaEnded();

   void onMediaStarted();

   void onMediaStatusChanged(MediaStatus status);

   void onProgressUpdated(String id, long elapsed, int code, long position, long duration);
}
