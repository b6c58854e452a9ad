/*
 * Forwards only ON_PAUSE from the lifecycle to the wrapped service's onPause. Every other event,
 * and any dispatch flagged onAny, is ignored.
 */
package com.welvotra.sdks.smartvoicekitaudiorecorder.service.response;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class TextToSpeechService_LifecycleAdapter implements GeneratedAdapter {
   final TextToSpeechService service;

   TextToSpeechService_LifecycleAdapter(TextToSpeechService service) {
      this.service = service;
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
         // When a logger is given, onPause runs only if approveCall grants it. When the logger is
         // null, onPause always runs.
         if (event == Lifecycle.Event.ON_PAUSE && (!hasLogger || logger.approveCall("onPause", 1))) {
            this.service.onPause();
            return;
         }
      }

   }
}
