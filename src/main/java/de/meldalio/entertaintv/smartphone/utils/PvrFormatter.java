/*
 * Formats recording data for display and works out bookmark, retention and play-window values from
 * cached service data. Begin times and durations are turned into localized strings. Bookmark
 * positions come from the cached user bookmark with a CPVR fallback, and updateProgressBar uses
 * them to show or hide a progress bar. Retention and remaining-play times are returned in
 * milliseconds relative to Clock's current time, or null when the inputs are unknown.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import app.core.ServiceLocator;
import app.core3.SafeParser;
import app.resources.StringResources;

import logging.Logger;

import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannelDynamic;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPhysicalChannelDynamic;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrType;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiUserBookmark;
import de.meldalio.entertaintv.services.util.ServiceTools;

import app.services.ChannelConfig;
import time.Clock;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PvrFormatter
{

    public static String formatBeginTime(HuaweiPvrContent pvrContent)
    {
        DateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMANY);
        // The begin time is read as UTC and then written in the device's default zone, because
        // neither the Calendar nor the output format sets a zone. A parse error leaves the
        // calendar at the current time.
        ft.setTimeZone(TimeZone.getTimeZone("UTC"));

        Calendar calBeginTime = Calendar.getInstance();

        try
        {
            calBeginTime.setTime(ft.parse(pvrContent.getBeginTime()));
        }
        catch (ParseException e)
        {
            Logger.error(e.getMessage());
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.GERMANY);
        return simpleDateFormat.format(calBeginTime.getTime());

    }

    public static String formatDuration(HuaweiPvrContent pvrContent)
    {
        // Seconds are rounded up to whole minutes: 61 s gives 2 minutes, and 3725 s gives 63
        // minutes, shown as 1 hour 3 minutes.
        int durationInMinutes = (int) Math.ceil(pvrContent.getRealRecordLength() / 60.0D);
        if (durationInMinutes < 60)
        {
            return LocalizedText.getFormattedResource(
                    StringResources.pvr_duration_minutes,
                    KeyValue.ofSingle("minutes", durationInMinutes + ""));
        }
        else
        {
            int durationInHours = durationInMinutes / 60;
            return LocalizedText.getFormattedResource(StringResources.pvr_duration_hours_minutes,
                    new KeyValue.Builder()
                            .add("hours", durationInHours + "")
                            .add("minutes", (durationInMinutes - (durationInHours * 60)) + "")
                            .build());
        }
    }

    public static int getBookmarkPosition(HuaweiPvrContent pvrContent)
    {
        int position = 0;
        HuaweiUserBookmark bookmark = ServiceLocator.huaweiService.pvr().getContentBookmarkFromCache(pvrContent.getPvrId());
        // The range time is used only if it is an optionally signed integer string; otherwise CPVR
        // content falls back to its bookmark time, and everything else stays at 0.
        if (bookmark != null && !TextUtils.isEmpty(bookmark.getRangeTime()) && bookmark.getRangeTime().matches("^[+-]?[0-9]+$"))
        {
            // bookmark found
            position = Integer.parseInt(bookmark.getRangeTime());
        }
        else if (pvrContent.getType() == HuaweiPvrType.CPVR)
        {
            // fallback for CPVR bookmarks
            position = (int)pvrContent.getBookmarkTime();
        }
        return position;
    }

    /**
     * Finds the first cached dynamic channel whose content id matches case-insensitively. Returns
     * the first positive nPVR recording length of its physical channels, converted from seconds to
     * milliseconds. The result is 0 for an empty id, a missing cache, no match, or a match without
     * physical channels.
     */
    public static long getChannelRetentionMillis(String channelId) {
        if (TextUtils.isEmpty(channelId)) { return 0L; }

        List<HuaweiChannelDynamic> dynChannels = ServiceLocator.huaweiService.channel().ott().getCachedChannelDynamicList();
        if (ServiceTools.isEmpty(dynChannels)) { return 0L; }
        for (HuaweiChannelDynamic dyn: dynChannels) {
            if (dyn.getContentId().equalsIgnoreCase(channelId)) {
                if (AppUtils.isEmptyCollection(dyn.getPhysicalChannels())) { return 0; }
                for (HuaweiPhysicalChannelDynamic physicalChannel: dyn.getPhysicalChannels()) {
                    long retentionSeconds = AppUtils.parseLongOrZero(physicalChannel.getNpvrRecordingContentRight().getLength());
                    if (retentionSeconds > 0) {
                        return TimeUnit.SECONDS.toMillis(retentionSeconds);
                    }
                }
            }
        }
        return 0L;
    }

    public static Long getRetentionEndMillis(HuaweiPvrContent pvrContent) {
        if (pvrContent == null) {
            return null;
        }
        // The retention time comes either from the channel or from the recording's cached duration.
        ChannelConfig channelConfig = ServiceLocator.serviceRegistry;
        long retentionTimeMillis = 0L;
        // Retention comes from one of three sources, in this priority: the channel when the
        // control metadata asks for it, the recording's own cached duration, and for MULTI
        // recordings the NPVR sub-task's cached duration.
        if (channelConfig.getControlMetadata() != null && channelConfig.getControlMetadata().takeNpvrRetentionTimeFromChannel()) {
            Logger.info("Retention", "Use old channel method.");
            retentionTimeMillis = getChannelRetentionMillis(pvrContent.getChannelId());
        }else if (pvrContent.getCachedDuration() != null)
        {
            Logger.info("Retention", "Use new pvr method.");

            retentionTimeMillis = TimeUnit.SECONDS.toMillis(SafeParser.parseLongOrDefault(pvrContent.getCachedDuration(), 0L));
        }
        else if (HuaweiPvrType.MULTI.equals(pvrContent.getType()))
        {
            HuaweiPvrContent npvrTask = pvrContent.getSubTask(HuaweiPvrType.NPVR);
            if (npvrTask != null && npvrTask.getCachedDuration() != null)
            {
                retentionTimeMillis = TimeUnit.SECONDS.toMillis(SafeParser.parseLongOrDefault(npvrTask.getCachedDuration(), 0L));
            }
        }

        long endTimeMillis = pvrContent.getEndTimeMillis();
        // The remaining retention is end + retention − now, and it goes negative once the
        // recording has expired. It is null when the end time or the retention is unknown.
        if (endTimeMillis > 0L && retentionTimeMillis > 0L) { // compute what is left.
            return endTimeMillis + retentionTimeMillis - Clock.getInstance().currentTimeMillis();
        }
        return null;
    }

    public static Long getRemainingPlayMillis(HuaweiPvrContent pvrContent)
    {
        // Remaining play window after the first playback: the channel's maximum play duration
        // minus the time already elapsed since first play.
        if (pvrContent == null || TextUtils.isEmpty(pvrContent.getFirstPlayTime()))
        {
            return null;
        }
        final long firstPlayTimeMsec = pvrContent.getFirstPlayTimeMillis();
        if (firstPlayTimeMsec <= 0L) { return null; }

        EntertainTvServices huaweiService = ServiceLocator.huaweiService;
        HuaweiChannel channel = huaweiService.channel().ott().getCachedChannelById(pvrContent.getChannelId());
        final long maxPlayTimeSec = huaweiService.channel().ott().getRecordingMaxPlayDuration(channel);
        final long maxPlayTimeMsec = TimeUnit.SECONDS.toMillis(maxPlayTimeSec);
        final long nowMsec = Clock.getInstance().currentTimeMillis();
        // With a maximum of 172800 s and a first play one hour ago, this gives 172800000 − 3600000
        // = 169200000 ms, and it becomes negative once the window has passed.
        return maxPlayTimeMsec - (nowMsec - firstPlayTimeMsec);
    }

    /**
     * Utility to consistently update Progressbar with content position. Multi-recordings
     * get no progress.
     * @param progressBar Update target
     * @param pvrContent Content which defines the new position and duration
     * @param isBookmarked The progressbar should only visible for bookmarked contents
     */
    public static void updateProgressBar(ProgressBar progressBar, HuaweiPvrContent pvrContent, boolean isBookmarked) {

        // Hidden for multi-recordings, for unbookmarked content and for recordings without a
        // positive length.
        if (pvrContent.isMultiRecording() || !isBookmarked || pvrContent.getRealRecordLength() <= 0) {

            progressBar.setVisibility(View.GONE);
            return;
        }

        int position = getBookmarkPosition(pvrContent);
        // A position of 0 is read as "no bookmark", since getBookmarkPosition returns 0 when
        // nothing is found.
        if (position == 0) {

            progressBar.setVisibility(View.GONE);
            return;
        }

        // The bar's range is the recording length, and the bookmark position is set as progress
        // inside it.
        progressBar.setMax(pvrContent.getRealRecordLength());
        progressBar.setProgress(position);
        progressBar.setVisibility(View.VISIBLE);
    }
}
