/*
 * initApp runs on a CallbackTask: it loads the metadata, publishes it to the volatile field that
 * every lookup reads, passes on its error texts and maintenance data, marks the config active and
 * reports the login state. Group lookups map a user group to the key of the customer-subgroup
 * entry whose list contains it. isEnabledFor then compares that key with the VOD-only codes'
 * names. The other async methods wrap auth, VODAS, device and SQM calls in CallbackTasks that
 * report to the given callbacks.
 */
package de.meldalio.entertaintv.smartphone.service.implementation;

import android.content.Context;
import android.text.TextUtils;

import app.core.ServiceLocator;
import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;
import app.player.PlaybackHelper;

import app.core3.Callback;
import app.services.ChannelConfig;
import app.services.ContentProvider;
import app.services.SqmInfoHolder;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.model.Authentication;
import de.meldalio.entertaintv.services.model.huawei.HuaweiInit;
import de.meldalio.entertaintv.services.model.vodas.VodasBootstrap;
import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;
import de.meldalio.entertaintv.sqm.SqmServiceException;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.CallbackTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the control metadata that initApp loads (the bundled copy when the configuration service
 * fails), hands its SQM error texts to the error holder and its maintenance schedule to the
 * maintenance checker, and resolves user groups to its subgroups.
 */
public class ChannelConfigImpl implements ChannelConfig, ChannelConfig.Async {

    private final ControlMetadataLoader loader;
    private final AuthService auth;
    private final VodasService vodas;
    private final ContentProvider maintenance;
    private final SqmInfoHolder errors;

    /**
     * Written from background tasks and read from any thread. Readers copy it into a local first,
     * so each call works on one snapshot.
     */
    private volatile ControlMetadata controlMetadata;

    /**
     * isInitialized needs both this flag and loaded metadata, so setActive(false) turns it off
     * without dropping the metadata.
     */
    private volatile boolean active;

    public ChannelConfigImpl(ControlMetadataLoader loader, AuthService auth, VodasService vodas, ContentProvider maintenance, SqmInfoHolder errors) {
        this.loader = loader;
        this.auth = auth;
        this.vodas = vodas;
        this.maintenance = maintenance;
        this.errors = errors;
    }

    @Override
    public ControlMetadata getControlMetadata() {
        return controlMetadata;
    }

    @Override
    public String getUserGroup() {
        Authentication authentication = auth.getAuthentication();
        // Null when nobody is signed in or the authentication has no Huawei data.
        if (authentication == null || authentication.getHuaweiDTAuthenticate() == null) {
            return null;
        }
        return resolveSubgroup(authentication.getHuaweiDTAuthenticate().getUserGroup());
    }

    @Override
    public boolean isEnabledFor(String userGroup, boolean defaultValue) {
        // The default applies only before any metadata is loaded. After that, an unknown group
        // gives false.
        ControlMetadata metadata = controlMetadata;
        if (metadata == null) {
            return defaultValue;
        }
        String subgroup = resolveSubgroup(userGroup);
        // Example: with customer subgroups {"PREMIUM": ["g1", "g2"]}, "g2" resolves to "PREMIUM".
        // The result is true only if a VOD-only code's name() equals "PREMIUM".
        return subgroup != null && metadata.getVodOnlySubgroups() != null
                && metadata.getVodOnlySubgroups().stream().anyMatch(code -> code.name().equals(subgroup));
    }

    /**
     * The subgroup whose customer groups hold userGroup; null when none does.
     */
    private String resolveSubgroup(String userGroup) {
        ControlMetadata metadata = controlMetadata;
        if (metadata == null || metadata.getCustomerSubgroups() == null || TextUtils.isEmpty(userGroup)) {
            return null;
        }
        // When a group appears in several lists, the first matching entry in the map's iteration
        // order wins.
        for (Map.Entry<String, List<String>> entry : metadata.getCustomerSubgroups().entrySet()) {
            if (entry.getValue() != null && entry.getValue().contains(userGroup)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public Cancellable initApp(final Context context, boolean justLoggedIn, Callback<Boolean> onSuccess, Callback<ServiceException> onFailure) {
        return new CallbackTask<Boolean, ServiceException>(onSuccess, onFailure) {
            @Override
            public Boolean call(Void... args) throws ServiceException {
                ControlMetadata metadata = null;
                // Every exception from the remote load, runtime ones included, is treated as "no
                // metadata", so the fallback is still tried.
                try {
                    metadata = loader.loadMetadata(context);
                } catch (Exception e) {
                    metadata = null;
                }
                if (metadata == null) {
                    metadata = loader.loadFallbackMetadata(context);
                }
                if (metadata == null) {
                    // Reached only when both the remote and the fallback load give nothing.
                    throw new ServiceException("No control metadata");
                }
                // Published before the later steps, so the metadata stays set even if the auth
                // calls below throw.
                controlMetadata = metadata;
                // Metadata without error texts replaces any earlier texts with an empty map.
                errors.setErrors(metadata.getSqmErrors() != null ? metadata.getSqmErrors() : new HashMap<>());
                // the maintenance checker takes the schedule that the metadata brings
                if (metadata.getMaintenanceMode() != null) {
                    maintenance.setMaintenanceMode(metadata.getMaintenanceMode());
                }
                // Set only after the metadata is stored; an exception before this line leaves the
                // flag unchanged.
                active = true;
                // the boot flow gives the sign-in endpoints that the welcome screen's login opens
                auth.bootFlow(false);
                // The task's result is the login state, not whether the metadata loaded.
                return auth.isLoggedIn();
            }
        }.executeAndReturn();
    }

    @Override
    public VodasBootstrap getBootstrap() {
        return vodas.getBootstrap();
    }

    @Override
    public boolean isInitialized() {
        return active && controlMetadata != null;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public Async async() {
        return this;
    }

    @Override
    public Cancellable loadBootstrap(final boolean vodOnly, Callback<Void> onSuccess, Callback<ServiceException> onFailure) {
        return new CallbackTask<Void, ServiceException>(onSuccess, onFailure) {
            @Override
            public Void call(Void... args) throws ServiceException {
                // bootFlow gets the inverse of vodOnly. Its result goes with the player's user
                // agent into the VODAS bootstrap.
                HuaweiInit init = auth.bootFlow(!vodOnly);
                vodas.initializeBootstrap(init, PlaybackHelper.getUserAgent());
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable freeDeviceSlot(Callback<Void> onSuccess, Callback<ServiceException> onFailure) {
        return new CallbackTask<Void, ServiceException>(onSuccess, onFailure) {
            @Override
            public Void call(Void... args) throws ServiceException {
                ServiceLocator.dcpService.deviceManagementService().replaceDevice(true, false);
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable initSqm(Callback<Void> onSuccess, Callback<SqmServiceException> onFailure) {
        // The SQM address comes from the "sqmurl" entry of the init's customize config. A null
        // init, a null config or an empty entry skips SQM.
        HuaweiInit init = auth.getInit();
        String sqmUrl = init != null && init.getCustomizeConfig() != null ? init.getCustomizeConfig().get("sqmurl") : null;
        if (TextUtils.isEmpty(sqmUrl)) {
            // A task that does nothing, so the success callback still completes the flow.
            return new CallbackTask<Void, SqmServiceException>(onSuccess, onFailure) {
                @Override
                public Void call(Void... args) {
                    return null;
                }
            }.executeAndReturn();
        }
        String deviceId = DeviceIdProvider.getDeviceId(SessionApplication.getAppContext());
        // The device id fills three of the identifier arguments; one is an empty string.
        return ServiceLocator.storage.async().startSending(sqmUrl, deviceId, deviceId, "", deviceId, onSuccess, onFailure);
    }

    @Override
    public Cancellable prefetchData(Callback<Void> onSuccess, Callback<ServiceException> onFailure) {
        return new CallbackTask<Void, ServiceException>(onSuccess, onFailure) {
            @Override
            public Void call(Void... args) throws ServiceException {
                // Unlike initApp, there is no fallback here, and exceptions propagate to the task.
                ControlMetadata metadata = loader.loadMetadata(SessionApplication.getAppContext());
                if (metadata == null) {
                    throw new ServiceException("No control metadata");
                }
                // Only the metadata is replaced; error texts and maintenance mode keep their
                // earlier values.
                controlMetadata = metadata;
                return null;
            }
        }.executeAndReturn();
    }
}
