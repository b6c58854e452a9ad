/*
 * Answers permission questions for the current user by turning the user group from the
 * authentication data into a subgroup through the control provider, then looking that subgroup up
 * in the feature restrictions of the control metadata. A feature is denied when its restriction
 * entry lists the user's subgroup, and allowed otherwise, including when no entry exists. Several
 * has- and can- methods simply wrap isFeatureAllowed, while the recording and npvr checks also
 * read the user info. Authentication is requested from the session on each call and nothing is
 * stored here.
 */
package de.meldalio.entertaintv.smartphone.service.implementation;

import de.meldalio.entertaintv.services.definition.AuthSession;
import de.meldalio.entertaintv.services.model.Authentication;
import de.meldalio.entertaintv.smartphone.service.definition.ControlProvider;
import de.meldalio.entertaintv.smartphone.service.definition.RightsManager;
import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;
import de.meldalio.entertaintv.smartphone.service.model.control.FeatureRestriction;

import logging.Logger;

import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link RightsManager} that determines which part of the control data to use to determine the subgroup
 * of the current user based on the user group in their authentication info.
 */
public class RightsManagerServiceImpl implements RightsManager {

    // --- Properties ----------------------------------------------------------------------------------------------------------------------------------
    private AuthSession authSource;
    private ControlProvider controlProvider;

    /**
     * Both collaborators are kept as given and queried on every call.
     */
    public RightsManagerServiceImpl(AuthSession authSource, ControlProvider controlProvider) {
        this.authSource = authSource;
        this.controlProvider = controlProvider;
    }

    @Override
    public boolean canScheduleRecording() {
        Authentication authentication = authSource.getAuthentication();
        // Without user info the npvr flag is unknown, so recording is denied outright.
        if (authentication == null || authentication.getUserInfo() == null) {
            return false;
        }

        boolean hasWatchNpvr = authSource.getAuthentication().getUserInfo().hasNpvr();
        // True only when at least one of STB or network recording is allowed and also STB
        // recording, unbooked recording or npvr is available. Example: only
        // SCHEDULE_MANAGE_WATCH_NPV_RECORDING allowed, REC_UNBOOKED denied and hasNpvr false makes
        // noUnbookedRecordingRight true, so the result is false.
        boolean noRecordingRight = !isFeatureAllowed(UserFeature.SCHEDULE_MANAGE_STB_RECORDING) && !isFeatureAllowed(UserFeature.SCHEDULE_MANAGE_WATCH_NPV_RECORDING);
        boolean noUnbookedRecordingRight = !isFeatureAllowed(UserFeature.SCHEDULE_MANAGE_STB_RECORDING) && !isFeatureAllowed(UserFeature.REC_UNBOOKED) && !hasWatchNpvr;

        return !noRecordingRight && !noUnbookedRecordingRight;
    }

    @Override
    public String getRestrictionsSummary() {
        // Produces one "\nID: true|false" line per restriction entry, listing entries with
        // repeated ids separately, whereas isFeatureAllowed uses only the first.
        String subgroup = getUserSubgroup();
        List<FeatureRestriction> restrictions = controlProvider.getControlMetadata().getFeatureRestrictions();
        StringBuilder builder = new StringBuilder();
        for (FeatureRestriction res : restrictions) {
            builder.append("\n").append(res.getId()).append(": ");

            boolean allowed = true;
            for (String res_gr : res.getRestrictedSubgroups()) {
                if (res_gr.equals(subgroup)) {
                    allowed = false;
                }
            }

            builder.append(allowed);
        }

        return builder.toString();
    }

    @Override
    public boolean canRentVod() {
        return isFeatureAllowed(UserFeature.VOD_RENT_PURCHASE);
    }

    @Override
    public boolean hasLiveOtt() {
        return isFeatureAllowed(UserFeature.LIVE_OTT);
    }

    @Override
    public String getCustomerSubgroup() {
        try {
            // Any exception from the lookup chain, such as when authentication data is absent,
            // becomes null.
            return getUserSubgroup();
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean hasCustomerSubgroup() {
        // Matches by substring on the keys, so a key "groupA1" counts for subgroup "A1"; without
        // metadata the answer is false.
        String subgroup = getUserSubgroup();
        ControlMetadata metadata = controlProvider.getControlMetadata();
        if (metadata != null) {
            for (Map.Entry<String, List<String>> entry : metadata.getCustomerSubgroups().entrySet()) {
                if (entry.getKey().contains(subgroup)) return true;
            }
        }

        return false;
    }

    @Override
    public boolean isFeatureAllowed(UserFeature userFeature) {
        // Before a user group is known, LOGIN is the only allowed feature.
        if (authSource.getAuthentication() == null || authSource.getAuthentication().getHuaweiDTAuthenticate() == null || authSource.getAuthentication().getHuaweiDTAuthenticate().getUserGroup() == null) {
            return userFeature.equals(UserFeature.LOGIN);
        }

        String userGroup = authSource.getAuthentication().getHuaweiDTAuthenticate().getUserGroup();

        String subgroup = getUserSubgroup();
        // A group that the control data cannot map denies every feature, LOGIN included.
        if (subgroup == null) {
            Logger.error(RightsManagerServiceImpl.class.getSimpleName(), "Unknown user type: " + userGroup);
            return false;
        }

        final List<FeatureRestriction> restrictions = controlProvider.getControlMetadata().getFeatureRestrictions();
        // find restriction by metadata
        for (FeatureRestriction res : restrictions) {
            // Restriction ids are compared with the enum constant's name.
            if (!res.getId().equals(userFeature.toString())) continue;
            for (String res_gr : res.getRestrictedSubgroups()) {
                if (res_gr.equals(subgroup)) return false; // return false for restricted user feature(subgroup)
            }
            // Only the first entry with a matching id counts. Example: entry "SAT" restricting
            // ["b2c"] denies SAT for subgroup "b2c" and allows it for "b2b".
            break;
        }

        // Reached when no entry matches the feature or the matching entry does not list the
        // subgroup.
        return true;
    }

    @Override
    public boolean canManageStbRecording() {
        return isFeatureAllowed(UserFeature.SCHEDULE_MANAGE_STB_RECORDING);
    }

    @Override
    public boolean hasNpvr() {
        Authentication authentication = authSource.getAuthentication();

        // Without authentication or user info the answer is false, not an exception.
        if (authentication == null || authentication.getUserInfo() == null) {
            return false;
        }

        return authSource.getAuthentication().getUserInfo().hasNpvr();
    }

    @Override
    public boolean hasRemoteControl() {
        return isFeatureAllowed(UserFeature.REMOTE_CONTROL);
    }

    @Override
    public boolean hasSat() {
        return isFeatureAllowed(UserFeature.SAT);
    }

    @Override
    public boolean hasLiveStb() {
        return isFeatureAllowed(UserFeature.LIVE_STB);
    }

    @Override
    public String getUserSubgroup() {
        // Reads the authentication chain without null checks; isFeatureAllowed checks it first and
        // getCustomerSubgroup catches failures.
        String userGroup = authSource.getAuthentication().getHuaweiDTAuthenticate().getUserGroup();
        return controlProvider.resolveSubgroup(userGroup);
    }

    /**
     * Constant names must equal FeatureRestriction ids in the control metadata; renaming one
     * changes which restriction applies.
     */
    public enum UserFeature {
        LOGIN,
        LIVE_OTT,
        LIVE_STB,
        LIVE_UNBOOKED_CHANNEL,
        LIVE_WATCH_CONNECTION,
        SCHEDULE_MANAGE_STB_RECORDING,
        SCHEDULE_MANAGE_WATCH_NPV_RECORDING,
        REC_UNBOOKED,
        DOWNLOAD_TASK_RECORDING,
        VOD_RENT_PURCHASE,
        VOD_ETV,
        VOD_ETV_UNBOOKED,
        VOD_MEDIATHEK,
        CREATE_DOWNLOAD_TASK_ETV_SERIES,
        CREATE_DOWNLOAD_TASK_MEDIATHEK,
        REMOTE_CONTROL,
        SHIFT_TO_TV_VIA_CHROMECAST,
        REC_BROADCASTER_CH,
        REC_BROADCASTER_PR,
        REC_WATCH_CONNECTION,
        SAT
    }

}
