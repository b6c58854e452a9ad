/*
 * Binds one program-guide entry into a VOD asset card. Each bind re-reads the current server time
 * and parses the entry's start and end, then derives a relative date label, a progress percentage
 * and the card images from those values. The shared now, startTime and endTime fields are written
 * only by updateTimes, so it must run before formatDateLabel and getProgressPercent. When parsing
 * fails they are nulled, which hides the progress bar and blanks the label. Tapping the card opens
 * the entry's detail screen.
 */
package app.tvdetail;

import app.ui.holder.VodAssetViewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import logging.Logger;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPicture;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Navigator;

import app.core.ServiceLocator;
import app.resources.ColorIds;
import app.resources.StringResources;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BroadcastItemAdapter extends Module<VodAssetViewHolder>
{
    private HuaweiPlayBill playBill;
    /**
     * Set on each bind by updateTimes, and null after a parse failure.
     */
    private Calendar now;
    private Calendar startTime;
    private Calendar endTime;

    /**
     * Used for programs more than one day away from now, so a start of 20:15 three days ago
     * renders as day.month. followed by "| 20:15".
     */
    private final SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd.MM. | HH:mm", Locale.GERMANY);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.GERMANY);
    /**
     * A single listener is reused across binds. It opens the bound play bill with the tapped
     * view's context.
     */
    private View.OnClickListener clickListener = (v) -> openDetail(v);

    public BroadcastItemAdapter(HuaweiPlayBill playBill)
    {
        this.playBill = playBill;
    }

    /**
     * The checks run in order, so a program that is on air shows the on-air text even though it
     * also started today. A program starting exactly at now fails the strict before test and falls
     * to the today branch. Example with now on Monday at 10:00: a start on Sunday at 20:15 is past
     * and one day back, so it gives the yesterday text plus "  |  20:15". A start on Saturday
     * gives the full date format.
     */
    private String formatDateLabel(HuaweiPlayBill playBill)
    {
        // Without both timestamps no date can be worked out, so the program name is shown instead.
        if (TextUtils.isEmpty(this.playBill.getStartTime()) || TextUtils.isEmpty(playBill.getEndTime()))
        {
            return playBill.getName();
        }

        try
        {
            // Currently on air
            if (startTime.before(now) && endTime.after(now))
            {
                return LocalizedText.getResourceText(StringResources.broadcast_date_onair);
            }
            // Today program (not onAir)
            else if ((startTime.get(Calendar.YEAR) == now.get(Calendar.YEAR))
                    && (startTime.get(Calendar.MONTH) == now.get(Calendar.MONTH))
                    && (startTime.get(Calendar.DATE) == now.get(Calendar.DATE)))
            {
                return LocalizedText.getResourceText(StringResources.broadcast_date_today) + "  |  " +
                        timeFormat.format(startTime.getTime());
            }
            // Past program
            else if (startTime.before(now))
            {
                // Before yesterday
                if (!isDayOffset(startTime, now, -1))
                {
                    return fullDateFormat.format(startTime.getTime());
                }
                else
                {
                    return LocalizedText.getResourceText(StringResources.broadcast_date_yesterday) + "  |  " +
                            timeFormat.format(startTime.getTime());
                }
            }
            // Future program
            else
            {
                // After tomorrow
                if (!isDayOffset(startTime, now, 1))
                {
                    return fullDateFormat.format(startTime.getTime());
                }
                else
                {
                    return LocalizedText.getResourceText(StringResources.broadcast_date_tomorrow) + "  |  " +
                            timeFormat.format(startTime.getTime());
                }
            }
        }
        catch (Exception e)
        {
            // If updateTimes failed, startTime and now are null and the first comparison throws,
            // so the label falls back to an empty string.
            Logger.error(e);
            return "";
        }
    }

    /**
     * Compares calendar days, not 24-hour spans. The reference is cloned so the caller's calendar
     * is not changed, moved by offset days, and then matched on year and day-of-year. So 23:59 and
     * 00:01 on the next day count as one day apart.
     */
    private static boolean isDayOffset(Calendar day, Calendar reference, int offset)
    {
        Calendar shifted = (Calendar) reference.clone();
        shifted.add(Calendar.DATE, offset);
        return day.get(Calendar.YEAR) == shifted.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == shifted.get(Calendar.DAY_OF_YEAR);
    }

    private void loadImages(VodAssetViewHolder holder)
    {
        // The picture list only acts as a presence check, and the URL comes from the background
        // image. An empty list clears the drawable so a recycled holder does not keep the previous
        // card's image.
        if (!AppUtils.isEmptyCollection(playBill.getPictures()))
        {
            ImageLoader.load(ImageUrlBuilder.buildViewImageUrl(playBill.getBackgroundImageUrl(), holder.image)).into(holder.image);
        }
        else
        {
            holder.image.setImageDrawable(null);
        }

        // The logo is resolved only from the cached channel list. An empty cache leaves the logo
        // hidden, as onBindViewHolder set it.
        List<HuaweiChannel> cachedChannelList = ServiceLocator.huaweiService.channel().all().getCachedChannelList();
        if (!AppUtils.isEmptyCollection(cachedChannelList))
        {
            for (HuaweiChannel channel : cachedChannelList)
            {
                if (channel.getContentId().equals(playBill.getChannelid()))
                {
                    String logoHref = null;

                    if (!AppUtils.isEmptyCollection(channel.getPictures()))
                    {
                        // Defaults to the first picture and switches to the first one whose image
                        // type is "15".
                        HuaweiPicture logo = channel.getPictures().get(0);
                        for (HuaweiPicture picture : channel.getPictures())
                        {
                            if ("15".equals(picture.getImageType()))
                            {
                                logo = picture;
                                break;
                            }
                        }

                        logoHref = logo.getHref();
                    }

                    // Visibility is set only here because onBindViewHolder has already hidden the
                    // logo.
                    if (logoHref != null)
                    {
                        holder.channelLogo.setVisibility(View.VISIBLE);
                        ImageLoader.load(ImageUrlBuilder.buildViewImageUrl(logoHref, holder.channelLogo)).into(holder.channelLogo);
                    }
                }
            }
        }
    }

    /**
     * Returns the elapsed share of the airtime truncated to an int, or -1 to hide the bar.
     * Example: start 20:00, end 21:00 and now 20:15 give 15*100/60 = 25. After the end the value
     * exceeds 100 and is clamped to 100. Before the start it is negative and gives -1, except when
     * the start is less than one percent of the duration away, where integer division truncates to
     * 0.
     */
    private int getProgressPercent()
    {
        // now is null only after updateTimes failed.
        if (now == null)
        {
            return -1;
        }

        int result = (int) (((now.getTimeInMillis() - startTime.getTimeInMillis()) * 100) / (endTime.getTimeInMillis() - startTime.getTimeInMillis()));

        if (result >= 0 && result <= 100)
        {
            return result;
        }
        else if (result >= 100)
        {
            return 100;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Called at the start of every bind so the label and progress follow the current server time.
     * Any failure nulls all three fields together, and the readers treat that as no timing data.
     */
    private void updateTimes()
    {
        try
        {
            now = AppUtils.getServerCalendar();

            startTime = Calendar.getInstance();
            startTime.setTimeInMillis(AppUtils.parseLocalDateTimeMillis(playBill.getStartTime()));

            endTime = Calendar.getInstance();
            endTime.setTimeInMillis(AppUtils.parseLocalDateTimeMillis(playBill.getEndTime()));
        }
        catch (Exception e)
        {
            now = null;
            startTime = null;
            endTime = null;
        }
    }

    private void openDetail(View v)
    {
        Navigator.openPlayBill(v.getContext(), playBill);
    }

    @Override
    public void onBindViewHolder(VodAssetViewHolder holder)
    {
        // Must come before formatDateLabel and getProgressPercent, which read the fields it sets.
        updateTimes();

        holder.itemView.setOnClickListener(clickListener);
        holder.setTitles(formatDateLabel(playBill), null);

        holder.image.setBackgroundColor(ContextCompat.getColor(holder.getContext(), ColorIds.primaryLight));
        holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.frameLayout.setAspect(1.774f);
        // The logo is hidden again on every bind, and loadImages shows it only when a logo is
        // found, so a recycled holder cannot keep a stale logo.
        holder.channelLogo.setVisibility(View.GONE);
        holder.gradient.setVisibility(View.GONE);
        loadImages(holder);

        int percent = getProgressPercent();
        if (percent != -1)
        {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(percent);
        }
        else
        {
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public VodAssetViewHolder onCreateViewHolder(ModuleView moduleView)
    {
        return new VodAssetViewHolder(moduleView);
    }
}
