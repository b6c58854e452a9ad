/*
 * Binds one search hit to a 16:9 tile with a title, a subtitle, an image, an optional channel logo
 * and, for TV broadcasts, an airing progress bar. For broadcasts the constructor parses the start,
 * the end and the current clock time once into Calendars. formatBroadcastDate later turns these
 * into labels such as on-air, today, yesterday, tomorrow or a weekday with a date. Other results
 * get a season/episode label, or none for movies. The image is loaded in onViewMeasured, and a
 * click starts an OpenDetailsTask that fetches and opens the result's details.
 */
package app.modules;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

import app.core.ServiceLocator;
import app.resources.DrawableIds;
import app.resources.StringResources;
import time.Clock;
import app.ui.holder.VodAssetViewHolder;
import ui.aspect.AspectRatioHelper;

import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchItemType;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchItemVodType;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResult;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SearchResultModule extends Module<VodAssetViewHolder> {

    /**
     * One listener instance is reused on every bind, so rebinding only reattaches it.
     */
    private final View.OnClickListener clickListener = (view) -> onItemClicked(view);

    /**
     * Package-visible so OpenDetailsTask can read its type and id.
     */
    final HuaweiSearchResult result;

    //time related stuff
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM. | HH:mm");
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Set by initTimes for broadcasts only; all three become null when parsing fails.
     */
    private Calendar now, startTime, endTime;

    public SearchResultModule(HuaweiSearchResult result) {
        this.result = result;

        //parse dates for broadcasts only
        if (result.getType() == HuaweiSearchItemType.TV_BROADCAST) {
            initTimes();
        }
    }

    private String formatBroadcastDate(HuaweiSearchResult result) {
        String text;

        if (now == null) {
            //something is gone wrong with the dates
            return "";
        }

        if (TextUtils.isEmpty(result.getStart()) || TextUtils.isEmpty(result.getEnd())) {
            text = result.getTitle();
        } else if (startTime.before(now) && endTime.after(now)) {
            text = LocalizedText.getResourceText(StringResources.broadcast_date_onair);
        } else if (startTime.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                startTime.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                startTime.get(Calendar.DATE) == now.get(Calendar.DATE)) {
            text = LocalizedText.getResourceText(StringResources.broadcast_date_today) + "  |  " + timeFormat.format(startTime.getTime());
        } else if (startTime.before(now)) {
            // Compares calendar days. A start before yesterday gives a short German
            // weekday plus dateFormat, e.g. "05.06. | 20:15" after the weekday.
            if (!isDayOffset(startTime, now, -1)) {
                text = startTime.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.GERMAN) + " " + dateFormat.format(startTime.getTime());
            } else {
                text = LocalizedText.getResourceText(StringResources.broadcast_date_yesterday) + "  |  " + timeFormat.format(startTime.getTime());
            }
        } else {
            // Future starts mirror the past case: the next calendar day gives tomorrow's text, and
            // later days give the weekday and date.
            if (!isDayOffset(startTime, now, 1)) {
                text = startTime.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.GERMAN) + " " + dateFormat.format(startTime.getTime());
            } else {
                text = LocalizedText.getResourceText(StringResources.broadcast_date_tomorrow) + "  |  " + timeFormat.format(startTime.getTime());
            }
        }

        return text;
    }

    /**
     * Cloning keeps the caller's calendar intact. Calendar.add rolls over months and years, so
     * with ref on 1 January and offset -1, 31 December of the prior year matches.
     */
    private static boolean isDayOffset(Calendar day, Calendar ref, int offset) {
        Calendar shifted = (Calendar) ref.clone();
        shifted.add(Calendar.DATE, offset);
        return day.get(Calendar.YEAR) == shifted.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == shifted.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns the share of the broadcast elapsed by server time, as a whole percent. Example: for
     * 20:00 to 22:00 at 20:30 it gives 30*100/120 = 25. At 22:30 it gives 125, which is capped to
     * 100. Before the start the value is negative and -1 is returned, as it is on a parse error.
     */
    private int getProgressPercent() {
        try {
            Calendar serverNow = AppUtils.getServerCalendar();

            Calendar start = Calendar.getInstance();
            start.setTime(isoDateFormat.parse(result.getStart()));

            Calendar end = Calendar.getInstance();
            end.setTime(isoDateFormat.parse(result.getEnd()));

            //in time range?
            int percent = (int) (((serverNow.getTimeInMillis() - start.getTimeInMillis()) * 100) / (end.getTimeInMillis() - start.getTimeInMillis()));
            if (percent >= 0 && percent <= 100) {
                return percent;
            } else if (percent >= 100) {
                return 100;
            }
        } catch (ParseException e) {
        }

        return -1;
    }

    /**
     * With both numbers the combined template is used, with one only that number's template, and
     * with neither an empty label. The {season} and {episode} placeholders are filled from the
     * result.
     */
    private String formatSeriesLabel(HuaweiSearchResult result) {
        String label;

        if (TextUtils.isEmpty(result.getEpisodeNumber()) || TextUtils.isEmpty(result.getSeasonNumber())) {
            if (!TextUtils.isEmpty(result.getEpisodeNumber())) {
                label = LocalizedText.getResourceText(StringResources.asset_series_episode)
                        .replace("{episode}", result.getEpisodeNumber());
            } else if (!TextUtils.isEmpty(result.getSeasonNumber())) {
                label = LocalizedText.getResourceText(StringResources.asset_series_season)
                        .replace("{season}", result.getSeasonNumber());
            } else {
                label = "";
            }
        } else {
            label = LocalizedText.getResourceText(StringResources.asset_series_season_episode)
                    .replace("{season}", result.getSeasonNumber())
                    .replace("{episode}", result.getEpisodeNumber());
        }

        return label;
    }

    private void initTimes() {
        try {
            // The ISO parser is set to UTC while the display formats use the device's default
            // zone, so labels show local times.
            isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateFormat.setTimeZone(TimeZone.getDefault());
            timeFormat.setTimeZone(TimeZone.getDefault());
            now = Calendar.getInstance();
            startTime = Calendar.getInstance();
            endTime = Calendar.getInstance();

            // The current time comes from Clock, while the progress bar uses the server calendar
            // from AppUtils instead.
            now.setTimeInMillis(Clock.getInstance().getTimeInMillis());
            startTime.setTime(isoDateFormat.parse(result.getStart()));
            endTime.setTime(isoDateFormat.parse(result.getEnd()));
        } catch (Exception e) {
            // Any exception while parsing leaves all three null, and formatBroadcastDate then
            // returns an empty string.
            now = null;
            startTime = null;
            endTime = null;
        }
    }

    private void onItemClicked(View view) {
        new OpenDetailsTask(SearchResultModule.this, view).executeAndReturn();
    }

    private void bindChannelLogo(VodAssetViewHolder holder) {
        String channelLogoUrl = null;

        // Only broadcasts look up a logo: the OTT channel cache is tried first, then the IPTV one,
        // both by the result's channel id.
        if (HuaweiSearchItemType.TV_BROADCAST == result.getType()) {
            EntertainTvServices services = ServiceLocator.huaweiService;

            HuaweiChannel channel = services.channel().ott().getCachedChannelByExternalCode(result.getChannelId());
            if (channel == null) {
                channel = services.channel().iptv().getCachedChannelByExternalCode(result.getChannelId());
            }
            if (channel != null) {
                channelLogoUrl = channel.getChannelLogoUrl();
            }
        }

        // The logo and gradient are shown or hidden together, so non-broadcasts and channels
        // without a logo show neither.
        if (TextUtils.isEmpty(channelLogoUrl)) {
            holder.channelLogo.setVisibility(View.GONE);
            holder.gradient.setVisibility(View.GONE);
        } else {
            holder.channelLogo.setVisibility(View.VISIBLE);
            holder.gradient.setVisibility(View.VISIBLE);
            ImageLoader.load(ImageUrlBuilder.buildViewImageUrl(channelLogoUrl, holder.channelLogo)).into(holder.channelLogo);
        }
    }

    @Override
    public void onBindViewHolder(VodAssetViewHolder holder) {
        holder.itemView.setOnClickListener(clickListener);

        // 16:9
        holder.frameLayout.setAspect(16.0f / 9.0f);
        // The dimension handed to setAdjust depends on whether the containing module view is
        // vertical.
        holder.frameLayout.setAdjust(holder.moduleView.isVertical() ? AspectRatioHelper.Dimension.HEIGHT : AspectRatioHelper.Dimension.WIDTH);

        // broadcast content
        bindChannelLogo(holder);

        if (result.getType() == HuaweiSearchItemType.TV_BROADCAST) {
            // -1 means there is no progress to show, which hides the bar a reused holder might
            // still display.
            int progress = getProgressPercent();
            if (progress != -1) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(progress);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
            holder.setTitles(result.getTitle(), formatBroadcastDate(result));
        } else if (result.getVodType() == HuaweiSearchItemVodType.MOVIE) {
            holder.setTitles(result.getTitle(), null);
        } else {
            holder.setTitles(result.getTitle(), formatSeriesLabel(result));
        }
    }

    @Override
    public VodAssetViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new VodAssetViewHolder(moduleView);
    }

    @Override
    public void onViewMeasured(VodAssetViewHolder holder) {
        final String imageUrl;
        // The image is picked in this order: the first scene, then the wide poster, then the wide
        // poster without a title, then the plain poster.
        if (result.getScenes() != null && !result.getScenes().isEmpty()) {
            imageUrl = result.getScenes().get(0);
        } else if (result.getPosterWide() != null) {
            imageUrl = result.getPosterWide();
        } else if (result.getPosterWideNoTitle() != null) {
            imageUrl = result.getPosterWideNoTitle();
        } else {
            imageUrl = result.getPoster();
        }

        // The image view is passed to the URL builder, and the VOD placeholder shows until the
        // image arrives.
        ImageLoader
                .load(ImageUrlBuilder.buildViewImageUrl(imageUrl, holder.image))
                .placeholder(DrawableIds.placeholder_vod)
                .into(holder.image);
    }
}
