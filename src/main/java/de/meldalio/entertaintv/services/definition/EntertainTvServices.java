package de.meldalio.entertaintv.services.definition;

/**
 * The main interface for all of the EntertainTV functionality modeled in services.
 */
public interface EntertainTvServices {

    /**
     * Grouping interface for the channel services.
     */
    interface ChannelServices {
        /**
         * @return a {@link ChannelService} instance.
         */
        ChannelService all();

        /**
         * IptvChannelService extends OttChannelService, so this entry also covers every OTT query.
         */
        IptvChannelService iptv();

        /**
         * OTT-only channel services. ChannelService.ott() returns the same type.
         */
        OttChannelService ott();
    }

    /**
     * @return access for authentication and authorization services.
     */
    AuthService auth();

    /**
     * @return access for channel data services.
     */
    ChannelServices channel();

    /**
     * @return access for set-top box services.
     */
    PvrService setTopBox();

    /**
     * @return access for general services.
     */
    GeneralService general();

    /**
     * @return access for the async execution and event management of EPG data.
     */
    EpgService epg();

    /**
     * @return access for PVR services.
     */
    HuaweiPvrService pvr();

    /**
     * @return access for live tv services.
     */
    LiveTvService liveTv();

    /**
     * @return a {@link SearchService} instance.
     */
    SearchService search();

    /**
     * @return a {@link UserSettingsService} instance.
     */
    UserSettingsService settings();

    /**
     * @return a {@link HeartbeatService} instance.
     */
    HeartbeatService heartbeat();

    /**
     * @return a {@link HuaweiDeviceService} instance.
     */
    HuaweiDeviceService device();

    /**
     * @return a {@link DataVersionService}
     */
    DataVersionService dataVersion();
}
