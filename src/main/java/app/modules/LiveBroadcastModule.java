/*
 * Renders a live broadcast tile for an item whose start and end times are in epoch milliseconds,
 * with a date label, a progress bar and channel and programme images. Each bind first refreshes
 * the now, start and end calendars from the shared Clock and the item. It then derives the label
 * and the progress from those three calendars, so both depend on updateTimes having run first.
 * Subclasses supply only the channel image URL through getTileImageUrl. The programme image is
 * loaded separately in onViewMeasured.
 */
package app.modules;

import app.ui.holder.VodAssetViewHolder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

import de.meldalio.entertaintv.services.model.LiveItem;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.DrawableIds;
import app.resources.StringResources;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import ui.aspect.AspectRatioHelper;

import time.Clock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public abstract class LiveBroadcastModule<T extends LiveItem> extends Module<VodAssetViewHolder> {

    /**
     * The constructor creates both formatters again through createFormatters, and updateTimes
     * gives them the default time zone on every bind.
     */
    protected SimpleDateFormat startTimeFormat = new SimpleDateFormat("dd.MM. | HH:mm"), timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * All three are refreshed together on each bind and set to null together if that fails, which
     * the label and progress methods read as "no time data".
     */
    protected Calendar now, start, end;
    protected T item;
    protected boolean highlighted;
    /**
     * Passed with highlighted to updateIndexNumber on each bind; it stays 0 unless
     * setBadgeResource is called.
     */
    protected int badgeResource;
    protected String imageCacheKey;
    protected String labelKey;

    public LiveBroadcastModule(T item, boolean highlighted, String labelKey) {
        this.item = item;
        this.highlighted = highlighted;
        this.labelKey = labelKey;
        createFormatters();
    }

    /**
     * Checks run in a fixed order: no clock gives "", missing times give the title, a running show
     * gives "on air", and a start on today's date gives "today" with the time. Otherwise the label
     * is "yesterday" or "tomorrow" when the start is one day away, and a German short weekday with
     * "dd.MM. | HH:mm" for anything further off.
     */
    private String getDateLabel() {
        if (now == null) {
            return "";
        }

        // A start or end of 0 counts as missing, so the title is shown in place of a date.
        if (item.getStartMillis() == 0 || item.getEndMillis() == 0) {
            return item.getTitle();
        }

        // This is checked before "today", so a show running now reads "on air" even though it also
        // started today.
        if (start.before(now) && end.after(now)) {
            return LocalizedText.getResourceText(StringResources.broadcast_date_onair);
        } else if (start.get(Calendar.YEAR) == now.get(Calendar.YEAR) && start.get(Calendar.MONTH) == now.get(Calendar.MONTH) && start.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
            return LocalizedText.getResourceText(StringResources.broadcast_date_today) + "  |  " + timeFormat.format(start.getTime());
        } else if (start.before(now)) {
            // Example: a start on Monday at 22:00 and now on Tuesday at 08:00 give a dayAfterStart
            // on Tuesday, so the label is "yesterday | 22:00". A start on Saturday gives the
            // weekday form.
            Calendar dayAfterStart = (Calendar) start.clone();
            dayAfterStart.add(Calendar.DAY_OF_MONTH, 1);
            if (!isSameDay(dayAfterStart, now)) {
                return start.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.GERMAN) + " " + startTimeFormat.format(start.getTime());
            } else {
                return LocalizedText.getResourceText(StringResources.broadcast_date_yesterday) + "  |  " + timeFormat.format(start.getTime());
            }
        } else {
            // For a future start, stepping back one day finds "tomorrow". Example: now on Monday
            // and a start on Tuesday at 20:15 give "tomorrow | 20:15".
            Calendar dayBeforeStart = (Calendar) start.clone();
            dayBeforeStart.add(Calendar.DAY_OF_MONTH, -1);
            if (!isSameDay(dayBeforeStart, now)) {
                return start.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.GERMAN) + " " + startTimeFormat.format(start.getTime());
            } else {
                return LocalizedText.getResourceText(StringResources.broadcast_date_tomorrow) + "  |  " + timeFormat.format(start.getTime());
            }
        }
    }

    /**
     * Compares the year with the day of the year, so the Dec 31 + 1 day case from the callers
     * lands on Jan 1 of the next year and still matches.
     */
    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns the elapsed share of the broadcast as 0 to 100, or -1 to hide the bar. Example:
     * start 20:00, end 21:00, now 20:15 gives 900000 * 100 / 3600000 = 25. A zero-length broadcast
     * gives 0.
     */
    private int getProgressPercent() {

        if (now == null) {
            return -1;
        }

        long duration = end.getTimeInMillis() - start.getTimeInMillis();
        int progress;

        if (duration != 0) {
            progress = (int) ((now.getTimeInMillis() - start.getTimeInMillis()) * 100 / duration);
        } else {
            progress = 0;
        }

        // A show that has ended is pinned at 100. A show not yet started gives a negative value,
        // which becomes -1 so the bar is hidden.
        if (progress < 0 || progress > 100) {
            if (progress >= 100) {
                progress = 100;
            } else {
                progress = -1;
            }
        }

        return progress;

    }

    /**
     * Reads the shared Clock, not the system time, for "now". Any exception leaves all three
     * calendars null together, which the label and progress methods check through now.
     */
    private void updateTimes() {
        try {
            startTimeFormat.setTimeZone(TimeZone.getDefault());
            timeFormat.setTimeZone(TimeZone.getDefault());
            now = Calendar.getInstance();
            start = Calendar.getInstance();
            end = Calendar.getInstance();
            now.setTimeInMillis(Clock.getInstance().currentTimeMillis());
            start.setTimeInMillis(item.getStartMillis());
            end.setTimeInMillis(item.getEndMillis());
        } catch (Exception e) {
            now = null;
            start = null;
            end = null;
        }
    }

    public T getItem() {
        return item;
    }

    protected void createFormatters() {
        startTimeFormat = new SimpleDateFormat("dd.MM. | HH:mm");
        timeFormat = new SimpleDateFormat("HH:mm");
    }

    public void onBindViewHolder(VodAssetViewHolder holder) {

        updateTimes();

        holder.updateIndexNumber(highlighted, badgeResource);

        holder.setTitles(item.getTitle(), getDateLabel());

        holder.frameLayout.setAspect(item.getImageAspect());
        holder.frameLayout.setAdjust(holder.moduleView.isVertical() ? AspectRatioHelper.Dimension.HEIGHT : AspectRatioHelper.Dimension.WIDTH);

        // Chooses between two logo views. With a valid URL, the logo goes into channelLogo when
        // the item has its own image, and into fallbackChannelLogo with a placeholder when it does
        // not.
        String imageUrl = ChannelHelper.formatText(getTileImageUrl());

        if (ServiceTools.isUrl(imageUrl)) {
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                ImageLoader.load(imageUrl).into(holder.channelLogo);
                holder.channelLogo.setVisibility(View.VISIBLE);
                holder.fallbackChannelLogo.setVisibility(View.GONE);
            } else {
                ImageLoader.load(imageUrl).placeholder(DrawableIds.placeholder_live).into(holder.fallbackChannelLogo);
                holder.channelLogo.setVisibility(View.GONE);
                holder.fallbackChannelLogo.setVisibility(View.VISIBLE);
            }
        } else {
            // Without a valid URL, no logo is loaded; the fallback view shows the live placeholder
            // only when the item has no image of its own.
            holder.channelLogo.setVisibility(View.GONE);
            if (TextUtils.isEmpty(item.getImageUrl())) {
                holder.fallbackChannelLogo.setVisibility(View.VISIBLE);
                holder.fallbackChannelLogo.setImageResource(DrawableIds.placeholder_live);
            } else {
                holder.fallbackChannelLogo.setVisibility(View.GONE);
            }
        }
        holder.gradient.setVisibility(View.VISIBLE);

        int progress = getProgressPercent();

        if (progress != -1) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(progress);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The result is passed through ChannelHelper.formatText and is only loaded when
     * ServiceTools.isUrl accepts it.
     */
    protected abstract String getTileImageUrl();

    @Override
    public VodAssetViewHolder onCreateViewHolder(ModuleView root) {
        return new VodAssetViewHolder(root);
    }

    /**
     * The programme image is loaded only after measuring, and the measured view is passed along
     * with imageCacheKey to the URL builder. An item without an image hides the view.
     */
    @Override
    public void onViewMeasured(VodAssetViewHolder holder) {
        super.onViewMeasured(holder);
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            String url = ImageUrlBuilder.buildDualSourceImageUrl(item.getImageUrl(), imageCacheKey, holder.image);
            ImageLoader.load(url).placeholder(DrawableIds.placeholder_live).into(holder.image);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.GONE);
        }
    }

    public void setItem(T item) {
        this.item = item;
    }

    /**
     * Returns this so calls can be chained after the constructor.
     */
    public LiveBroadcastModule setBadgeResource(int resId) {
        this.badgeResource = resId;
        return this;
    }

    public LiveBroadcastModule<T> setImageCacheKey(String imageCacheKey) {
        this.imageCacheKey = imageCacheKey;
        return this;
    }

}
