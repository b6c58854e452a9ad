package de.meldalio.entertaintv.smartphone.utils;

/**
 * Values carry no data; ordinal() follows this declaration order.
 */
public enum Constants$BookingType {
    BOOKING_PRODUCT, BOOKING_OTT_CHANNEL, BOOKING_STB_CHANNEL, ONLY_STB_PLAYBACK
}
