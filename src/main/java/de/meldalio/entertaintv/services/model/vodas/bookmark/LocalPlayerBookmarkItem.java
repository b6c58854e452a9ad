/*
 * Stores a locally kept playback bookmark: an asset id, a play position, and an optional update
 * stamp, audio language, audio format and subtitle language. The asset id is fixed at
 * construction, and setters can change every other value. Equality and hashing compare asset id,
 * position, update stamp and both languages but not the audio format, so two items that differ
 * only in format are equal. The two constructors that take languages write the item's text form to
 * the log once their fields are set.
 */
package de.meldalio.entertaintv.services.model.vodas.bookmark;

import logging.Logger;

import java.io.Serializable;
import java.util.Objects;

public class LocalPlayerBookmarkItem implements Serializable {

    private static final long serialVersionUID = -2635606854217296564L;
    /**
     * Final and set by every constructor; no constructor checks it, so it may be null.
     */
    private final String assetId;
    private int position;
    private String updatedOn;
    private String audioLanguage;
    private String subtitleLanguage;
    /**
     * Left null by every constructor except the five-argument one. It is not part of equals,
     * hashCode or toString.
     */
    private String audioFormat;

    /**
     * Update stamp, languages and audio format end up null; the explicit null assignments only
     * repeat Java's default for fields.
     */
    public LocalPlayerBookmarkItem(final String assetId, int position) {
        this.assetId = assetId;
        this.position = position;
        this.updatedOn = null;
        this.audioLanguage = null;
        this.subtitleLanguage = null;
    }

    public LocalPlayerBookmarkItem(final String assetId, int position, final String updatedOn) {
        this.assetId = assetId;
        this.position = position;
        this.updatedOn = updatedOn;
        this.audioLanguage = null;
        this.subtitleLanguage = null;
    }

    /**
     * updatedOn is not assigned here and so stays null. Unlike the first two constructors, this
     * one logs the new item.
     */
    public LocalPlayerBookmarkItem(final String assetId, int position, final String audioLanguage, final String subtitleLanguage) {
        this.assetId = assetId;
        this.position = position;

        this.audioLanguage = audioLanguage;
        this.subtitleLanguage = subtitleLanguage;

        // toString runs after every field it prints is set, so the log shows the item's final
        // values.
        Logger.log("LocalPlayerBookmarkItem", toString());
    }

    /**
     * Mind the parameter order: audio language, audio format, then subtitle language. Swapping the
     * last two strings still compiles but stores them in the wrong fields.
     */
    public LocalPlayerBookmarkItem(final String assetId, int position, final String audioLanguage, String audioFormat, final String subtitleLanguage) {
        this.assetId = assetId;
        this.position = position;

        this.audioLanguage = audioLanguage;
        this.subtitleLanguage = subtitleLanguage;
        this.audioFormat = audioFormat;

        Logger.log("LocalPlayerBookmarkItem", toString());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact runtime classes, so a subclass instance never equals a plain item. This
        // keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final LocalPlayerBookmarkItem that = (LocalPlayerBookmarkItem) o;
        // Objects.equals lets two null fields match. audioFormat is left out here and in hashCode
        // alike.
        return position == that.position &&
                Objects.equals(assetId, that.assetId) &&
                Objects.equals(updatedOn, that.updatedOn) &&
                Objects.equals(audioLanguage, that.audioLanguage) &&
                Objects.equals(subtitleLanguage, that.subtitleLanguage);
    }

    public String getAssetId() {
        return assetId;
    }

    public String getAudioFormat() {
        return audioFormat;
    }

    public String getAudioLanguage() {
        return audioLanguage;
    }

    public int getPosition() {
        return position;
    }

    public String getSubtitleLanguage() {
        return subtitleLanguage;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares. A field added to one must be added to
        // the other, or equal items could get different hashes.
        return Objects.hash(assetId, position, updatedOn, audioLanguage, subtitleLanguage);
    }

    /**
     * Audio format is outside equals and hashCode, so this is the only setter that leaves an
     * item's hash unchanged. The others must not be called while the item is a key in a hash-based
     * set or map.
     */
    public void setAudioFormat(final String audioFormat) {
        this.audioFormat = audioFormat;
    }

    public void setAudioLanguage(final String audioLanguage) {
        this.audioLanguage = audioLanguage;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSubtitleLanguage(final String subtitleLanguage) {
        this.subtitleLanguage = subtitleLanguage;
    }

    public void setUpdatedOn(final String updatedOn) {
        this.updatedOn = updatedOn;
    }

    @Override
    public String toString() {
        // Position is formatted with %s and audio format is left out, e.g. "Bookmark of asset: a1;
        // updatedOn: null; position: 120; audio: de; subtitle: null".
        return String.format("Bookmark of asset: %s; updatedOn: %s; position: %s; audio: %s; subtitle: %s", assetId, updatedOn, position, audioLanguage, subtitleLanguage);
    }
}
