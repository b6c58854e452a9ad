/*
 * Decides which app features the signed-in user may use by matching the user's subgroup from the
 * channel config against the feature restrictions in the control metadata. Access is allowed by
 * default and a feature is denied only when its restriction entry lists the current subgroup.
 * Without a user group in the authentication, only LOGIN passes. Several checks also require
 * isRestrictedUserGroup to be false; that method denies the A3 and A1 groups while no master
 * set-top box id is stored. Customer groups are first mapped to a subgroup through the metadata's
 * customer subgroup map, then judged by the LOGIN restriction.
 */
package de.meldalio.entertaintv.smartphone.service.implementation;

import android.text.TextUtils;

import app.services.CapabilityChecker;
import app.services.ChannelConfig;

import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.model.Authentication;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;
import de.meldalio.entertaintv.smartphone.service.model.control.FeatureRestriction;
import de.meldalio.entertaintv.smartphone.utils.LocalNetworkConstants.ChannelCode;

import logging.Logger;

import java.util.List;
import java.util.Map;

public class FeatureAccessChecker implements CapabilityChecker
{
    /**
     * Source of the authentication object; whether it carries a user group decides if any feature
     * other than LOGIN can pass.
     */
    private final AuthService       session;
    /**
     * Supplies the current subgroup and the control metadata that holds the restriction lists and
     * the customer subgroup map.
     */
    private final ChannelConfig     userContext;

    public FeatureAccessChecker(AuthService session, ChannelConfig userContext)
    {
        this.session = session;
        this.userContext = userContext;
    }

    @Override
    public boolean isFeatureAllowed(Feature feature)
    {
        // A missing link anywhere in the authentication chain counts as not signed in, so only
        // LOGIN is allowed; for example LIVE_OTT then returns false.
        if (session.getAuthentication() == null
                || session.getAuthentication().getHuaweiDTAuthenticate() == null
                || session.getAuthentication().getHuaweiDTAuthenticate().getUserGroup() == null)
        {
            return feature.equals(Feature.LOGIN);
        }

        String huaweiUserGroup = session.getAuthentication().getHuaweiDTAuthenticate().getUserGroup();
        String currentGroup = userContext.getUserGroup();
        // The authentication has a group but the channel config has none: every feature is denied,
        // LOGIN included.
        if (currentGroup == null)
        {
            Logger.warn(getClass().getSimpleName(), "Unknown user type: " + huaweiUserGroup);
            return false;
        }

        return isAllowedForSubgroup(feature, currentGroup);
    }

    /**
     * The user is signed in with a valid authentication.
     */
    @Override
    public boolean isSessionActive()
    {
        return session.hasValidAuthenticationObject();
    }

    /**
     * Default-allow lookup: finds the restriction whose id equals the enum name (for example
     * "LIVE_STB") and returns false only if that entry lists the subgroup, compared
     * case-sensitively. A feature with no entry is allowed.
     */
    private boolean isAllowedForSubgroup(Feature feature, String currentGroup)
    {
        List<FeatureRestriction> featureRestrictions = userContext.getControlMetadata().getFeatureRestrictions();
        for (FeatureRestriction fr : featureRestrictions)
        {
            if (fr.getId().equals(feature.toString()))
            {
                for (String rg : fr.getRestrictedSubgroups()) // rg = restricted subgroup
                {
                    if (rg.equals(currentGroup))
                    {
                        return false;
                    }
                }
                // Only the first entry with a matching id is consulted; later entries with the
                // same id are ignored.
                break;
            }
        }

        return true;
    }

    @Override
    public boolean isAllowedForCustomerGroup(String custGroup)
    {
        String subgroup = null;
        ControlMetadata controlMetadata = userContext.getControlMetadata();
        if (controlMetadata != null && !TextUtils.isEmpty(custGroup))
        {
            Map<String, List<String>> subgroups = controlMetadata.getCustomerSubgroups();
            // If the customer group appears in several lists, the key of the last one iterated
            // wins, and that order depends on the map implementation.
            for (Map.Entry<String, List<String>> entry : subgroups.entrySet())
            {
                if (entry.getValue().contains(custGroup))
                {
                    subgroup = entry.getKey();
                }
            }
        }

        // A null or empty customer group, missing metadata, or a group found in no list all give
        // false.
        if (TextUtils.isEmpty(subgroup))
        {
            return false;
        }
        // The resolved subgroup is judged by the LOGIN restriction only.
        return isAllowedForSubgroup(Feature.LOGIN, subgroup);
    }

    @Override
    public boolean hasLiveOttAccess()
    {
        return isFeatureAllowed(Feature.LIVE_OTT);
    }

    @Override
    public boolean hasStbRecordingAccess()
    {
        return isFeatureAllowed(Feature.SCHEDULE_MANAGE_STB_RECORDING);
    }

    @Override
    public boolean hasLiveStbAccess()
    {
        return isFeatureAllowed(Feature.LIVE_STB);
    }

    @Override
    public boolean canUseRemoteControl()
    {
        // Remote control also needs the user not to be in a restricted group without a paired
        // master box.
        return isFeatureAllowed(Feature.REMOTE_CONTROL) && !isRestrictedUserGroup();
    }

    @Override
    public boolean canPurchaseVod()
    {
        return isFeatureAllowed(Feature.VOD_TRANSACTION);
    }

    @Override
    public boolean canWatchLiveStb()
    {
        return isFeatureAllowed(Feature.LIVE_STB) && !isRestrictedUserGroup();
    }

    @Override
    public boolean canManageRecordings()
    {
        Authentication authentication = session.getAuthentication();
        if (authentication == null ||
                authentication.getUserInfo() == null)
        {
            // Without user info, recordings are refused before any feature check runs.
            return false;
        }
        boolean hasNpvr = session.getAuthentication().getUserInfo().hasNpvr();
        boolean privateNpvrRestricted = !isFeatureAllowed(Feature.SCHEDULE_MANAGE_STB_RECORDING) && !isFeatureAllowed(Feature.LIVE_OTT);
        // centralNpvrRestricted can be true only when privateNpvrRestricted is, so the result is
        // true exactly when STB recording or live OTT is allowed. For example, with both features
        // denied the result is false whatever hasNpvr returns.
        boolean centralNpvrRestricted = !isFeatureAllowed(Feature.SCHEDULE_MANAGE_STB_RECORDING) && !isFeatureAllowed(Feature.LIVE_OTT) && !hasNpvr;
        return !privateNpvrRestricted && !centralNpvrRestricted;
    }

    @Override
    public boolean canManageStbRecording()
    {
        return isFeatureAllowed(Feature.SCHEDULE_MANAGE_STB_RECORDING) && !isRestrictedUserGroup();
    }

    @Override
    public boolean hasNpvr()
    {
        Authentication authentication = session.getAuthentication();
        return authentication != null &&
                authentication.getUserInfo() != null && session.getAuthentication().getUserInfo().hasNpvr();
    }

    @Override
    public boolean isUserGroupA3()
    {
        // Case-insensitive match against A3; a null group gives false.
        String userGroup = getUserGroup();
        return ChannelCode.A3.toString().equalsIgnoreCase(userGroup);
    }

    @Override
    public String getUserGroup()
    {
        // Any exception from the config is turned into null, which callers handle the same as
        // having no group.
        try {
            return userContext.getUserGroup();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String describeFeatureRestrictions()
    {
        // Builds one line per restriction entry in the form "\nLIVE_OTT: false", so the text
        // starts with a newline. Unlike isAllowedForSubgroup, it reports every entry, duplicates
        // included.
        String currentGroup = userContext.getUserGroup();
        List<FeatureRestriction> featureRestrictions = userContext.getControlMetadata().getFeatureRestrictions();
        StringBuilder sb = new StringBuilder();
        boolean isAllowed;
        for (FeatureRestriction fr : featureRestrictions)
        {
            sb.append("\n");
            sb.append(fr.getId());
            sb.append(": ");
            isAllowed = true;
            for (String rg : fr.getRestrictedSubgroups()) // rg = restricted subgroup
            {
                if (rg.equals(currentGroup))
                {
                    isAllowed = false;
                }
            }
            sb.append(isAllowed);
        }
        return sb.toString();
    }

    /**
     * Neither live TV in the app nor on a set-top box is allowed for the user's group.
     */
    @Override
    public boolean isProductMissing()
    {
        // Also true when no user group is known, because both checks then return false.
        return !hasLiveOttAccess() && !hasLiveStbAccess();
    }

    public boolean isRestrictedUserGroup()
    {
        // True for the A3 or A1 group, matched case-insensitively, only while no master set-top
        // box id is stored; pairing a master box lifts the restriction.
        return ServiceTools.equalsAnyIgnoreCase(getUserGroup(),
                ChannelCode.A3.toString(),
                ChannelCode.A1.toString()) && TextUtils.isEmpty(AppSettings.getMasterStbDeviceId());
    }

    /**
     * Constant names must match restriction ids exactly, because the ids are compared with
     * toString.
     */
    public enum Feature
    {
        LOGIN,
        LIVE_OTT,
        LIVE_STB,
        SCHEDULE_MANAGE_STB_RECORDING,
        DOWNLOAD_TASK_RECORDING,
        VOD_TRANSACTION,
        REMOTE_CONTROL
    }
}
