/*
 * Handler bound to a caller-supplied Looper, optionally with a Callback; adds no behavior.
 */
package app.android;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {

  public LooperHandler(Looper looper) {
    super(looper);
  }

  public LooperHandler(Looper looper, Callback callback) {
    super(looper, callback);
  }


}
