/*
 * Tracks when an offline download's license expires, in two phases. The constructor picks a
 * first-use deadline with a watch duration, or a fixed end date, from the ownership type.
 * onPlayback then swaps the first-use deadline for the current time plus the watch duration. A
 * zero field means unset, and getRemainingTime reads whichever deadline is active.
 */
package de.meldalio.entertaintv.smartphone.utils.download;

import de.meldalio.entertaintv.services.model.vodas.VodasOwnership;
import de.meldalio.entertaintv.services.model.vodas.VodasOwnershipType;
import de.meldalio.entertaintv.smartphone.utils.AppPreferences;

import time.Clock;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DownloadExpiration implements Serializable {
    /**
     * All three values are milliseconds, either epoch times or durations; 0 means not set.
     */
    private long licenseExpirationDate;

    private long licenseFirstUseExpirationDate;
    private long licenseWatchDuration;

    private boolean isExpiredByServer;

    public DownloadExpiration(VodasOwnership ownership) {
        // With license restrictions enabled, every type except TVOD_PURCHSE and NONE gets a
        // 5-minute first-use window and 5 minutes of watching.
        if (AppPreferences.licenseRestrictionsEnabled && ownership.getType() != VodasOwnershipType.TVOD_PURCHSE
            && ownership.getType() != VodasOwnershipType.NONE) {

            licenseFirstUseExpirationDate = Clock.getInstance().currentTimeMillis() + TimeUnit.MINUTES.toMillis(5);
            licenseWatchDuration = TimeUnit.MINUTES.toMillis(5);
        } else {
            // NONE matches no case, so all times stay 0, the remaining time is 0 and the download
            // never expires by time.
            switch (ownership.getType()) {
                case TVOD_RENTAL:
                    setUpTvodRental(ownership);
                    break;
                case TVOD_PURCHSE:
                    licenseExpirationDate = Clock.getInstance().currentTimeMillis() + TimeUnit.DAYS.toMillis(30);
                    break;
                case SVOD:
                case MIXED:
                    // SVOD and MIXED must be played within 30 days and then allow 48 hours of
                    // watching.
                    licenseFirstUseExpirationDate = Clock.getInstance().currentTimeMillis() + TimeUnit.DAYS.toMillis(30);
                    licenseWatchDuration = TimeUnit.HOURS.toMillis(48);
                    break;
            }
        }
    }

    private void setUpTvodRental(VodasOwnership ownership) {
        Date licenseStartTimeFromDate = ownership.getUsageRight().getFirstUseBeforeDate();

        Date licenseEndTimeDate = ownership.getUsageRight().getLicenseEndTimeDate();

        // A first-use-before date becomes the fixed expiration date. The end date is used only
        // when that date is absent, and with neither the 30-day and 48-hour defaults apply.
        if (licenseStartTimeFromDate != null) {
            licenseExpirationDate = licenseStartTimeFromDate.getTime();

            int licenseDurationInHours = ownership.getUsageRight().getLicenseDurationInHours();

            // A duration of 0 hours falls back to 48 hours.
            if (licenseDurationInHours != 0) {
                licenseWatchDuration = TimeUnit.HOURS.toMillis(licenseDurationInHours);
            } else {
                licenseWatchDuration = TimeUnit.HOURS.toMillis(48);
            }
        } else if (licenseEndTimeDate != null) {
            licenseExpirationDate = licenseEndTimeDate.getTime();
        } else {
            licenseFirstUseExpirationDate = Clock.getInstance().currentTimeMillis() + TimeUnit.DAYS.toMillis(30);
            licenseWatchDuration = TimeUnit.HOURS.toMillis(48);
        }
    }

    public long getRemainingTime() {
        // The first-use deadline takes priority; a negative result means the deadline has passed.
        if (licenseFirstUseExpirationDate != 0) {
            return licenseFirstUseExpirationDate - Clock.getInstance().currentTimeMillis();
        } else if (licenseExpirationDate != 0) {
            return licenseExpirationDate - Clock.getInstance().currentTimeMillis();
        } else {
            return 0;
        }
    }

    public boolean isBeforeFirstPlayback() {
        return licenseFirstUseExpirationDate != 0;
    }

    public boolean isExpired() {
        // The check is strictly below zero, so a remaining time of exactly 0 is not expired.
        return isExpiredByServer || getRemainingTime() < 0;
    }

    public void onPlayback() {
        if (licenseFirstUseExpirationDate != 0) {
            // This acts only on the first playback. Clearing the deadline starts the watch window,
            // so an SVOD download first played now expires 48 hours later.
            licenseFirstUseExpirationDate = 0;

            if (licenseWatchDuration != 0) {
                licenseExpirationDate = Clock.getInstance().currentTimeMillis() + licenseWatchDuration;
            }
        }
    }

    public void setExpiredByServer(boolean expiredByServer) {
        this.isExpiredByServer = expiredByServer;
    }
}
