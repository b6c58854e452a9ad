/*
 * Builds display titles for series episodes out of a series title, season number, episode number
 * and episode title, taking these from playbill, recording, search and video-on-demand models.
 * Each from-method first handles null input and its own special cases, then calls
 * buildEpisodeTitle with the fields it picked. buildEpisodeTitle chooses one of five localized
 * templates by which parts are present and fills them through LocalizedText with named keys. The
 * methods keep no state, so they can be called in any order.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.text.TextUtils;

import app.resources.StringResources;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResult;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasMultiAssetInformation;

/**
 * Builds episodic titles from series, season and episode information
 */
public class EpisodeTitleFormatter
{
    /**
     * @param seriesTitle  the global title
     * @param seasonNumber the season number
     * @param episodeNum   the episode number
     * @param episodeTitle the episode title
     *
     * @return the built episode title, or the series title if nothing could be added
     */
    public static String buildEpisodeTitle(String seriesTitle, String seasonNumber, String episodeNum, String episodeTitle)
    {
        // An empty value and the literal "0" both count as absent, so a season "0" never shows up
        // in the title.
        boolean hasSeasonNumber = !TextUtils.isEmpty(seasonNumber) && !"0".equals(seasonNumber);
        boolean hasEpisodeNumber = !TextUtils.isEmpty(episodeNum) && !"0".equals(episodeNum);
        boolean hasEpisodeTitle = !TextUtils.isEmpty(episodeTitle);

        // Season only shows together with an episode number. For season "2", episode "0" and title
        // "Pilot", the first two checks fail and the last branch yields the
        // series-title-plus-episode-title template, so the season is dropped.
        if (hasSeasonNumber && hasEpisodeNumber)
        {
            if (hasEpisodeTitle)
            {
                seriesTitle = LocalizedText.getFormattedResource(
                        StringResources.episodictitle_from_seriestitle_season_episode_episodetitle,
                        new KeyValue.Builder()
                                .add("seriestitle", seriesTitle)
                                .add("season", seasonNumber)
                                .add("episode", episodeNum)
                                .add("episodetitle", episodeTitle)
                                .build());
            }
            else
            {
                seriesTitle = LocalizedText.getFormattedResource(StringResources.episodictitle_from_seriestitle_season_episode,
                        new KeyValue.Builder()
                                .add("seriestitle", seriesTitle)
                                .add("season", seasonNumber)
                                .add("episode", episodeNum)
                                .build());
            }
        }
        else if (hasEpisodeNumber)
        {
            if (hasEpisodeTitle)
            {
                seriesTitle = LocalizedText.getFormattedResource(
                        StringResources.episodictitle_from_seriestitle_episode_episodetitle,
                        new KeyValue.Builder()
                                .add("seriestitle", seriesTitle)
                                .add("episode", episodeNum)
                                .add("episodetitle", episodeTitle)
                                .build());
            }
            else
            {
                seriesTitle = LocalizedText.getFormattedResource(
                        StringResources.episodictitle_from_seriestitle_episode,
                        new KeyValue.Builder()
                                .add("seriestitle", seriesTitle)
                                .add("episode", episodeNum)
                                .build());
            }
        }
        else if (hasEpisodeTitle)
        {
            seriesTitle = LocalizedText.getFormattedResource(StringResources.episodictitle_from_seriestitle_episodetitle,
                    new KeyValue.Builder()
                            .add("seriestitle", seriesTitle)
                            .add("episodetitle", episodeTitle)
                            .build());
        }
        // When none of the three parts is present, the series title comes back exactly as passed
        // in, including null.
        return seriesTitle;
    }

    /**
     * Maps the playbill's sub number to the episode and its sub name to the episode title; a null
     * playbill gives an empty string.
     */
    public static String fromPlayBill(HuaweiPlayBill playBill)
    {
        if (playBill == null)
        {
            return "";
        }
        return buildEpisodeTitle(playBill.getName(),
                playBill.getSeasonNum(),
                playBill.getSubNum(),
                playBill.getSubName());
    }

    /**
     * With handleDuplicate, a periodic recording is shown by its series-level name without episode
     * parts. Otherwise the episode title comes from the content's own sub name, or from the latest
     * task's sub name if that is empty.
     */
    public static String fromPvrContent(HuaweiPvrContent content, boolean handleDuplicate)
    {
        if (content == null)
        {
            return "";
        }

        if (handleDuplicate && content.isPeriodic())
        {
            // The recording name wins, and the periodic task name is used only when the recording
            // name is empty.
            return !TextUtils.isEmpty(content.getPvrName()) ? content.getPvrName() : content.getPeriodPvrTaskName();
        }

        String subName = null;
        if (!TextUtils.isEmpty(content.getSubName()))
        {
            subName = content.getSubName();
        }
        else if (content.getLatestPvrTask() != null
                && !TextUtils.isEmpty(content.getLatestPvrTask().getSubName()))
        {
            // Fall back to the sub name of the latest pvr task if available.
            subName = content.getLatestPvrTask().getSubName();
        }

        return buildEpisodeTitle(content.getPvrName(),
                content.getSeasonNum(),
                content.getSubNum(),
                subName);
    }

    /**
     * Without a series title the plain title is returned as is. Otherwise the subtitle, or the
     * title if the subtitle is empty, is passed as the episode title.
     */
    public static String fromSearchResult(HuaweiSearchResult searchResult)
    {
        if (searchResult == null)
        {
            return "";
        }
        if (TextUtils.isEmpty(searchResult.getSeriesTitle()))
        {
            return searchResult.getTitle();
        }
        else
        {
            String subTitle = !TextUtils.isEmpty(searchResult.getSubtitle()) ? searchResult.getSubtitle() : searchResult.getTitle();
            return buildEpisodeTitle(searchResult.getSeriesTitle(),
                    searchResult.getSeasonNumber(),
                    searchResult.getEpisodeNumber(),
                    subTitle);
        }
    }


    /**
     * Same as fromAssetDetailsWithSeason with season handling turned off, so a season asset yields
     * only the series title.
     */
    public static String fromAssetDetails(VodasAssetDetailsContent content)
    {
        return fromAssetDetailsWithSeason(content, false);
    }


    public static String fromAssetDetailsWithSeason(VodasAssetDetailsContent content, boolean handleSeasonTitle)
    {
        if (content == null)
        {
            return "";
        }
        final VodasMultiAssetInformation multiAssetInformation = content.getMultiAssetInformation();
        // Movies and assets without multi-asset data or a series title fall back to the content
        // title.
        if (multiAssetInformation == null || TextUtils.isEmpty(multiAssetInformation.getSeriesTitle()) || content.isMovie())
        {
            return content.getContentInformation().getTitle();
        }

        // With handleSeasonTitle, a season shows as "<series> - <season title>", or just the
        // series title if the season title is empty.
        if (content.isSeason() && handleSeasonTitle)
        {
            final String title = content.getContentInformation().getTitle();
            if (!TextUtils.isEmpty(title))
            {
                return multiAssetInformation.getSeriesTitle() + " - " + title;
            }
            else
            {
                return multiAssetInformation.getSeriesTitle();
            }
        }
        else if (content.isSeason() || content.isSeries())
        {
            return multiAssetInformation.getSeriesTitle();
        }
        else
        {
            int episodeOrdinal = content.getContentInformation().getAssetOrdinal();
            int seasonNumber = multiAssetInformation.getSeasonNumber();

            // Ordinals of zero or less become null so buildEpisodeTitle treats them as absent.
            // Episode 3 in season 0 gives episodeString "3" and seasonString null, so the
            // episode-only template is used.
            final String episodeString = episodeOrdinal > 0 ? episodeOrdinal + "" : null;
            final String seasonString = seasonNumber > 0 ? seasonNumber + "" : null;

            return buildEpisodeTitle(multiAssetInformation.getSeriesTitle(),
                    seasonString,
                    episodeString,
                    content.getContentInformation().getTitle());
        }
    }
}
