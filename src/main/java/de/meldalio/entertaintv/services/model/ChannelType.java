package de.meldalio.entertaintv.services.model;

/**
 * Channel Type: OTT or IPTV.
 */
public enum ChannelType {

    /**
     * Declaration order fixes ordinal(): OTT is 0, IPTV is 1.
     */
    OTT, IPTV

}
