package de.meldalio.entertaintv.smartphone.utils;

/**
 * Available asset types for VOD.
 */
public enum Constants$AssetVodType {
    /**
     * Lower-case names; valueOf() matches them case-sensitively.
     */
    movie,
    series,
    season,
    episode;
}
