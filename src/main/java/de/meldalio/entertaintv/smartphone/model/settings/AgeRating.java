/*
 * Parental-control age levels, each tied to an int age, with lookup from a number, ordering by
 * that number and a step to the next stricter level.
 */
package de.meldalio.entertaintv.smartphone.model.settings;

public enum AgeRating {
    AGE_0(0),
    AGE_6(6),
    AGE_12(12),
    AGE_16(16),
    AGE_18(18);

    private int rating;
    /**
     * values() returns a fresh array on each call, so one copy is cached for the lookups in
     * fromRating.
     */
    private static final AgeRating[] copyOfValues = values();

    AgeRating(int age) {
        rating = age;
    }

    /**
     * Linear search on the exact age; a number with no level, e.g. 14 or -1, falls back to AGE_0.
     */
    public static AgeRating fromRating(int rating) {
        for (AgeRating ageRating : copyOfValues) {
            if (ageRating.rating == rating) {
                return ageRating;
            }
        }

        return AGE_0;
    }

    /**
     * Compares the stored ages, not the declaration order; the three isX helpers below all rest on
     * this sign.
     */
    public int compare(AgeRating rating) {
        return Integer.compare(this.rating, rating.rating);
    }

    public AgeRating getNextRating() {
        // Steps up one level; AGE_18 has no successor and yields null, so callers must handle that
        // end.
        switch (this) {
            case AGE_0:
                return AGE_6;
            case AGE_6:
                return AGE_12;
            case AGE_12:
                return AGE_16;
            case AGE_16:
                return AGE_18;
            default:
                return null;
        }
    }

    public int getRating() {
        return rating;
    }

    public boolean isEqualTo(AgeRating rating) {
        return compare(rating) == 0;
    }

    public boolean isGreaterThan(AgeRating rating) {
        return compare(rating) > 0;
    }

    public boolean isLessThan(AgeRating rating) {
        return compare(rating) < 0;
    }
}
