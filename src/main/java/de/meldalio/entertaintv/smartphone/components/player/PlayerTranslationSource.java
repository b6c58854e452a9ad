/*
 * Supplies the text the player shows to users. It maps a playback exception to an error code and
 * message, formats positions as clock strings, and names track types and individual tracks. Error
 * codes come first from the controller type. Some DRM crypto messages override that code. The
 * message is the localized text for the code plus a detail line. Track names are assembled from
 * optional resolution, bitrate, language and channel parts, and any part whose value is unset is
 * left out.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import androidx.media3.common.MimeTypes;

import android.media.MediaCodec;
import android.text.TextUtils;
import android.util.Pair;

import androidx.media3.common.Format;

import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import java.util.Locale;

import static androidx.media3.common.C.TRACK_TYPE_AUDIO;
import static androidx.media3.common.C.TRACK_TYPE_TEXT;
import static androidx.media3.common.C.TRACK_TYPE_VIDEO;

public class PlayerTranslationSource implements PlayerController.TranslationSource {

    /**
     * Used only for time formatting; the %d patterns produce the same digits in any locale.
     */
    private final Locale locale = Locale.GERMAN;

    @Override
    public Pair<String, String> getErrorMessage(Exception e, PlayerController.ControllerType controllerType) {
        String errorCode;
        switch (controllerType) {
            case LIVE:
                errorCode = "4002000";
                break;
            case VOD:
                errorCode = "4005000";
                break;
            case LIVE_TS:
                errorCode = "4002100";
                break;
            case LIVE_IR:
                errorCode = "4002200";
                break;
            case NPVR:
                errorCode = "4004000";
                break;
            default:
                errorCode = "4000000";
        }
        // Inspects only the direct cause, and only for MediaCodec.CryptoException with a non-empty
        // message.
        if (e.getCause() instanceof MediaCodec.CryptoException && !TextUtils.isEmpty(e.getCause().getMessage())) {
            final String msg = e.getCause().getMessage();
            // The third text ends in a period, so "Error decrypting data: requested key has not
            // been loaded" does not match here and falls through to the next branch.
            if (msg.contains("Operation not supported in this configuration") || msg.contains("insufficient output protection") || msg.contains("Error decrypting data.")) {
                if (controllerType == PlayerController.ControllerType.VOD) {
                    errorCode = "4005001";
                } else if (controllerType == PlayerController.ControllerType.NPVR) {
                    errorCode = "4004001";
                } else {
                    errorCode = "4002004";
                }
                String message = LocalizedText.getUserText(errorCode) + "\n" + e.getCause().getMessage();
                return new Pair<>(errorCode, message);
            } else if (msg.contains("Error decrypting data: requested key has not been loaded")) {
                errorCode = "4001000";
                String message = LocalizedText.getUserText(errorCode) + "\n" + e.getCause().getMessage();
                return new Pair<>(errorCode, message);
            }
        }
        String causeMsg;
        // Detail line fallback order: cause message, cause class name, exception message,
        // exception class name.
        if (e.getCause() != null && !TextUtils.isEmpty(e.getCause().getMessage())) {
            causeMsg = e.getCause().getMessage();
        } else if (e.getCause() != null) {
            causeMsg = e.getCause().getClass().getSimpleName();
        } else if (!TextUtils.isEmpty(e.getMessage())) {
            causeMsg = e.getMessage();
        } else {
            causeMsg = e.getClass().getSimpleName();
        }
        String message = LocalizedText.getUserText(errorCode) + "\n" + causeMsg;

        return new Pair<>(errorCode, message);
    }

    @Override
    public String getStringForTime(long durationMs) {
        // 3,725,000 ms gives "1:02:05", and 65,000 ms gives "01:05". Hours are not wrapped, so 30
        // hours prints as "30:00:00".
        int totalSeconds = (int) (durationMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (hours > 0) {
            return String.format(locale, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(locale, "%02d:%02d", minutes, seconds);
        }
    }

    @Override
    public String getTypeName(int type) {
        switch (type) {
            case TRACK_TYPE_AUDIO:
                return "Audio";
            case TRACK_TYPE_VIDEO:
                return "Video";
            case TRACK_TYPE_TEXT:
                return "Subtitle";
            default:
                return "Unknown";
        }
    }

    @Override
    public String getTrackName(Format format) {
        if (format == null) {
            return "Off";
        }

        String name;

        // Example video track: "1920x1080, 5.00Mbit". Example audio track: a display language such
        // as "English, 2ch".
        if (MimeTypes.isVideo(format.sampleMimeType)) {
            name = joinWithSeparator(buildResolutionString(format), buildBitrateString(format));
        } else if (MimeTypes.isAudio(format.sampleMimeType)) {
            name = joinWithSeparator(buildLanguageString(format), buildAudioPropertyString(format));
        } else if (MimeTypes.isText(format.sampleMimeType)) {
            name = buildLanguageString(format);
        } else {
            name = joinWithSeparator(buildLanguageString(format), buildBitrateString(format));
        }

        // Every builder returns an empty string for an unset field, so a track with nothing known
        // is named "Unknown".
        return name.isEmpty() ? "Unknown" : name;
    }

    private String buildResolutionString(Format format) {
        return format.width == Format.NO_VALUE || format.height == Format.NO_VALUE ? ""
                : format.width + "x" + format.height;
    }

    private String buildAudioPropertyString(Format format) {
        return format.channelCount == Format.NO_VALUE || format.channelCount == Format.NO_VALUE ? ""
                : format.channelCount + "ch";
    }

    private String buildLanguageString(Format format) {
        // "und" is the ISO 639 code for an undetermined language and is treated like a missing
        // one.
        return TextUtils.isEmpty(format.language) || "und".equals(format.language) ? ""
                : buildLanguage(format.language);
    }

    private String buildBitrateString(Format format) {
        return format.bitrate == Format.NO_VALUE ? ""
                : String.format(Locale.US, "%.2fMbit", format.bitrate/1000000f);
    }

    private String joinWithSeparator(String first, String second) {
        return first.isEmpty() ? second
                : second.isEmpty() ? first
                : first + ", " + second;
    }

    private String buildLanguage(String lang) {
        // The display name is in the device's default locale; when Java has no name for the code,
        // the raw code is returned.
        String displayLanguage = new Locale(lang).getDisplayLanguage();
        return TextUtils.isEmpty(displayLanguage) ? lang : displayLanguage;
    }
}
