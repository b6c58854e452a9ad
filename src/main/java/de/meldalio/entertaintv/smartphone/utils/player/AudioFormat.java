/*
 * Sorts an ExoPlayer audio Format into one of five categories, then gives each category a
 * localized label and a device decoder check. fromFormat produces the category; getDisplayText and
 * isSupported act on it, with UNKNOWN giving an empty label and false.
 */
package de.meldalio.entertaintv.smartphone.utils.player;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

import de.meldalio.entertaintv.smartphone.R;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

public enum AudioFormat {
    MONO,
    STEREO,
    DOLBY_AUDIO,
    DOLBY_ATMOS,
    UNKNOWN;

    public static AudioFormat fromFormat(Format format) {
        if (format == null) {
            return UNKNOWN;
        }

        String mimeType = format.sampleMimeType != null ? format.sampleMimeType : "";
        int channelCount = format.channelCount;

        // A one-channel track is MONO whatever its MIME type.
        if (channelCount == 1) {
            return MONO;
        } else if (channelCount == 2 || mimeType.startsWith("audio/mp4")) {
            return STEREO;
        } else if (MimeTypes.AUDIO_E_AC3.equals(mimeType)) {
            return DOLBY_AUDIO;
        } else if (MimeTypes.AUDIO_E_AC3_JOC.equals(mimeType)) {
            return DOLBY_ATMOS;
        } else {
            return UNKNOWN;
        }
    }

    public String getDisplayText() {
        int id = 0;
        switch (this) {
            case MONO:
                id = R.string.audio_type_mono;
                break;
            case STEREO:
                id = R.string.audio_type_stereo;
                break;
            case DOLBY_AUDIO:
                id = R.string.audio_type_dolby_audio;
                break;
            case DOLBY_ATMOS:
                id = R.string.audio_type_dolby_atmos;
                break;
        }
        // UNKNOWN matches no case and keeps id 0, so it returns an empty string without a resource
        // lookup.
        return id == 0 ? "" : LocalizedText.getResourceText(id);
    }

    public boolean isSupported() {
        switch (this) {
            case MONO:
            case STEREO:
                return true;
            case DOLBY_AUDIO:
                // Dolby support depends on the device having a decoder for that MIME type, so the
                // result can differ between devices.
                return CodecUtils.isMimeTypeSupported(MimeTypes.AUDIO_E_AC3);
            case DOLBY_ATMOS:
                return CodecUtils.isMimeTypeSupported(MimeTypes.AUDIO_E_AC3_JOC);
            default:
                return false;
        }
    }
}
