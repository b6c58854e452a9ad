/*
 * Shared constants: private IPv4 address prefixes, user-group channel codes (D1 and D2 count as
 * OTT in the EPG filter), and booking states.
 */
package de.meldalio.entertaintv.smartphone.utils;

public class LocalNetworkConstants {
  /**
   * Matched as string prefixes, so each covers a single 0-subnet range, such as addresses starting
   * 192.168.0.
   */
  public static final String[] LOCAL_NETWORK_PREFIXES = {"10.0.0.", "172.16.0.", "192.168.0."};

  public enum ChannelCode {
    A1, A3, B, C1, C2, D1, D2, F
  }

  public enum BookingState {
    BOOKING_PRODUCT,
    BOOKING_OTT_CHANNEL,
    BOOKING_STB_CHANNEL,
    BOOKING_NOT_VALID_ON_DEVICE,
    ONLY_STB_PLAYBACK
  }
}
