/*
 * Search result item for a single broadcast or a group. A group shows an arrow, the action images
 * and a subtitle with its entry count. A single broadcast shows a subtitle made of a day label,
 * the start time and the rating, plus the channel logo and a progress bar. The day label is chosen
 * by checking today, tomorrow and yesterday in that order, falling back to a dd.MM.yy date.
 */
package app.search.items;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.text.TextBuilder;
import app.ui.holder.AssetListItemViewHolder;

import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchItemType;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResult;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.EpisodeTitleFormatter;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.StringResources;

import time.Clock;

import java.util.Calendar;
import java.util.Date;

public class ProgramSearchItem extends ModuleItemFactory {

    public ProgramSearchItem(Context context, HuaweiSearchResult result, int index, ItemClickListener clickListener) {
        super(context, result, index, clickListener);
    }

    @Override
    protected void bindProgress(ProgressBar progressBar) {
        Date startDate = result.getStartDate();
        Date endDate = result.getEndDate();

        // Without both dates no progress can be computed, so the bar is hidden.
        if (startDate == null || endDate == null) {
            progressBar.setVisibility(GONE);
        } else {
            progressBar.setMax(100);

            long startTimestamp = startDate.getTime();
            long endTimestamp = endDate.getTime();
            // The helper's result is treated as a fraction and scaled to the bar's maximum of 100.
            // The cast truncates, so 0.999 becomes 99.
            int progressValue = (int) (
                    Utils.getCurrentTimeProgressPercent(startTimestamp, endTimestamp) * 100.0
            );
            progressBar.setProgress(progressValue);
            // Values of exactly 0 or 100 hide the bar, so it shows only for values strictly
            // between them.
            if (progressValue != 0 && progressValue != 100) {
                progressBar.setVisibility(VISIBLE);
            } else {
                progressBar.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void bindInfo(AssetListItemViewHolder holder) {
        // isProgram is true only for GROUP results, which get the arrow and the action images.
        boolean isProgram = result.getType() == HuaweiSearchItemType.GROUP;

        holder.arrowIcon.setVisibility(isProgram ? VISIBLE : GONE);
        holder.actionImagesLayout.setVisibility(isProgram ? VISIBLE : GONE);
        holder.errorIcon.setVisibility(GONE);
        // super.bindInfo is not called, so this method replaces the base info binding; the error
        // icon and download button are always hidden.
        holder.downloadButton.setVisibility(GONE);
    }

    @Override
    protected void bindSubtitle(TextView textView) {
        super.bindSubtitle(textView);

        // A group's subtitle is the localized search_groupe_number_metadata text with the result
        // size under the key number. The method then returns, so the date logic is skipped.
        if (result.getType() == HuaweiSearchItemType.GROUP) {
            textView.setVisibility(VISIBLE);
            textView.setText(
                    LocalizedText.getFormattedResource(
                            StringResources.search_groupe_number_metadata,
                            KeyValue.ofSingle("number", result.getSize() + "")
                    )
            );
            return;
        }

        Date date = result.getStartDate();
        if (date == null) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);

            TextBuilder builder = new TextBuilder();

            // The first matching day label wins. A start date outside these three days is shown as
            // a date, e.g. 05.03.24.
            if (isToday()) {
                builder.addText(LocalizedText.getResourceText(StringResources.broadcast_date_today));
            } else if (isTomorrow()) {
                builder.addText(LocalizedText.getResourceText(StringResources.broadcast_date_tomorrow));
            } else if (isYesterday()) {
                builder.addText(LocalizedText.getResourceText(StringResources.broadcast_date_yesterday));
            } else {
                builder.addText(Utils.formatTimestamp("dd.MM.yy", date.getTime()));
            }

            // The start time as HH:mm and the rating text follow the day label, with "  |  " as
            // the separator.
            builder.addOptionalText("  |  ").addText(Utils.formatTimestamp("HH:mm", date.getTime()))
                    .addOptionalText("  |  ").addText(getRatingText());
            textView.setText(builder.build());
        }
    }

    @Override
    protected void bindTitle(TextView textView) {
        textView.setText(EpisodeTitleFormatter.fromSearchResult(result));
    }

    @Override
    protected void bindRecordingImage(ImageView imageView) {
        imageView.setVisibility(VISIBLE);
        // The channel logo goes into the recording-image slot, which is made visible for every
        // program result.
        ImageLoader.load(ChannelHelper.formatText(result.getChannelLogo())).into(imageView);
    }

    private boolean isToday() {
        // Today is measured against the Clock instance's time, while tomorrow and yesterday shift
        // Calendar's current time by one day.
        return isInRange(Clock.getInstance().currentTimeMillis());
    }

    private boolean isTomorrow() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 1);
        return isInRange(cal.getTimeInMillis());
    }

    private boolean isYesterday() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -1);
        return isInRange(cal.getTimeInMillis());
    }

    /**
     * True when the start date falls within the day containing the timestamp, bounds included, as
     * given by Utils.getDayStartEndTimePair. It needs a non-null start date; bindSubtitle calls
     * the day checks only after its null check.
     */
    private boolean isInRange(long timestamp) {
        long assetTime = result.getStartDate().getTime();
        Pair<Long, Long> dayStartEndTime = Utils.getDayStartEndTimePair(timestamp);
        return assetTime >= dayStartEndTime.first &&
                assetTime <= dayStartEndTime.second;
    }
}
