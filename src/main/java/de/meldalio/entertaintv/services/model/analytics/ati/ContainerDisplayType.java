/*
 * Pairs each container display style with the title text sent in analytics, and UNKNOWN carries an
 * empty title.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

public enum ContainerDisplayType {
    TILE("Standard-Tile"),
    TEASER("Standard-Teaser"),
    STAGE_TEASER("Standard-Stage-Teaser"),
    PROMO_TEASER("Promo-Teaser"),
    UNKNOWN("");

    private final String title;

    ContainerDisplayType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
