/*
 * Implements the age-rating store by passing each call to AppSettings, turning AgeRating into its
 * int age on save and back on read.
 */
package de.meldalio.entertaintv.smartphone.model.settings;

import de.meldalio.entertaintv.services.utils.AppSettings;

public class LocalAgeRatingDataSource implements AgeRatingDataSource {

    @Override
    public AgeRating getAgeRating() {
        // A stored number matching no level reads back as AGE_0 through fromRating's fallback.
        return AgeRating.fromRating(AppSettings.getParentalControlAgeRating());
    }

    @Override
    public void saveAgeRating(AgeRating age) {
        AppSettings.setParentalControlAgeRating(age.getRating());
    }

    @Override
    public void saveBlockUnrated(boolean block) {
        AppSettings.setParentalControlBlockUnrated(block);
    }

    @Override
    public boolean shouldBlockUnrated() {
        return AppSettings.isParentalControlBlockUnrated();
    }
}
