/*
 * List row for a downloaded video-on-demand asset. The constructor extracts the stored asset
 * details into content, multiAssetInfo, contentInfo and a child-protection level. It then creates
 * the VodDownloadButtonDelegate and builds the description children. The overridden bind hooks
 * fill the title, subtitle, badge, thumbnail, progress bar and actions from these fields. The
 * delegate drives the download button and reports back through the DownloadCallback methods here:
 * progress, errors, and API tasks that are kept so cancel() can stop them. While offline, rows
 * whose download is not completed are dimmed and show a message on click. When the checkbox is
 * visible, row clicks toggle selection instead, and selection changes are reported to
 * selectionListener.
 */
package app.modules;

import app.core.ServiceLocator;
import app.downloads.DownloadExpiry2;
import app.download.Downloadable;
import app.resources.ColorIds;
import app.resources.StringResources;
import app.ui.holder.AssetListItemViewHolder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasContentInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasMultiAssetInformation;
import de.meldalio.entertaintv.services.model.vodas.bookmark.LocalPlayerBookmarkItem;
import de.meldalio.entertaintv.services.util.Time;
import de.meldalio.entertaintv.services.util.TimeUntil;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.components.DetailTypeBadgeView;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.components.download.DownloadButtonDelegate;
import de.meldalio.entertaintv.smartphone.components.download.VodDownloadButtonDelegate;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DrmCapabilityHelper;
import de.meldalio.entertaintv.smartphone.utils.EpisodeTitleFormatter;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class VodDownloadItemModule extends ExpandableDescriptionModule<Download> implements DownloadButtonDelegate.DownloadCallback, Downloadable, Cancellable {
    protected VodDownloadButtonDelegate downloadButtonDelegate;
    protected Activity activity;
    protected boolean online;
    protected Cancellable task;
    protected VodasAssetDetailsContent content;
    protected BaseListItem.ItemToggleListener<List<Download>> selectionListener;
    protected VodasMultiAssetInformation multiAssetInfo;
    protected VodasContentInformation contentInfo;
    protected String childProtectionLevel;


    /**
     * Free content reads as playable. Otherwise the rental end date decides the text: null means
     * purchased, and an epoch of 0 gives no text. Remaining time of more than one day is shown in
     * days, otherwise in hours, then minutes, and nothing when under a minute is left. For
     * example, 3 days 2 hours gives "3 days", and 0 days 0 hours 30 minutes gives "30 minutes".
     */
    private String getAvailabilityText() {
        String availability;
        if (content.isFree()) {
            availability = LocalizedText.getResourceText(StringResources.detail_badge_playable);
        } else {
            // Whether the device supports HEVC playback is passed in when asking for the rental
            // end date.
            Date availableUntilDate = content.getRentAvailableUntilDay(DrmCapabilityHelper.isHevcPlaybackSupported(true));
            if (availableUntilDate == null) {
                availability = LocalizedText.getResourceText(StringResources.detail_badge_purchased);
            } else if (availableUntilDate.getTime() == 0) {
                availability = "";
            } else {
                TimeUntil timeUntil = new TimeUntil(availableUntilDate.getTime());
                Time time = timeUntil.getTimeUntilFromNow();
                if (time.getDaysPart() > 1) {
                    availability = LocalizedText.getFormattedResource(StringResources.detail_badge_still_days,
                            KeyValue.ofSingle("days", "" + time.getDaysPart()));
                } else if (time.getHoursPart() > 0 || time.getDaysPart() == 1) {
                    // Exactly one day is folded into hours. For example, 1 day 5 hours gives 5 +
                    // 24 = 29 hours, while 0 days 5 hours gives 5.
                    long hours = time.getHoursPart() + (time.getDaysPart() * 24);
                    availability = LocalizedText.getFormattedResource(StringResources.detail_badge_still_hours,
                            KeyValue.ofSingle("hours", "" + hours));
                } else if (time.getMinutesPart() > 0) {
                    availability = LocalizedText.getFormattedResource(StringResources.detail_badge_still_minutes,
                            KeyValue.ofSingle("minutes", "" + time.getMinutesPart()));
                } else {
                    availability = "";
                }
            }
        }
        return availability;
    }

    @Override
    protected void bindRecordingImage(ImageView imageView) {
        // Download rows never show a recording image.
        imageView.setVisibility(View.GONE);
    }

    /**
     * Callback for the selection CheckBox.
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    private void onSelectionChanged(CompoundButton buttonView, boolean isChecked) {
        // The checked state is kept in recordingIconVisible so that bindActions can restore the
        // checkbox when the row is rebound.
        recordingIconVisible = isChecked;

        if (selectionListener != null) {
            // The listener takes a list, so this row's single download is wrapped in a one-element
            // list.
            selectionListener.onToggle(Collections.singletonList(item), isChecked);
        }
    }

    private void openPlayer(View view) {
        PlayerActivity.openDownload(view.getContext(), item);
    }

    private void onActionClicked(View v) {
        downloadButtonDelegate.onClick(activity);
    }

    @Override
    protected void bindBadge(DetailTypeBadgeView badgeLayout) {
        badgeLayout.setLeftText(LocalizedText.getResourceText(StringResources.detail_badge_vod));
        badgeLayout.setLeftColorResId(ColorIds.description_vod_color);
        String leftText = getAvailabilityText();
        // The left side always shows the VOD label; the right side shows the availability text,
        // which may be empty.
        badgeLayout.setRightText(leftText);
    }

    @Override
    protected void bindActions(AssetListItemViewHolder holder) {
        // The old listener is removed before setChecked. Restoring the checked state on a recycled
        // checkbox would otherwise fire another row's selection callback.
        holder.deleteCheckBox.setOnCheckedChangeListener(null);

        if (checkboxVisible) {
            holder.deleteCheckBox.setVisibility(View.VISIBLE);
            holder.deleteCheckBox.setChecked(recordingIconVisible);
            holder.deleteCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSelectionChanged(buttonView, isChecked));
        } else {
            holder.deleteCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindThumbnail(ImageView imageView) {
        // Without content information the thumbnail stays black. Otherwise the image URL is built
        // for this view's size, with black shown while it loads.
        if (contentInfo == null) {
            imageView.setImageResource(ColorIds.black);
            return;
        }
        ImageLoader.load(ImageUrlBuilder.buildViewImageUrl(content.getContentImageUrl(), imageView))
                .placeholder(ColorIds.black)
                .into(imageView);
    }

    @Override
    protected void describePlayButton(ImageView playButton) {
        super.describePlayButton(playButton);

        // The play button appears only for a completed download. INVISIBLE keeps its space, so the
        // row layout does not shift between states.
        if (item != null && item.getState() == Download.DownloadState.COMPLETED) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(this::openPlayer);
        } else {
            playButton.setVisibility(View.INVISIBLE);
            playButton.setOnClickListener(null);
        }
    }

    @Override
    protected void bindProgress(ProgressBar progressBar) {
        // Progress is shown only for movies and episodes. It comes from the local bookmark stored
        // under the content id, rounded on a 0 to 100 scale, and a value of 0 hides the bar.
        if (contentInfo != null && ("movie".equalsIgnoreCase(content.getType()) || "episode".equalsIgnoreCase(content.getType()))) {
            LocalPlayerBookmarkItem bookmark = ServiceLocator.vodasService.bookmark().getBookmark(contentInfo.getId());
            int bookmarkProgress = contentInfo.getBookmarkProgressRounded(bookmark);
            if (bookmarkProgress == 0) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setMax(100);
                progressBar.setProgress(bookmarkProgress);
                progressBar.setVisibility(View.VISIBLE);

            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindInfo(AssetListItemViewHolder holder) {
        holder.actionImagesLayout.setVisibility(View.VISIBLE);

        holder.errorIcon.setVisibility(View.GONE);
        holder.arrowIcon.setVisibility(View.GONE);
        holder.shiftToTvIcon.setVisibility(View.GONE);

        // In selection mode the action images and the download button are hidden so that the
        // checkbox takes over the row.
        holder.actionImagesLayout.setVisibility(checkboxVisible ? View.GONE : View.VISIBLE);

        holder.downloadButton.setVisibility(checkboxVisible ? View.GONE : View.VISIBLE);
        holder.downloadButton.setOnClickListener(this::onActionClicked);

        // Holders are recycled, so the delegate is pointed at this holder's button on every bind
        // and then refreshes it.
        downloadButtonDelegate.setActionButtonView(holder.downloadButton);
        downloadButtonDelegate.onBind();
    }

    @Override
    protected void bindSubtitle(TextView subtitleTextView) {
        // The subtitle joins parts with "  |  ". Its year is getYear(), falling back to
        // getYearFrom() when that is empty. Without content information the subtitle is cleared,
        // and unknown content types also give an empty subtitle.
        String info = "";
        String yearFrom = "";
        if (contentInfo != null) {

            if (!TextUtils.isEmpty(contentInfo.getYear())) {
                yearFrom = contentInfo.getYear();
            } else {
                yearFrom = contentInfo.getYearFrom();
            }
        } else {
            subtitleTextView.setText("");
            return;
        }


        if ("movie".equalsIgnoreCase(content.getType())) {
            info = yearFrom
                    + "  |  "
                    + LocalizedText.getFormattedResource(StringResources.details_duration_minutes, KeyValue.ofSingle("duration", String.valueOf(contentInfo.getRuntime())))
                    + "  |  "
                    + getRatingText();
        } else if ("episode".equalsIgnoreCase(content.getType())) {
            // A missing multi-asset block counts as season 0. Then only the episode number is
            // shown, or nothing if that is also 0.
            int seasonNum = multiAssetInfo == null ? 0 : multiAssetInfo.getSeasonNumber();
            int episodeNum = contentInfo.getAssetOrdinal();
            if (seasonNum > 0 && episodeNum > 0) {
                info = LocalizedText.getFormattedResource(StringResources.asset_series_season_episode_space, new KeyValue.Builder()
                        .add("season", String.valueOf(seasonNum))
                        .add("episode", String.valueOf(episodeNum))
                        .build()
                );
            } else if (episodeNum > 0) {
                info = LocalizedText.getFormattedResource(StringResources.asset_series_episode_short,
                        KeyValue.ofSingle("episode", String.valueOf(episodeNum))
                );
            }
            // The result is year, episode part, then rating. For season 2 episode 5 that reads as
            // the year, the season/episode text and the rating. With no usable numbers the middle
            // part is empty, leaving two separators in a row.
            info = info + "  |  ";
            info = yearFrom + "  |  " + info + getRatingText();
        } else if ("series".equalsIgnoreCase(content.getType())) {
            String count = "";
            List<VodasAssetDetailsContent> seasons = content.getSeasons();
            // Seasons are counted first, and episodes only when there are no seasons. A count
            // above 1 picks the plural resource, so 3 seasons uses the plural and 1 season the
            // singular.
            if (!AppUtils.isEmptyCollection(seasons)) {
                count = "  |  " + LocalizedText.getFormattedResource(seasons.size() > 1 ? StringResources.details_seasons_count : StringResources.details_season_count, KeyValue.ofSingle("seasons", String.valueOf(seasons.size())));
            } else {
                List<VodasAssetDetailsContent> episodes = content.getEpisodes();
                if (!AppUtils.isEmptyCollection(episodes)) {
                    count = "  |  " + LocalizedText.getFormattedResource(episodes.size() > 1 ? StringResources.details_episodes_count_short : StringResources.details_episode_count_short, KeyValue.ofSingle("episodes", String.valueOf(episodes.size())));
                }
            }

            info = yearFrom + count + "  |  " + getRatingText();
        }

        subtitleTextView.setText(info);
    }

    @Override
    protected void bindTitle(TextView titleTextView) {
        if (contentInfo != null) {
            // Movies use their plain title; every other type gets a title formatted from the full
            // asset details.
            if (content.isMovie()) {
                titleTextView.setText(contentInfo.getTitle());
            } else {
                titleTextView.setText(EpisodeTitleFormatter.fromAssetDetails(content));
            }
        } else {
            titleTextView.setText("");
        }
    }

    @Override
    protected boolean isDescriptionVisible() {
        // True only when the description is non-empty and the type is movie or episode.
        // setupDetailsUi calls this during construction, so contentInfo must already be set by
        // then.
        String description = getDescription();
        return !(TextUtils.isEmpty(description) ||
                !("movie".equalsIgnoreCase(content.getType()) || "episode".equalsIgnoreCase(content.getType())));
    }

    @Override
    protected String getDescription() {
        return contentInfo != null ? contentInfo.getDescription() : null;
    }

    protected String getRatingText() {
        // An empty level or "unknown", in any case, gives the generic unknown-rating text.
        if (TextUtils.isEmpty(childProtectionLevel) || "unknown".equalsIgnoreCase(childProtectionLevel)) {
            return LocalizedText.getResourceText(StringResources.details_meta_rating_unknown);
        } else {
            return LocalizedText.getFormattedResource(StringResources.details_meta_rating, KeyValue.ofSingle("rating", childProtectionLevel));
        }
    }

    @Override
    public boolean isTrackingDownload() {
        // The row tracks a download only while a Download object is attached.
        return item != null;
    }

    public VodDownloadItemModule(Activity activity, Download item, boolean isOnline) {
        this(activity, item, null, isOnline);
    }

    public VodDownloadItemModule(Activity activity, Download item, BaseListItem.ItemToggleListener<List<Download>> selectionListener, boolean isOnline) {
        super(activity, item);
        // The extracted details may be null. multiAssetInfo and contentInfo then stay null, and
        // the bind hooks fall back to empty output.
        content = (VodasAssetDetailsContent) DownloadExpiry2.getDownloadContent(item);
        online = isOnline;
        this.activity = activity;
        this.selectionListener = selectionListener;
        if (content != null) {
            multiAssetInfo = content.getMultiAssetInformation();
            contentInfo = content.getContentInformation();
        }

        // The level is never left null; when it is missing it becomes "", which getRatingText
        // treats as unknown.
        if (contentInfo != null && !TextUtils.isEmpty(contentInfo.getChildProtectionLevel())) {
            childProtectionLevel = contentInfo.getChildProtectionLevel();
        } else {
            childProtectionLevel = "";
        }

        // The delegate gets the same content, which may be null, and this module as its callback.
        downloadButtonDelegate = new VodDownloadButtonDelegate(content, this, false);

        // This runs last because it reads contentInfo through getDescription and
        // isDescriptionVisible.
        setupDetailsUi();
    }

    @Override
    public void onViewAttachedToWindow(AssetListItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A reattached holder may be a different view, so its button is handed to the delegate
        // again.
        if (downloadButtonDelegate != null) {
            downloadButtonDelegate.setActionButtonView(holder.downloadButton);
        }
    }

    @Override
    public void onViewDetachedFromWindow(AssetListItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (downloadButtonDelegate != null) {
            downloadButtonDelegate.onViewDetached();
        }
    }

    @Override
    public void cancel() {
        // Cancels the most recent task handed over through onApiCall, if any.
        TaskCanceller.cancelIfPossible(task);
    }

    @Override
    public int getDownloadId() {
        // Unlike isTrackingDownload, this requires item to be non-null.
        return item.getId();
    }

    @Override
    public void setDownload(Download download) {
        // The module and the delegate are updated together so they refer to the same download.
        item = download;
        downloadButtonDelegate.setDownload(download);
    }

    @Override
    public void onApiCall(Cancellable cancellable) {
        task = cancellable;
    }

    @Override
    public void onClick(View v) {
        // In selection mode a row click toggles the checkbox instead of acting on the download.
        // Offline with an incomplete download, the click only shows the offline message.
        if (checkboxVisible) {
            checkBox.setChecked(!checkBox.isChecked());
        } else if (!online && item.getState() != Download.DownloadState.COMPLETED) {
            Snackbar.message(v.getContext(), LocalizedText.getResourceText(StringResources.offline_mode_snackBar_message));
        }
    }

    @Override
    public void onError(String message) {
        Snackbar.error(activity, message);
    }

    @Override
    public void onHideProgress() {
        AppUtils.hideProgress(activity);
    }

    @Override
    public void onShowProgress() {
        AppUtils.showProgress(activity);
    }

    @Override
    public void onBindViewHolder(AssetListItemViewHolder holder) {
        // The alpha is set on every bind, so a recycled container does not keep another row's
        // dimming.
        super.onBindViewHolder(holder);
        // Dim items that cannot be played while offline
        holder.container.setAlpha(!online && (item.getState() != Download.DownloadState.COMPLETED) ? 0.4f : 1.0f);
    }
}
