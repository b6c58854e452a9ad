/*
 * Lists the UI content types, each with the title that TeaserClickHitParameters writes into its
 * atc string; UNKNOWN has an empty title and replaces a null type.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

public enum UiContentType {
    STRUCTURED_GRID("Structured Grid"),
    UNSTRUCTURED_GRID("Unstructured Grid"),
    STAGE("Stage"),
    VIDEO("Video"),
    ARTICLE("Article"),
    MENU("Menu"),
    DETAIL_TV("Detail TV"),
    DETAIL_VOD("Detail VOD"),
    SETTINGS("Settings"),
    SEARCH("Search"),
    APP("App"),
    UNKNOWN("");

    private final String title;

    UiContentType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
