package app.services;

import de.meldalio.entertaintv.smartphone.service.implementation.FeatureAccessChecker.Feature;

/**
 * Which features the signed-in user's group may use, from the control metadata's feature
 * restrictions. ServiceLocator.sessionManager holds it; FeatureAccessChecker implements it.
 */
public interface CapabilityChecker {

    boolean isFeatureAllowed(Feature feature);

    boolean isSessionActive();

    boolean isAllowedForCustomerGroup(String custGroup);

    boolean hasLiveOttAccess();

    boolean hasStbRecordingAccess();

    boolean hasLiveStbAccess();

    boolean canUseRemoteControl();

    boolean canPurchaseVod();

    boolean canWatchLiveStb();

    boolean canManageRecordings();

    boolean canManageStbRecording();

    boolean hasNpvr();

    boolean isUserGroupA3();

    String getUserGroup();

    String describeFeatureRestrictions();
    boolean isProductMissing();
}
