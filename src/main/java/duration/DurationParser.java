package duration;

/**
 * Reads the DURATION of an in-band event message: six digits hhmmss, as DVB event information
 * gives it ("013000" is 1 h 30 min, 5,400,000 ms).
 */
public final class DurationParser {

    private DurationParser() {
    }

    /**
     * Returns 0 for a missing value or one that is not six digits.
     */
    public static long parse(String value) {
        if (value == null || !value.trim().matches("\\d{6}")) {
            return 0;
        }
        String hhmmss = value.trim();
        long hours = Long.parseLong(hhmmss.substring(0, 2));
        long minutes = Long.parseLong(hhmmss.substring(2, 4));
        long seconds = Long.parseLong(hhmmss.substring(4, 6));
        return ((hours * 60 + minutes) * 60 + seconds) * 1000;
    }
}
