/*
 * Lists button-click hit types, each tied to a fixed label, mostly German text and some English,
 * that getHitName returns unchanged.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

public enum ButtonClickHit {
    RENT("Mieten bei"),
    BUY("Kaufen bei"),
    TRAILER("Trailer"),
    FAVORITE("Merken"),
    CONTINUE_WATCHING("Weiterschauen"),
    ON_TV("Im TV"),
    SHIFT_TO_TV("Shift to TV"),
    DOWNLOAD("Download"),
    PAUSE_DOWNLOAD("Download pausieren"),
    WATCH_NOW("Jetzt ansehen"),
    RECORD("Aufnehmen"),
    EDIT_RECORDING("Aufnahme bearbeiten"),
    DELETE("Delete"),
    INSTANT_RESTART("Neu starten"),
    OPEN_EXTERNAL_APP("Open external app");
    /**
     * Set once by the constructor and never changed.
     */
    private final String hitName;


    ButtonClickHit(String hitName) {
        this.hitName = hitName;
    }

    public String getHitName() {
        return hitName;
    }
}
