/*
 * Classifies numeric content ids by range: series from 7000000 to 7999999, movies from 4000000 to
 * 4999999; unparsable ids default to 0, matching neither.
 */
package de.meldalio.entertaintv.smartphone.utils;

import app.core3.SafeParser;

public class ContentIdChecks {
    public static boolean isSeriesId(String id) {
        long l = SafeParser.parseLongOrDefault(id, 0L);
        return l >= 7000000L && l < 8000000L;
    }

    public static boolean isMovieId(String id) {
        long l = SafeParser.parseLongOrDefault(id, 0L);
        return l >= 4000000L && l < 5000000L;
    }
}
