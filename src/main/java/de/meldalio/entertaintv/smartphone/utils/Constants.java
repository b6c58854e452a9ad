package de.meldalio.entertaintv.smartphone.utils;

/**
 * Holds the app's constant enums. Being final, it cannot be extended.
 */
public final class Constants {

    /**
     * Available asset types.
     */
    public enum AssetType {
        /**
         * Constant names are lower-case, so name() and valueOf() use these exact spellings.
         */
        tvBroadcast,
        vod,
        person,
        group
    }

    /**
     * Available asset types for VOD.
     */
    public enum AssetVodType {
        /**
         * Lower-case names; valueOf() matches them case-sensitively.
         */
        movie,
        series,
        season,
        episode;
    }

    /**
     * Values carry no data; ordinal() follows this declaration order.
     */
    public enum BookingType {
        BOOKING_PRODUCT, BOOKING_OTT_CHANNEL, BOOKING_STB_CHANNEL, ONLY_STB_PLAYBACK
    }

    /**
     * Available user groups.
     */
    public enum UserGroup {
        /**
         * Names are kept as given; valueOf() needs the exact case.
         */
        A1, B, C1, C2, D1, D2, F
    }
}
