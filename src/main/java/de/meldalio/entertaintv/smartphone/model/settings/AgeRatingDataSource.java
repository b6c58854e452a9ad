/*
 * Contract for storing and reading the parental-control age level and the flag for blocking
 * unrated content.
 */
package de.meldalio.entertaintv.smartphone.model.settings;

public interface AgeRatingDataSource {

    void saveAgeRating(AgeRating age);
    AgeRating getAgeRating();
    boolean shouldBlockUnrated();
    void saveBlockUnrated(boolean block);

}
