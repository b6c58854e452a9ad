/*
 * Extends Tracker with ATI setup. init takes a configuration that getConfiguration later returns.
 * Callers can register finish and failure listeners and pass a resolution override, the offline
 * state and authentication data.
 */
package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.model.analytics.ati.AtiConfiguration;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiHitStorage;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDTAuthenticate;

import rest.HttpResponse;

/**
 * AtiTracker interface definition.
 */
public interface AtiTracker extends Tracker {

    void init(AtiConfiguration config);

    void setOnFinishedListener(AtiFinishedListener listener);

    AtiConfiguration getConfiguration();

    interface AtiFinishedListener {
        void onFinished();
    }

    interface AtiFailureListener {
        /**
         * Gets the stored hit item, the HTTP response and the throwable for one failed hit, while
         * onFailed carries no details.
         */
        void onHitFailed(AtiHitStorage.Item item, HttpResponse response, Throwable t);

        void onFailed();
    }

    void setOnFailedListener(AtiFailureListener listener);

    void setResolutionOverride(String resolutionOverride);

    void setNetworkConnectionIsOffline(boolean networkConnectionIsOffline);

    void setAuthenticationData(HuaweiDTAuthenticate a1AuthData);

}
