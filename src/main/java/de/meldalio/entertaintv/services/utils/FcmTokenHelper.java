package de.meldalio.entertaintv.services.utils;

import a3.c_2;
import a3.g_2;

import listener.ResultListener;

import logging.Logger;

public class FcmTokenHelper {

    private static final String TAG = "b";

    /**
     * Returns a completion callback for the token task. The token is stored in AppSettings before
     * the listener runs, so the listener may read it from there.
     */
    public static c_2<String> getFcmToken(ResultListener<String> completeListener){

        return (result) -> {
            onTokenComplete(completeListener, result);
        };

    }

    private static void onTokenComplete(ResultListener<String> completeListener, g_2<String> task) {
        if (task.o()) {

            final String token = task.k();
            Logger.info(TAG, "Firebase - messaging token received");
            AppSettings.setPushNotificationsToken(token);

            if (completeListener != null) {
                completeListener.onResult(token);
            }

        } else {
            // On this branch only a warning is logged. The listener is not called and any stored
            // token stays as it was.
            Logger.warn(TAG, "Firebase - fetching FCM registration token failed: " + task.j());
        }

    }
}
