/*
 * Holds an unchangeable description of an extra playable stream: its URL, its length and duration
 * type as strings, and flags for whether fast forward, rewind and pause are allowed. The
 * constructor is private, so instances come only from Builder.build or cloneWithNewUrl, and no
 * setters exist after creation.
 */
package de.meldalio.entertaintv.smartphone.utils.player;

import java.io.Serializable;

public class ExtraStream implements Serializable {
    /**
     * A fixed id keeps earlier serialized instances readable after recompiling, but changing the
     * fields can still break their deserialization.
     */
    private static final long serialVersionUID = 1893122829221529406L;

    private String url;
    private String length;
    private String durationType;
    private boolean fastForwardEnabled;
    private boolean rewindEnabled;
    private boolean pauseEnabled;

    /**
     * Use this to get a clone with other url but same parameters than original extra stream.
     *
     * @param extraStream original extra stream
     * @param url         new url
     * @return new {@link ExtraStream} clone
     */
    public static ExtraStream cloneWithNewUrl(ExtraStream extraStream, String url) {
        // Reads the five non-URL values through the getters into a new instance, leaving the
        // original unchanged; a null extraStream throws NullPointerException.
        return new ExtraStream(url,
            extraStream.getLength(),
            extraStream.getDurationType(),
            extraStream.isFastForwardEnabled(),
            extraStream.isRewindEnabled(),
            extraStream.isPauseEnabled()
        );
    }

    public String getDurationType() {
        return durationType;
    }

    public String getLength() {
        return length;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFastForwardEnabled() {
        return fastForwardEnabled;
    }

    public boolean isPauseEnabled() {
        return pauseEnabled;
    }

    public boolean isRewindEnabled() {
        return rewindEnabled;
    }

    private ExtraStream(String url, String length, String durationType, boolean fastForwardEnabled, boolean rewindEnabled, boolean pauseEnabled) {
        this.url = url;
        this.length = length;
        this.durationType = durationType;
        this.fastForwardEnabled = fastForwardEnabled;
        this.rewindEnabled = rewindEnabled;
        this.pauseEnabled = pauseEnabled;
    }

    /**
     * Strings left unset stay null and flags left unset stay false, so build gives a stream with
     * all three controls disabled unless they are set.
     */
    public static class Builder {
        private String url;
        private String length;
        private String durationType;
        private boolean fastForwardEnabled;
        private boolean rewindEnabled;
        private boolean pauseEnabled;

        /**
         * Each call makes a new instance from the current values, so one Builder can produce
         * several streams, and later setter calls leave earlier ones unchanged.
         */
        public ExtraStream build() {
            return new ExtraStream(url, length, durationType, fastForwardEnabled, rewindEnabled, pauseEnabled);
        }

        /**
         * The setters are package-private and return this for chaining, so only code in this
         * package can configure a builder, while build is public.
         */
        Builder setDurationType(String durationType) {
            this.durationType = durationType;
            return this;
        }

        Builder setFastForwardEnabled(boolean fastForwardEnabled) {
            this.fastForwardEnabled = fastForwardEnabled;
            return this;
        }

        Builder setLength(String length) {
            this.length = length;
            return this;
        }

        Builder setPauseEnabled(boolean pauseEnabled) {
            this.pauseEnabled = pauseEnabled;
            return this;
        }

        Builder setRewindEnabled(boolean rewindEnabled) {
            this.rewindEnabled = rewindEnabled;
            return this;
        }

        Builder setUrl(String url) {
            this.url = url;
            return this;
        }
    }

}
