/*
 * Derives display strings and icons for recordings and VOD assets. getRecordingType sorts a
 * recording into a periodic series recording, an episode with a series id, or a single one, and
 * that kind picks the subtitle and display name. getAssetType resolves an asset's kind from
 * several fields in turn, and getEpisodeLabel builds season and episode labels from it. The icon
 * setters put a drawable, or none when the id is 0, on the right side of a TextView.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.text.TextUtils;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.StringResources;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.model.RecordState;

/**
 * Utility class containing methods to create numbered title formatted strings
 * and recording icons.
 */
public class RecordingDisplayUtils {

    /**
     * Periodic is checked first, so a periodic item that also has a series id counts as
     * SERIES_RECORDING; an item with neither is SINGLE.
     */
    private static RecordingType getRecordingType(final HuaweiPvrContent pvrVodItem) {
        if (pvrVodItem.isPeriodic()) {
            return RecordingType.SERIES_RECORDING;
        } else if (!TextUtils.isEmpty(pvrVodItem.getSeriesId())) {
            return RecordingType.EPISODE;
        }
        return RecordingType.SINGLE;
    }

    /**
     * Series recordings get a fixed localized line. Episodes and single recordings get their begin
     * time, converted from local time to UTC, formatted by Utils.
     */
    public static String getRecordingSubtitle(HuaweiPvrContent content) {
        RecordingType recordingType = getRecordingType(content);
        if (RecordingType.SERIES_RECORDING == recordingType) {
            return LocalizedText.getResourceText(StringResources.series_recording_lane_second_line);
        } else {
            return Utils.getRecordingTimeFormat(Utils.convertLocalDateToUtc(content.getBeginTime()));
        }
    }

    /**
     * Returns null when the series title is empty. Negative season or ordinal values are clamped
     * to 0, so they count as absent. Example: season 2, ordinal 5 and title "Pilot" give "S2 E 5 |
     * Pilot"; season 0 with ordinal 5 gives "E 5 | Pilot".
     */
    public static String getEpisodeLabel(VodasAsset vodasAsset) {
        if (!TextUtils.isEmpty(vodasAsset.getSeriesTitle())) {
            final int seasonNumber = Math.max(vodasAsset.getSeasonNumber(), 0);
            final int episodeOrdinal = Math.max(vodasAsset.getAssetOrdinal(), 0);
            final String title = vodasAsset.getTitle();
            String episodeLabel = null;
            // MOVIE and SERIES have no case, so the label stays null for them.
            switch (getAssetType(vodasAsset)) {
                case EPISODE:
                    // A season number is never shown without an episode ordinal; with no ordinal,
                    // only the title remains.
                    if (seasonNumber > 0 && episodeOrdinal > 0) {
                        episodeLabel = "S" + seasonNumber + " E " + episodeOrdinal + " | " + title;
                    } else if (episodeOrdinal > 0) {
                        episodeLabel = "E " + episodeOrdinal + " | " + title;
                    } else {
                        episodeLabel = title;
                    }
                    break;
                case SEASON:
                    episodeLabel = vodasAsset.getTitle();
                    break;
            }
            return episodeLabel;
        }
        return null;
    }

    /**
     * The name depends on the recording kind. An episode joins its PVR name and a label with " -
     * ". Example: name "News", season "3" and sub number "7" give "News - S3 E 7". With no
     * numbers, the sub name becomes the label, and an empty label leaves only the PVR name.
     */
    public static String getPvrDisplayName(final HuaweiPvrContent pvrVodItem) {
        String format;
        switch (getRecordingType(pvrVodItem)) {
            case SINGLE:
                format = pvrVodItem.getPvrName();
                break;
            case EPISODE:
                String seriesTitle = pvrVodItem.getPvrName();
                String seasonNumber = pvrVodItem.getSeasonNum();
                String episodeNumber = pvrVodItem.getSubNum();
                String episodeTitle = pvrVodItem.getSubName();
                String episodeLabel = null;
                if (!TextUtils.isEmpty(seasonNumber) && !TextUtils.isEmpty(episodeNumber)) {
                    episodeLabel = "S" + seasonNumber + " E " + episodeNumber;
                } else if (!TextUtils.isEmpty(episodeNumber)) {
                    episodeLabel = "E " + episodeNumber;
                } else {
                    episodeLabel = episodeTitle;
                }
                if (!TextUtils.isEmpty(episodeLabel)) {
                    format = seriesTitle + " - " + episodeLabel;
                } else {
                    format = seriesTitle;
                }
                break;
            case SERIES_RECORDING:
                format = pvrVodItem.getPeriodPvrTaskName();
                break;
            // getRecordingType returns only the three kinds above; this branch gives format a
            // value on every path, as Java requires.
            default:
                format = null;
                break;
        }

        return format;
    }

    /**
     * A non-empty series title takes precedence over the asset's own title.
     */
    public static String getDisplayTitle(final VodasAsset vodasAsset) {
        if (!TextUtils.isEmpty(vodasAsset.getSeriesTitle())) {
            return vodasAsset.getSeriesTitle();
        } else {
            return vodasAsset.getTitle();
        }
    }

    /**
     * Tries the type field, then the VOD type, then the last-played rule, then keywords in the id.
     * The id step falls back to MOVIE, so the result is never null.
     */
    static AssetType getAssetType(VodasAsset vodasAsset) {
        final String assetCategory = vodasAsset.getType();
        final String assetVodType = vodasAsset.getVodType();

        AssetType type = null;
        if (!TextUtils.isEmpty(assetCategory)) {
            type = parseAssetType(assetCategory);
        }
        if (type == null && !TextUtils.isEmpty(assetVodType)) {
            type = parseAssetType(assetVodType);
        }
        // Reached for a "LastPlayedAsset" type, because parseAssetType returns null for it. It
        // becomes EPISODE when a series title exists and MOVIE otherwise.
        if (type == null && "LastPlayedAsset".equalsIgnoreCase(assetCategory)) {
            type = TextUtils.isEmpty(vodasAsset.getSeriesTitle()) ? AssetType.MOVIE : AssetType.EPISODE;
        }
        if (type == null) {
            type = guessAssetTypeFromId(vodasAsset.getId());
        }
        return type;
    }

    /**
     * Matches only these three names, ignoring case. Any other value, "movie" included, yields
     * null so the caller tries the next source.
     */
    private static AssetType parseAssetType(String type) {
        if ("episode".equalsIgnoreCase(type)) {
            return AssetType.EPISODE;
        } else if ("series".equalsIgnoreCase(type)) {
            return AssetType.SERIES;
        } else if ("season".equalsIgnoreCase(type)) {
            return AssetType.SEASON;
        } else {
            return null;
        }
    }

    /**
     * Keywords are checked in the order episode, series, season, so an id containing both "series"
     * and "episode" becomes EPISODE. No match gives MOVIE.
     */
    private static AssetType guessAssetTypeFromId(String id) {
        AssetType type;
        if (ServiceTools.containsIgnoreCase(id, "episode")) {
            type = AssetType.EPISODE;
        } else if (ServiceTools.containsIgnoreCase(id, "series")) {
            type = AssetType.SERIES;
        } else if (ServiceTools.containsIgnoreCase(id, "season")) {
            type = AssetType.SEASON;
        } else {
            type = AssetType.MOVIE;
        }
        return type;
    }

    /**
     * The icon appears only while the item is planned or recording: the multi icon for periodic
     * items, the single icon otherwise. In every other case 0 clears the right drawable.
     */
    public static void setRecordingIcon(TextView target, HuaweiPvrContent pvrVodItem) {
        boolean isSeriesRecording = pvrVodItem.isPeriodic();
        boolean showRecordingNow = pvrVodItem.isPlannedOrRecording();
        int iconId = 0;

        if (showRecordingNow) {
            iconId = isSeriesRecording ? DrawableIds.ic_layered_recording_multi : DrawableIds.ic_layered_recording_single;
        }

        target.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
    }

    /**
     * MULTI and SINGLE map to their icons. Any other state, null included, leaves 0 and clears the
     * right drawable.
     */
    public static void setRecordStateIcon(TextView target, RecordState recordState) {
        int iconId = 0;

        if (recordState == RecordState.MULTI) {
            iconId = DrawableIds.ic_layered_recording_multi;
        } else if (recordState == RecordState.SINGLE) {
            iconId = DrawableIds.ic_layered_recording_single;
        }

        target.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
    }

    /**
     * Kinds of recording as classified by getRecordingType.
     */
    public enum RecordingType {
        SINGLE, EPISODE, SERIES_RECORDING
    }

    /**
     * Kinds of VOD asset as resolved by getAssetType.
     */
    public enum AssetType {
        MOVIE, EPISODE, SERIES, SEASON
    }
}
