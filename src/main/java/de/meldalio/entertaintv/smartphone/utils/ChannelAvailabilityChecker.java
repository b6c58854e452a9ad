/*
 * Decides whether a live channel can be played or which booking step is needed. One of the load
 * methods fills the OTT and IPTV channel versions from the service caches. evaluateBooking then
 * derives the availability and subscription flags from those channels and the session, and picks a
 * booking state. The getters only return what the last evaluateBooking stored, so the calls must
 * follow that order; every method returns this for chaining.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.text.TextUtils;

import app.core.ServiceLocator;

import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.definition.OttChannelService;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;

import java.util.List;

/**
 * Helper that runs all the business checks and prepares data.
 */
public class ChannelAvailabilityChecker {
    private boolean ottAvailable, ottSubscribed, onDevice, deviceSupported,
        iptvAvailable, iptvSubscribed, stbAvailable, bookable, geoBlocked, rightGranted;
    private LocalNetworkConstants.BookingState bookingState;
    private HuaweiChannel ottChannel, iptvChannel;

    /**
     * Scans the cached list linearly and compares external codes case-insensitively, so the first
     * match wins; an empty id, an empty cache or no match gives null.
     */
    private static HuaweiChannel findChannelByExternalCode(OttChannelService service, String channelId) {
        if (!TextUtils.isEmpty(channelId)) {
            List<HuaweiChannel> channels = service.getCachedChannelList();

            if (!AppUtils.isEmptyCollection(channels)) {
                for (HuaweiChannel huaweiChannel : channels) {
                    if (channelId.equalsIgnoreCase(huaweiChannel.getExternalCode())) {
                        return huaweiChannel;
                    }
                }
            }
        }

        return null;
    }

    public boolean isBookable() {
        return this.bookable;
    }

    /**
     * Loads OTT and STB version of channels by ID from cache.
     */
    public ChannelAvailabilityChecker loadOttAndIptvChannels(String channelId) {
        // Both fields are overwritten on each call, with null where a cache has no channel for
        // this id.
        EntertainTvServices services = ServiceLocator.huaweiService;
        ottChannel = services.channel().ott().getCachedChannelById(channelId);
        iptvChannel = services.channel().iptv().getCachedChannelById(channelId);
        return this;
    }

    /**
     * Loads the cached OTT / IPTV versions of channels by external code.
     */
    public ChannelAvailabilityChecker loadCachedChannels(final String channelId) {
        // Unlike loadOttAndIptvChannels, the id is matched against each channel's external code,
        // not its id.
        EntertainTvServices services = ServiceLocator.huaweiService;
        ottChannel = findChannelByExternalCode(services.channel().ott(), channelId);
        iptvChannel = findChannelByExternalCode(services.channel().iptv(), channelId);
        return this;
    }

    public LocalNetworkConstants.BookingState getBookingState() {
        return this.bookingState;
    }

    public HuaweiChannel getOttChannel() {
        return this.ottChannel;
    }

    public boolean isGeoBlocked() {
        return this.geoBlocked;
    }

    public boolean isStbAvailable() {
        return this.stbAvailable;
    }

    public boolean isOnDevice() {
        return this.onDevice;
    }

    public boolean isRightGranted() {
        return rightGranted;
    }

    public boolean isDeviceSupported() {
        return this.deviceSupported;
    }

    /**
     * Evaluates channel booking.
     */
    public ChannelAvailabilityChecker evaluateBooking() {
        // Every flag is recomputed here; a channel that was not found counts as not available but
        // is still passed, as null, to the ChannelHelper and OTT service checks.
        ottAvailable = ottChannel != null;
        ottSubscribed = ServiceLocator.sessionManager.hasLiveOttAccess();

        onDevice = ChannelHelper.isOttChannelBooked(ottChannel);
        deviceSupported = ChannelHelper.isValidForDevice(ottChannel);

        iptvAvailable = iptvChannel != null;
        iptvSubscribed = ServiceLocator.sessionManager.hasLiveStbAccess();
        stbAvailable = ChannelHelper.isIptvChannelBooked(iptvChannel);

        geoBlocked = ServiceLocator.huaweiService.channel().ott().isChannelGeoBlocked(ottChannel);
        rightGranted = ServiceLocator.huaweiService.channel().ott().isRightGranted(ottChannel);

        // Branches are tried in order and the first match wins. Example: OTT subscribed, OTT
        // channel found, not booked on device, device supported: the not-valid branch needs
        // !deviceSupported and the playable branch needs onDevice, the STB-only branch needs
        // !ottAvailable, so this ends in BOOKING_OTT_CHANNEL.
        if (ServiceLocator.sessionManager.isProductMissing()) {

            bookable = false;
            bookingState = LocalNetworkConstants.BookingState.BOOKING_PRODUCT;

        } else if (ottSubscribed && ottAvailable && !onDevice && !deviceSupported) {
            // - channel is not valid for this device
            bookable = false;
            // Branches that set bookable to false or true overwrite it; the ONLY_STB_PLAYBACK,
            // OTT, STB and second product branches leave it unchanged, which is false on a new
            // checker.
            bookingState = LocalNetworkConstants.BookingState.BOOKING_NOT_VALID_ON_DEVICE;

        } else if (ottSubscribed && ottAvailable && onDevice && !geoBlocked && rightGranted
            && deviceSupported) {
            // - OTT channel is booked, valid for the device, not geo-blocked and the right is granted
            //   --> nothing needed
            bookable = true;
            // A null booking state together with bookable true means the channel can be played
            // without any booking.
            bookingState = null;

        } else if (iptvAvailable && !ottAvailable && iptvSubscribed && stbAvailable) {
            // - only the IPTV version is available and booked --> STB playback only
            bookingState = LocalNetworkConstants.BookingState.ONLY_STB_PLAYBACK;

        } else if (ottSubscribed && ottAvailable && !onDevice) {
            // - OTT channel needs booking
            bookingState = LocalNetworkConstants.BookingState.BOOKING_OTT_CHANNEL;

        } else if (iptvSubscribed && iptvAvailable && !ottAvailable) {
            // - IPTV channel without an OTT version
            bookingState = LocalNetworkConstants.BookingState.BOOKING_STB_CHANNEL;

        } else if ((!ottSubscribed && iptvSubscribed && ottAvailable && stbAvailable)
            || (!ottSubscribed && !iptvSubscribed && ottAvailable)
            || (!ottSubscribed && iptvSubscribed && ottAvailable && !onDevice)
            || (ottSubscribed && ottAvailable && ServiceLocator.sessionManager.isProductMissing())) {

            // Reached when OTT live access is missing but an OTT version exists, in the listed
            // combinations with IPTV access and STB booking.
            bookingState = LocalNetworkConstants.BookingState.BOOKING_PRODUCT;

        } else {
            // No rule applies, so neither playback nor a booking flow is offered.
            bookable = false;
            bookingState = null;
        }

        return this;
    }
}
