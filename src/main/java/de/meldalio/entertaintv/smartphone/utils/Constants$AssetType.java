package de.meldalio.entertaintv.smartphone.utils;

/**
 * Available asset types.
 */
public enum Constants$AssetType {
    /**
     * Constant names are lower-case, so name() and valueOf() use these exact spellings.
     */
    tvBroadcast,
    vod,
    person,
    group
}
