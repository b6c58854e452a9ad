/*
 * Process-wide parental-control state. It blocks assets by comparing their age rating with the
 * rating from the age rating source, except while comfort mode is active. Comfort mode is
 * persisted as an end timestamp in AppSettings. setComfortMode writes now plus the configured
 * duration when switching on and 0 when switching off, and isComfortModeActive checks the clock
 * against that timestamp.
 */
package de.meldalio.entertaintv.smartphone.utils;

import logging.Logger;

import app.core.ServiceLocator;

import time.Clock;

import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.smartphone.model.settings.AgeRatingDataSource;
import de.meldalio.entertaintv.smartphone.model.settings.LocalAgeRatingDataSource;

import java.util.concurrent.TimeUnit;

public class ParentalControl {
    private static final String TAG = "y1";

    private static ParentalControl instance;

    private AgeRatingDataSource ageRatingSource = new LocalAgeRatingDataSource();
    /**
     * In-memory only and false in each new process, so the first enable after a restart always
     * writes a fresh timestamp.
     */
    private boolean comfortEnabled;


    private ParentalControl() {
    }

    public static ParentalControl getInstance() {
        if (instance == null) {
            instance = new ParentalControl();
        }
        return instance;
    }


    public AgeRatingDataSource getAgeRatingSource() {
        return ageRatingSource;
    }

    public boolean isComfortModeActive() {
        long now = Clock.getInstance().currentTimeMillis();
        long timestamp = AppSettings.getParentalControlComfortEndTimestamp();

        // A timestamp of 0 means off. Comfort mode stays active up to and including the end
        // timestamp.
        boolean isActive = timestamp != 0 && now <= timestamp;
        Logger.debug(TAG, "Checking comfort feature: %d (now) vs %d (timestamp). Enabled: %b", now, timestamp, isActive);
        return isActive;
    }

    public boolean isAssetBlocked(int assetRating) {
        Logger.debug(TAG, "Pin check: %d (asset) vs %d (set). Unrated blocked: %b", assetRating, ageRatingSource.getAgeRating().getRating(), ageRatingSource.shouldBlockUnrated());
        // Comfort mode unblocks everything. Example with a set rating of 12: asset 16 is blocked,
        // asset 12 is allowed, and an asset rated 0 or negative follows the unrated setting.
        return !isComfortModeActive()
                && (assetRating <= 0 ? ageRatingSource.shouldBlockUnrated() : assetRating > ageRatingSource.getAgeRating().getRating());
    }

    public void setComfortMode(boolean enabled) {
        // Enabling while already enabled keeps the existing end timestamp rather than extending
        // it.
        boolean activated = enabled && !this.comfortEnabled;
        this.comfortEnabled = enabled;

        if (activated) {
            // The configured duration is in seconds. Example: 3600 gives an end time 3,600,000 ms
            // after now.
            long timestamp = Clock.getInstance().currentTimeMillis() + TimeUnit.SECONDS.toMillis(ServiceLocator.serviceRegistry.getControlMetadata().getComfortModeDuration());
            Logger.debug(TAG, "Saved comfort timestamp: " + timestamp);
            AppSettings.setParentalControlComfortEndTimestamp(timestamp);
        } else if (!enabled) {
            Logger.debug(TAG, "Saved comfort timestamp: 0 - not enabled");
            AppSettings.setParentalControlComfortEndTimestamp(0L);
        }
    }

}
