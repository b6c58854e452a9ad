/*
 * Runs queued background work that reports the app going to the background to the ATI analytics
 * component, then stops analytics. schedule enqueues the work, and onHandleWork runs it. When a
 * user is logged in, onHandleWork registers onAtiFinished as the ATI finish listener and sends the
 * event. onAtiFinished clears that listener and stops analytics only if the app is still not in
 * the foreground and no download tracker is active. Without a login, analytics is stopped at once.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.core.DownloadTracker;
import app.core.ServiceLocator;
import de.meldalio.entertaintv.services.definition.AnalyticsService;
import de.meldalio.entertaintv.smartphone.VikiApplication;
import de.meldalio.entertaintv.smartphone.service.model.ati.AppVisibilityStatusHitParameters;
import de.meldalio.entertaintv.services.model.analytics.EventHit;

public class AtiStopJobService extends JobIntentService{

    public static void schedule(Context context){

        Intent jobWorkIntent = new Intent(context, AtiStopJobService.class);
        // JobIntentService expects the same job id for every enqueue of this class, so 1000 must
        // stay fixed.
        JobIntentService.enqueueWork(context,
                            AtiStopJobService.class,
                            1000,
                            jobWorkIntent
                    );
    }


    private static void onAtiFinished(){
        AnalyticsService analyticsService = ServiceLocator.analyticsService;

        // The listener is cleared first so a later ATI completion does not run this stop check
        // again.
        analyticsService.ati().setOnFinishedListener(null);
        // Rechecked at completion because the app can return to the foreground, or a download can
        // start, while the event is sent; either case keeps analytics running.
        if(!VikiApplication.isInForeground() && !DownloadTracker.hasActiveTrackers()){
            analyticsService.stop();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if(ServiceLocator.authManager.isLoggedIn()){
            AnalyticsService analyticsService = ServiceLocator.analyticsService;

            // The listener is registered before handleEvent so a finish reported during handling
            // still reaches onAtiFinished.
            analyticsService.ati().setOnFinishedListener(AtiStopJobService::onAtiFinished);
            analyticsService.ati().handleEvent(EventHit.APP_VISIBILITY_CHANGE,
                    new AppVisibilityStatusHitParameters(AppVisibilityStatusHitParameters.Type.APP_IN_BACKGROUND)
            );
        }else{
            ServiceLocator.analyticsService.stop();
        }
    }

}
