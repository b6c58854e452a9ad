/*
 * Sorts an audio track into one of five categories, either from a Media3 Format or from
 * user-facing text. It maps each category back to localized display text and checks whether the
 * device can decode it. The order of the checks in fromFormat decides the category when several
 * rules match.
 */
package app.player;

import androidx.media3.common.Format;

import app.resources.StringResources;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

public enum AudioChannels {
    MONO,
    STEREO,
    DOLBY_AUDIO,
    DOLBY_ATMOS,
    UNKNOWN;

    /**
     * A null format gives UNKNOWN. The channel count is checked before the MIME type, so a
     * 2-channel "audio/eac3" track counts as STEREO. Any MIME type starting with "audio/mp4" is
     * STEREO whatever its channel count, so a 6-channel "audio/mp4a-latm" track is STEREO too.
     * Dolby categories are reached only for other channel counts with the exact E-AC3 or E-AC3-JOC
     * type.
     */
    public static AudioChannels fromFormat(Format format) {
        if (format == null) {
            return UNKNOWN;
        }

        String mimeType = format.sampleMimeType != null ? format.sampleMimeType : "";
        int channelCount = format.channelCount;

        if (channelCount == 1) {
            return MONO;
        } else if (channelCount == 2 || mimeType.startsWith("audio/mp4")) {
            return STEREO;
        } else if ("audio/eac3".equals(mimeType)) {
            // Dolby Digital Plus = E-AC3 -> MimeType
            return DOLBY_AUDIO;
        } else if ("audio/eac3-joc".equals(mimeType)) {
            // Dolby Atmos = E-AC3/Joc -> MimeType
            return DOLBY_ATMOS;
        }
        return UNKNOWN;
    }

    /**
     * The localized Dolby Digital label is matched first. Any other text is upper-cased with
     * spaces turned into underscores, so "dolby atmos" becomes DOLBY_ATMOS. Null text, or a name
     * that matches no constant, throws inside the try, and that yields UNKNOWN.
     */
    public static AudioChannels fromString(String userText) {
        try {
            if (LocalizedText.getResourceText(StringResources.audio_type_dolby_digital).equals(userText)) {
                return DOLBY_AUDIO;
            } else {
                return valueOf(userText.toUpperCase().replace(' ', '_'));
            }
        } catch (Throwable th) {
            return UNKNOWN;
        }
    }

    /**
     * Zero serves as the "no resource" marker, so UNKNOWN shows an empty string and makes no
     * resource lookup.
     */
    public String getDisplayText() {
        int resoureId;

        switch (this) {
            case MONO:
                resoureId = StringResources.audio_type_mono;
                break;
            case STEREO:
                resoureId = StringResources.audio_type_stereo;
                break;
            case DOLBY_AUDIO:
                resoureId = StringResources.audio_type_dolby_audio;
                break;
            case DOLBY_ATMOS:
                resoureId = StringResources.audio_type_dolby_atmos;
                break;
            case UNKNOWN:
            default:
                resoureId = 0;
                break;
        }

        return resoureId == 0 ? "" : LocalizedText.getResourceText(resoureId);
    }

    /**
     * Mono and stereo need no check. Dolby support depends on a decoder for the matching MIME type
     * being present.
     */
    public boolean isSupported() {
        switch (this) {
            case MONO:
            case STEREO:
                return true;
            case DOLBY_AUDIO:
                return PlaybackHelper.hasCodec("audio/eac3");
            case DOLBY_ATMOS:
                return PlaybackHelper.hasCodec("audio/eac3-joc");
            case UNKNOWN:
            default:
                return false;
        }
    }
}
