/*
 * Maps each button-click hit category to the one-letter code that getHitName returns for
 * reporting.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

public enum ButtonClickHitType {
    ACTION("A"),
    NAVIGATION("N"),
    EXIT("S"),
    DOWNLOAD("T");

    private final String hitName;

    ButtonClickHitType(final String hitName) {
        this.hitName = hitName;
    }

    public String getHitName() {
        return hitName;
    }
}
