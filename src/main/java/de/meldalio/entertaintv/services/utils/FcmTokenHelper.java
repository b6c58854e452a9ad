/*
 * Builds a Firebase task listener for the messaging token fetch. On success it stores the token
 * with AppSettings.setPushNotificationsToken and then passes it to the optional callback. A failed
 * task is only logged, and the callback is not called.
 */
package de.meldalio.entertaintv.services.utils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.core3.Callback;

import logging.Logger;

public class FcmTokenHelper {

    private static final String TAG = "b";

    public static OnCompleteListener<String> getFcmToken(Callback<String> completeListener){

        return (result) -> {
            onTokenComplete(completeListener, result);
        };

    }

    private static void onTokenComplete(Callback<String> completeListener, Task<String> task) {
        if (task.isSuccessful()) {

            final String token = task.getResult();
            Logger.info(TAG, "Firebase - messaging token received");
            AppSettings.setPushNotificationsToken(token);

            if (completeListener != null) {
                completeListener.accept(token);
            }

        } else {
            Logger.warn(TAG, "Firebase - fetching FCM registration token failed: " + task.getException());
        }

    }
}
