/*
 * Forwards only ON_DESTROY from the lifecycle to the view's onDestroyEvent, and ignores other
 * events and ON_ANY dispatch. If a logger is given, it must first approve the call under the name
 * onDestroyEvent.
 */
package com.welvotra.sdks.smartvoicekitaudiorecorder.views;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AudioRecordingView_LifecycleAdapter implements GeneratedAdapter {
   final AudioRecordingView view;

   AudioRecordingView_LifecycleAdapter(AudioRecordingView view) {
      this.view = view;
   }

   @Override
   public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
      boolean hasLogger;
      if (logger != null) {
         hasLogger = true;
      } else {
         hasLogger = false;
      }

      if (!onAny) {
         // The logger is asked under the name onDestroyEvent, matching the method that is called.
         if (event == Lifecycle.Event.ON_DESTROY && (!hasLogger || logger.approveCall("onDestroyEvent", 1))) {
            this.view.onDestroyEvent();
            return;
         }
      }

   }
}
