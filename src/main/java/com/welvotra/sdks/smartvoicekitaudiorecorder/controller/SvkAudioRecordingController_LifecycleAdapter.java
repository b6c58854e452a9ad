/*
 * Forwards lifecycle events from a LifecycleOwner to the wrapped controller. Each of ON_START,
 * ON_RESUME, ON_PAUSE and ON_DESTROY invokes the controller method with the matching name, and any
 * other event, or a call flagged onAny, does nothing. Each call to callMethods triggers at most
 * one controller method.
 */
package com.welvotra.sdks.smartvoicekitaudiorecorder.controller;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class SvkAudioRecordingController_LifecycleAdapter implements GeneratedAdapter {
   final SvkAudioRecordingController controller;

   SvkAudioRecordingController_LifecycleAdapter(SvkAudioRecordingController controller) {
      this.controller = controller;
   }

   @Override
   public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
      boolean hasLogger;
      if (logger != null) {
         hasLogger = true;
      } else {
         hasLogger = false;
      }

      // Dispatch flagged onAny is skipped entirely, since no ON_ANY method exists for the
      // controller.
      if (!onAny) {
         if (event == Lifecycle.Event.ON_START) {
            // A supplied logger must approve the call by name before the controller method runs. A
            // null logger lets every call through.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
               this.controller.onStart();
               return;
            }
         } else {
            if (event == Lifecycle.Event.ON_RESUME) {
               if (!hasLogger || logger.approveCall("onResume", 1)) {
                  this.controller.onResume();
                  return;
               }
            } else if (event == Lifecycle.Event.ON_PAUSE) {
               if (!hasLogger || logger.approveCall("onPause", 1)) {
                  this.controller.onPause();
                  return;
               }
            } else {
               if (event == Lifecycle.Event.ON_DESTROY) {
                  if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                     this.controller.onDestroy();
                     return;
                  }
               }
            }
         }
      }
   }
}
