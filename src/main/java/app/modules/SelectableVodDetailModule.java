/*
 * Renders one VOD asset row in a list that can switch into a selection mode. When the inherited
 * checkboxVisible flag is set, the row shows a checkbox and a tap toggles it; otherwise a tap
 * opens the asset's detail page through a deep link. The base class drives binding through the
 * bind and describe hooks overridden here. This class supplies the thumbnail, bookmark progress,
 * title and a type-dependent subtitle from the item's content information, and hides the recording
 * image, play button and action images. Selection state is kept in the inherited
 * recordingIconVisible flag, and each change is forwarded to the toggle listener.
 */
package app.modules;

import app.core.ServiceLocator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasContentInformation;
import de.meldalio.entertaintv.services.model.vodas.bookmark.LocalPlayerBookmarkItem;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.components.DetailTypeBadgeView;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AgeRatingOverride;
import de.meldalio.entertaintv.smartphone.utils.DeepLinkHelper;
import de.meldalio.entertaintv.smartphone.utils.EpisodeTitleFormatter;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Navigator;

import app.resources.ColorIds;
import app.resources.StringResources;
import app.ui.holder.AssetListItemViewHolder;

import java.util.List;

public class SelectableVodDetailModule extends BaseListItem<VodasAssetDetailsContent> {

    private final VodasContentInformation contentInfo;
    /**
     * May be null, in which case selection changes are only stored in recordingIconVisible.
     */
    private final BaseListItem.ItemToggleListener<VodasAssetDetailsContent> selectionListener;

    public SelectableVodDetailModule(final Context context,
                                     VodasAssetDetailsContent item,
                                     ItemToggleListener<VodasAssetDetailsContent> listener) {
        super(context, item);
        selectionListener = listener;
        // Captured once. When null, the thumbnail and subtitle are left unbound, progress is
        // hidden and the title is empty.
        contentInfo = item.getContentInformation();
    }

    @Override
    protected void bindBadge(DetailTypeBadgeView badge) {
        badge.setLeftText(LocalizedText.getResourceText(StringResources.detail_badge_vod));
        badge.setLeftColorResId(ColorIds.description_vod_color);
        // The right side is blank; no rental time is shown for selectable rows.
        badge.setRightText("");
    }

    @Override
    protected void bindRecordingImage(ImageView view) {
        view.setVisibility(View.GONE);
    }

    @Override
    protected void bindActions(AssetListItemViewHolder holder) {
        // The listener is cleared first, so the setChecked below does not fire a listener left by
        // an earlier binding of this recycled holder.
        holder.deleteCheckBox.setOnCheckedChangeListener(null);
        if (checkboxVisible) {
            holder.deleteCheckBox.setVisibility(View.VISIBLE);
            // Restores this item's saved selection, which is held in recordingIconVisible.
            holder.deleteCheckBox.setChecked(recordingIconVisible);
            holder.deleteCheckBox.setOnCheckedChangeListener((v, b) -> onSelectionChanged(v, b));
        } else {
            holder.deleteCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindThumbnail(ImageView holder) {
        if (contentInfo == null) {
            return;
        }
        // The URL is built from the item's content image URL together with the target view; the
        // view shows a black placeholder until the image loads.
        final String url = ImageUrlBuilder.buildViewImageUrl(item.getContentImageUrl(), holder);
        ImageLoader.load(url).placeholder(ColorIds.black).into(holder);
    }

    @Override
    protected void describePlayButton(ImageView imageView) {
        super.describePlayButton(imageView);
        // The base describe step runs first. The button is then made invisible, so it keeps its
        // layout space, and its listener is removed, so rows here never play from it.
        imageView.setVisibility(View.INVISIBLE);
        imageView.setOnClickListener(null);
    }

    @Override
    protected void bindProgress(ProgressBar holder) {
        // Progress is shown only for movie and episode types, compared case-insensitively. Other
        // types and missing content info hide the bar.
        if (contentInfo != null
                && ("movie".equalsIgnoreCase(item.getType()) || "episode".equalsIgnoreCase(item.getType()))) {
            LocalPlayerBookmarkItem localBookmarkItem = ServiceLocator.vodasService.bookmark().getBookmark(contentInfo.getId());
            int bookmarkProgressRounded = contentInfo.getBookmarkProgressRounded(localBookmarkItem);
            // A rounded value of zero hides the bar rather than showing an empty one.
            if (bookmarkProgressRounded == 0) {
                holder.setVisibility(View.GONE);
            } else {
                // With a maximum of 100, the value reads as a percentage; for example, 42 fills 42
                // of 100 steps.
                holder.setMax(100);
                holder.setProgress(bookmarkProgressRounded);
                holder.setVisibility(View.VISIBLE);
                // The tint is whatever AgeRatingOverride.getValueOrDefault returns, with the
                // accentDarker color passed as the default.
                holder.setProgressTintList(
                        ColorStateList.valueOf(
                                AgeRatingOverride.getInstance().getValueOrDefault(
                                        holder.getContext().getColor(ColorIds.accentDarker))));
            }
        } else {
            holder.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindInfo(final AssetListItemViewHolder holder) {
        holder.actionImagesLayout.setVisibility(View.GONE);
    }

    @Override
    protected void bindSubtitle(final TextView holder) {
        if (contentInfo == null) {
            return;
        }
        // Falls back to yearFrom when year is null or empty, since TextUtils.isEmpty treats both
        // the same.
        String yearText = !TextUtils.isEmpty(contentInfo.getYear()) ? contentInfo.getYear() : contentInfo.getYearFrom();
        String additionalInfoText = "";
        // Movie or episode gives "year  |  duration  |  rating". For example, year 2019 and
        // runtime 95 produce 2019, the minutes text for 95, then the rating text.
        if ("movie".equalsIgnoreCase(item.getType()) || "episode".equalsIgnoreCase(item.getType())) {
            additionalInfoText = LocalizedText.getFormattedResource(
                    StringResources.details_duration_minutes,
                    KeyValue.ofSingle("duration", String.valueOf(contentInfo.getRuntime())));
            additionalInfoText = yearText + "  |  " + additionalInfoText;

            String cpText = getChildProtectionText();
            additionalInfoText += "  |  " + cpText;
        } else if ("series".equalsIgnoreCase(item.getType())) {
            String cpText = getChildProtectionText();
            List<VodasAssetDetailsContent> seasons = ((VodasAssetDetailsContent) item).getSeasons();
            if (!ServiceTools.isEmpty(seasons)) {
                String seasonsText = LocalizedText.getFormattedResource(
                        seasons.size() > 1 ? StringResources.details_seasons_count : StringResources.details_season_count,
                        KeyValue.ofSingle("seasons", String.valueOf(seasons.size())));
                additionalInfoText = "  |  " + seasonsText;
            } else {
                List<VodasAssetDetailsContent> episodes = ((VodasAssetDetailsContent) item).getEpisodes();
                if (!ServiceTools.isEmpty(episodes)) {
                    String episodesText = LocalizedText.getFormattedResource(
                            episodes.size() > 1 ? StringResources.details_episodes_count_short : StringResources.details_episode_count_short,
                            KeyValue.ofSingle("episodes", String.valueOf(episodes.size())));
                    additionalInfoText = "  |  " + episodesText;
                } else {
                    additionalInfoText = "  |  " + LocalizedText.getResourceText(StringResources.asset_series);
                }
            }
            // For example, year 2020 with 3 seasons gives "2020  |  <3 seasons text>  |
            // <rating>".
            additionalInfoText = yearText + additionalInfoText + "  |  " + cpText;
        } else if ("season".equalsIgnoreCase(item.getType())) {
            String cpText = getChildProtectionText();
            // Season rows count episodesProduced from the content info. With zero, the count
            // segment is dropped and the text becomes "year  |  rating".
            int episodes = contentInfo.getEpisodesProduced();
            if (episodes > 0) {
                String episodesText = LocalizedText.getFormattedResource(
                        episodes > 1 ? StringResources.details_episodes_count_short : StringResources.details_episode_count_short,
                        KeyValue.ofSingle("episodes", String.valueOf(episodes)));
                additionalInfoText = "  |  " + episodesText;

            }
            additionalInfoText = yearText + additionalInfoText + "  |  " + cpText;
        }
        // Types other than movie, episode, series and season set an empty subtitle.
        holder.setText(additionalInfoText);
    }

    @Override
    protected void bindTitle(final TextView holder) {
        String title = "";
        if (contentInfo != null) {
            // Passing true asks the formatter to include season information. Without content info
            // the title stays empty.
            title = EpisodeTitleFormatter.fromAssetDetailsWithSeason(item, true);
        }
        holder.setText(title);
    }

    private String getChildProtectionText() {
        return LocalizedText.getRatingText(contentInfo.getChildProtectionLevel());
    }

    private void onSelectionChanged(CompoundButton buttonView, boolean isChecked) {
        // Saved so the next bindActions restores this checkbox state on whichever holder shows the
        // item.
        recordingIconVisible = isChecked;
        if (selectionListener != null) {
            selectionListener.onToggle(item, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // In selection mode a tap toggles the inherited checkBox instead of navigating.
        if (checkboxVisible) {
            checkBox.setChecked(!checkBox.isChecked());
        } else {
            if (item.getContentInformation() != null) {
                // The deep link is built from the content id and opened with no extra arguments.
                String url = DeepLinkHelper.buildDetailUrl(item.getContentInformation().getId());
                Navigator.openVodasPage(v.getContext(), url, null);
            } else {
                // Without content information there is no id to link to, so an error snackbar with
                // a localized user text is shown instead.
                Snackbar.error(v.getContext(), LocalizedText.getUserText("1002002"));
            }
        }
    }

    @Override
    public void onBindViewHolder(AssetListItemViewHolder holder) {
        super.onBindViewHolder(holder);
        // Applied after the base bind, so the bottom divider follows the inherited chevronHidden
        // flag.
        holder.bottomLine.setVisibility(chevronHidden ? View.GONE : View.VISIBLE);
    }
}
