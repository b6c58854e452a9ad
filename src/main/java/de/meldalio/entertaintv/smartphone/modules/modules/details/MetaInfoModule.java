/*
 * Builds the one-line meta text for a details asset. The parts are a year or date, a season or
 * episode count, a runtime and the child protection rating, joined with "  |  ". It then fills the
 * badge: a left VOD label and a right playable, purchased or time-left label. The details field
 * comes from DetailsModule and is set in the constructor. The fluent setters must be called before
 * binding, because onBindViewHolder reads shortDate and backgroundColor each time it runs.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.details;

import app.core.ServiceLocator;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasContentInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.services.util.Time;
import de.meldalio.entertaintv.services.util.TimeUntil;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DrmCapabilityHelper;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.StringResources;

import hu.sydator.commons.widgets.modular.ModuleView;

import java.util.Date;
import java.util.List;

import app.detail.modules.DetailsModule;
import app.detail.modules.DetailListBuilder;

import viewholder.MetaInfoViewHolder;

public class MetaInfoModule extends DetailsModule<MetaInfoViewHolder> {

    @Override
    public int getItemViewType() {
        // Makes the view type depend on the layout id, matching onCreateViewHolder, which builds
        // the holder with that same layout.
        return super.getItemViewType() * subtitleLayout;
    }

    @Override
    public MetaInfoViewHolder onCreateViewHolder(ModuleView parent) {
        return new MetaInfoViewHolder(parent, subtitleLayout);
    }

    private int subtitleLayout = LayoutIds.module_details_subtitle;
    /**
     * Only read for sport assets: false shows just the year of availableSince, true shows a
     * formatted day and time.
     */
    private boolean shortDate;
    /**
     * Transparent by default and applied to the item view on every bind.
     */
    private int backgroundColor = Color.TRANSPARENT;
    private final List<VodasProductSuggestion> productSuggestions;

    public MetaInfoModule(VodasAssetDetailsContent details, List<VodasProductSuggestion> productSuggestions) {
        this.details = details;
        this.productSuggestions = productSuggestions;
    }

    /**
     * Package-private fluent setter, so it can be chained right after the constructor.
     */
    MetaInfoModule setShortDate(boolean shortDate) {
        this.shortDate = shortDate;
        return this;
    }

    /**
     * Set color for the Layout Background
     *
     * @return MetaInfoModule
     */
    public MetaInfoModule setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * An empty or null string comes back unchanged, so no part ever starts with a separator. For
     * example, "2019" becomes "2019  |  " and "" stays "".
     */
    private static String appendSeparator(String s) {
        return TextUtils.isEmpty(s) ? s : (s + "  |  ");
    }

    @Override
    public void onBindViewHolder(MetaInfoViewHolder viewHolder) {
        viewHolder.itemView.setBackgroundColor(backgroundColor);

        // Despite its name, this collects the whole meta line, and it is reused later for the
        // badge text.
        String year = "";
        VodasContentInformation i = details.getContentInformation();
        if (details.isSport()) {
            if (!shortDate) {
                year = AppUtils.getYear(i.getAvailableSince());
            } else {
                // If the date cannot be formatted, the null result is skipped and the date part
                // stays empty.
                String date = AppUtils.formatDayTime(i.getAvailableSince());
                if (date != null) {
                    year += date;
                }
            }
        } else if (details.isSeries()) {
            // Gives "2010 - 2015", or just "2010" when there is no end year. Without a start year
            // the part stays empty.
            if (i.getYearFrom() != null) {
                year += i.getYearFrom() + "";
                if(i.getYearTo() != null) {
                    year += " - " + i.getYearTo();
                }
            }
        } else {
            if (i.getYear() != null) {
                year += i.getYear() + "";
            }
        }
        // The count part is only added when multi-asset information exists and reports at least
        // one subordinate asset.
        if ((details.isSeason() || details.isSeries()) && details.getMultiAssetInformation() != null && details.getMultiAssetInformation().getNumberOfSubordinateAssets() > 0) {
            if (details.isSeries()) {
                // For a series, only sub-assets that are seasons are counted, not
                // getNumberOfSubordinateAssets. Exactly one season picks the singular resource.
                int seasonCount = 0;
                for (VodasAssetDetailsContent content : details.getMultiAssetInformation().getSubAssetDetails()) {
                    if (content.isSeason()) {
                        seasonCount++;
                    }
                }
                if (seasonCount >= 1) {
                    year = appendSeparator(year) + LocalizedText.getFormattedResource(seasonCount == 1 ? StringResources.details_season_count : StringResources.details_seasons_count, KeyValue.ofSingle("seasons", String.valueOf(seasonCount)));
                }
            } else if (!AppUtils.isEmptyCollection(details.getMultiAssetInformation().getSubAssetDetails())) {
                // For a season, the subordinate asset count is shown as the episode count, but
                // only when the sub-asset list is not empty.
                int episodeCount = details.getMultiAssetInformation().getNumberOfSubordinateAssets();
                if (episodeCount >= 1) {
                    year = appendSeparator(year) + LocalizedText.getFormattedResource(episodeCount == 1 ? StringResources.details_episode_count_short : StringResources.details_episodes_count_short, KeyValue.ofSingle("episodes", String.valueOf(episodeCount)));
                }
            }
        }

        // Runtime is added only for episodes, movies and sport with a positive runtime. For
        // example, "2019" becomes "2019  |  " followed by the minutes text.
        if ((details.isEpisode() || details.isMovie() || details.isSport()) && i.getRuntime() > 0) {
            year = appendSeparator(year) + LocalizedText.getFormattedResource(StringResources.details_duration_minutes, KeyValue.ofSingle("duration", i.getRuntime() + ""));
        }
        // A separator is always placed before the rating unless nothing came before it. A movie
        // from 2019 with a runtime of 120 reads "2019  |  <minutes>  |  <rating>".
        year = appendSeparator(year);

        if (i.childProtectionUnrated()) {
            year += LocalizedText.getResourceText(StringResources.details_meta_rating_unknown);
        } else {
            year += LocalizedText.getFormattedResource(StringResources.details_meta_rating, KeyValue.ofSingle("rating", i.getChildProtectionLevel()));
        }

        viewHolder.metaText.setText(year);


        // Episodes get no left badge and the secondary text color. Every other type gets the VOD
        // badge and white text.
        if (details.isEpisode()) {
            viewHolder.badgeView.setLeftText(null);
            viewHolder.metaText.setTextColor(ContextCompat.getColor(viewHolder.getContext(), ColorIds.primaryTextSecondary));
        } else {
            viewHolder.badgeView.setLeftText(LocalizedText.getResourceText(StringResources.detail_badge_vod));
            viewHolder.badgeView.setLeftColorResId(ColorIds.description_vod_color);
            viewHolder.metaText.setTextColor(ContextCompat.getColor(viewHolder.getContext(), ColorIds.white));
        }

        // An instant-usage partner shows the playable badge and skips the bookmark check entirely.
        if (DetailListBuilder.hasInstantUsagePartner(productSuggestions)) {
            viewHolder.badgeView.setRightText(LocalizedText.getResourceText(StringResources.detail_badge_playable));
        } else {
            if (ServiceLocator.vodasService.bookmark().isPartOfMyMoviesIds(details.getContentInformation().getId())) {
                // The rental end date decides the right badge. Null means a lasting purchase, 0
                // means no badge, and any other value counts down.
                Date availableUntil = details.getRentAvailableUntilDay(DrmCapabilityHelper.isHevcPlaybackSupported(false));
                if(availableUntil == null) {
                    viewHolder.badgeView.setRightText(LocalizedText.getResourceText(StringResources.detail_badge_purchased));
                } else if (availableUntil.getTime() == 0) {
                    viewHolder.badgeView.setRightText(null);
                } else {
                    // Reset to null, so if less than a minute remains, none of the branches below
                    // sets a text and the right badge is cleared.
                    year = null;
                    TimeUntil timeUntil = new TimeUntil(availableUntil.getTime());
                    Time time = timeUntil.getTimeUntilFromNow();
                    // More than one day shows days. One day or any hours shows the total hours, so
                    // 1 day and 5 hours shows 29. Otherwise minutes are shown.
                    if (time.getDaysPart() > 1) {
                        year = LocalizedText.getFormattedResource(StringResources.detail_badge_still_days, KeyValue.ofSingle("days", time.getDaysPart() + ""));
                    } else if (time.getDaysPart() > 0 || time.getHoursPart() > 0) {
                        long hours = (time.getDaysPart() * 24) + time.getHoursPart();
                        year = LocalizedText.getFormattedResource(StringResources.detail_badge_still_hours, KeyValue.ofSingle("hours", hours + ""));
                    } else if (time.getMinutesPart() > 0) {
                        year = LocalizedText.getFormattedResource(StringResources.detail_badge_still_minutes, KeyValue.ofSingle("minutes", time.getMinutesPart() + ""));
                    }
                    viewHolder.badgeView.setRightText(year);
                }
            } else {
                viewHolder.badgeView.setRightText(null);
            }
        }

        // The badge is hidden when badgeView reports both sides empty, and shown again otherwise,
        // because recycled views may keep an old visibility.
        if (viewHolder.badgeView.isEmpty()) {
            viewHolder.badgeView.setVisibility(View.GONE);
        } else {
            viewHolder.badgeView.setVisibility(View.VISIBLE);
        }
    }
}
