package app.downloads;

import de.meldalio.entertaintv.services.model.vodas.VodasOwnership;
import de.meldalio.entertaintv.services.model.vodas.VodasOwnershipType;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import time.Clock;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Handles validation rules for an active download. Aware how long downloads of different product types are valid after purchase etc.
 */
public class DownloadExpiry implements Serializable {
    private static final long serialVersionUID = -79256643671597905L;
    private long expiresAt;
    private long durationMillis;
    private long firstUseDeadline;
    private boolean started;

    /**
     * Zero in expiresAt or firstUseDeadline means unset. getRemainingMillis prefers expiresAt.
     */
    public DownloadExpiry(VodasOwnership ownership) {
        // Short expiry gives every type except TVOD_PURCHSE and NONE a 5-minute window plus a
        // 5-minute countdown. It skips the per-type rules.
        if (Settings.shortRentalExpiration && ownership.getType() != VodasOwnershipType.TVOD_PURCHSE && ownership.getType() != VodasOwnershipType.NONE) {
            expiresAt = Clock.getInstance().now() + TimeUnit.MINUTES.toMillis(5);
            durationMillis = TimeUnit.MINUTES.toMillis(5);
            return;
        }
        switch (ownership.getType()) {
            case TVOD_RENTAL:
                initRental(ownership);
                break;
            case TVOD_PURCHSE:
                // Max 30 days
                firstUseDeadline = Clock.getInstance().now() + TimeUnit.DAYS.toMillis(30);
                break;
            case SVOD:
            case MIXED:
                // Max 30 days
                expiresAt = Clock.getInstance().now() + TimeUnit.DAYS.toMillis(30);
                // Then 48 hours from first use
                durationMillis = TimeUnit.HOURS.toMillis(48);
                break;
            case NONE:
            default:
                break;
        }
    }

    private void initRental(VodasOwnership ownership) {
        // Order of precedence is the first-use date, then the licence end, then the 30-day window
        // followed by 48 hours.
        Date firstUseBefore = ownership.getUsageRight().getFirstUseBeforeDate();
        Date licenseExpires = ownership.getUsageRight().getLicenseEndTimeDate();

        if (firstUseBefore != null) {
            // If you haven't used the rental yet, it runs for the rental period from the moment you first play it
            firstUseDeadline = firstUseBefore.getTime();
            int licenseDurationInHours = ownership.getUsageRight().getLicenseDurationInHours();
            // A licence duration of zero falls back to 48 hours, which is 172,800,000 ms.
            if (licenseDurationInHours != 0) {
                durationMillis = TimeUnit.HOURS.toMillis(licenseDurationInHours);
            } else {
                durationMillis = TimeUnit.HOURS.toMillis(48);
            }
        } else if (licenseExpires != null) {
            firstUseDeadline = licenseExpires.getTime();
        } else {
            // Max 30 days
            expiresAt = Clock.getInstance().now() + TimeUnit.DAYS.toMillis(30);
            // Then 48 hours from first use
            durationMillis = TimeUnit.HOURS.toMillis(48);
        }
    }

    /**
     * Goes negative once the deadline has passed and is 0 when neither field is set. For example,
     * 30 days ahead is 2,592,000,000 ms.
     */
    public long getRemainingMillis() {
        if (expiresAt != 0) {
            return expiresAt - Clock.getInstance().now();
        } else if (firstUseDeadline != 0) {
            return firstUseDeadline - Clock.getInstance().now();
        } else {
            return 0;
        }
    }

    public boolean isLicenseExpired() {
        return firstUseDeadline == 0;
    }

    public boolean isExpired() {
        // If there is some negative remaining time it is considered as expired.
        return started || getRemainingMillis() < 0;
    }

    public void startCountdown() {
        // Takes effect only while expiresAt is set. An SVOD title started now gets
        // firstUseDeadline = now + 172,800,000 ms. A rental that already has firstUseDeadline is
        // left unchanged.
        if (expiresAt != 0) {
            // on first use, remove 30 day expiration, and set countdown
            expiresAt = 0;
            if (durationMillis != 0) {
                firstUseDeadline = Clock.getInstance().now() + durationMillis;
            }
        }
    }

    public void setStarted(boolean started) {
        this.started = started;
    }
}
