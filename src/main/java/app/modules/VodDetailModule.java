/*
 * Renders one VOD asset row and drives its download and play actions. For movies and episodes the
 * row shows a play button, which resolves default playback through PlaybackResolver, and a
 * download button owned by VodDownloadButtonDelegate. Series rows show an arrow, and a tap on any
 * row is passed to the ContentClickListener. A purchase click with no download and no cached
 * suggestions first loads the detail page, then the product suggestions, and only then hands over
 * to the delegate. Each async step stores its handle in pendingRequest, so cancelling the progress
 * dialog stops whichever step is running.
 */
package app.modules;

import app.core.ServiceLocator;
import app.player.PlaybackResolver;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasContentInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasMultiAssetInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.services.model.vodas.bookmark.LocalPlayerBookmarkItem;
import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;
import de.meldalio.entertaintv.services.util.Time;
import de.meldalio.entertaintv.services.util.TimeUntil;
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

import app.resources.ColorIds;
import app.resources.StringResources;
import app.ui.holder.AssetListItemViewHolder;

import app.details.ProgressDialogFragment;

import de.meldalio.entertaintv.downloadmanager.Download;

import hu.sydator.commons.threading.Cancellable;

import app.download.Downloadable;

import java.util.Date;
import java.util.List;

public class VodDetailModule extends BaseListItem<VodasAssetDetailsContent> implements
        DownloadButtonDelegate.DownloadCallback, Downloadable, Cancellable {

    private final VodasContentInformation contentInfo;
    private final VodasMultiAssetInformation multiAssetInfo;
    private final ContentClickListener listener;
    /**
     * At most one progress dialog is tracked: showDialog reuses a live one, and dismissDialog
     * clears the field.
     */
    private ProgressDialogFragment downloadDialog;

    /**
     * Handle of the latest async step, whether the detail page, the suggestions or a call the
     * delegate reports through onApiCall. Each new handle replaces the old one, and cancel() stops
     * only the current handle.
     */
    private Cancellable pendingRequest;
    /**
     * Assigned only in onBindViewHolder and cast to Activity for dialogs, errors and delegate
     * clicks. Those paths therefore need the row to have been bound to an Activity-backed view
     * first.
     */
    private Context      context;

    /**
     * Cached after the first successful load. While non-null, later purchase clicks skip the
     * network round trip.
     */
    private List<VodasProductSuggestion> productSuggestions;
    private final VodDownloadButtonDelegate downloadDelegate;
    /**
     * Kept so cancel() can stop a playback resolution that is still in progress.
     */
    private PlaybackResolver actionMenu;

    public VodDetailModule(final Context context, VodasAssetDetailsContent item, ContentClickListener listener) {
        super(context, item);
        multiAssetInfo = item.getMultiAssetInformation();
        contentInfo = item.getContentInformation();
        this.listener = listener;
        // A single delegate lives as long as the module. It is re-pointed at the current holder's
        // button on bind and on attach.
        this.downloadDelegate = new VodDownloadButtonDelegate(item, this, false);
    }

    public interface ContentClickListener {
        void onContentClick(VodasAssetDetailsContent item);
    }

    @Override
    protected void bindBadge(DetailTypeBadgeView badge) {
        badge.setLeftText(LocalizedText.getResourceText(StringResources.detail_badge_vod));
        badge.setLeftColorResId(ColorIds.description_vod_color);
        // The right side shows the remaining rental time; see getRentRemainingText.
        badge.setRightText(getRentRemainingText());
    }

    @Override
    protected void bindRecordingImage(ImageView view) {
        view.setVisibility(View.GONE);
    }

    @Override
    protected void bindActions(AssetListItemViewHolder holder) {
        holder.deleteCheckBox.setVisibility(View.GONE);
    }

    @Override
    protected void bindThumbnail(ImageView holder) {
        if (contentInfo == null) {
            return;
        }
        final String url = ImageUrlBuilder.buildViewImageUrl(item.getContentImageUrl(), holder);
        ImageLoader.load(url).placeholder(ColorIds.black).into(holder);
    }

    @Override
    protected void describePlayButton(ImageView imageView) {
        super.describePlayButton(imageView);
        // Only movies and episodes can be played from the row. Other types keep the button's space
        // but hide it and remove its listener, so a recycled holder does not keep an old click
        // handler.
        if ("movie".equalsIgnoreCase(item.getType()) || "episode".equalsIgnoreCase(item.getType())) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(v -> showMenu(v));
        } else  {
            imageView.setVisibility(View.INVISIBLE);
            imageView.setOnClickListener(null);
        }
    }

    @Override
    protected void bindProgress(ProgressBar holder) {
        // Same rule as the bookmark progress elsewhere: movie or episode with content info, and a
        // zero value hides the bar.
        if (contentInfo != null && ("movie".equalsIgnoreCase(item.getType()) || "episode".equalsIgnoreCase(item.getType()))) {
            LocalPlayerBookmarkItem localBookmarkItem = ServiceLocator.vodasService.bookmark().getBookmark(contentInfo.getId());
            int bookmarkProgressRounded = contentInfo.getBookmarkProgressRounded(localBookmarkItem);
            if (bookmarkProgressRounded == 0) {
                holder.setVisibility(View.GONE);
            } else {
                holder.setMax(100);
                holder.setProgress(bookmarkProgressRounded);
                holder.setVisibility(View.VISIBLE);
            }
        } else {
            holder.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindInfo(final AssetListItemViewHolder holder) {
        // Every branch sets all four icons, so a recycled holder never keeps visibility from
        // another asset type.
        holder.actionImagesLayout.setVisibility(View.VISIBLE);
        if ("movie".equalsIgnoreCase(item.getType()) || "episode".equalsIgnoreCase(item.getType())) {
            holder.errorIcon.setVisibility(View.INVISIBLE);
            holder.arrowIcon.setVisibility(View.INVISIBLE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            // For playable types the download button starts the purchase flow in
            // handlePurchaseClick.
            holder.downloadButton.setOnClickListener(v -> onPurchaseButtonClick(v));
            holder.shiftToTvIcon.setVisibility(View.INVISIBLE);
        } else if ("series".equalsIgnoreCase(item.getType())) {
            holder.errorIcon.setVisibility(View.INVISIBLE);
            holder.arrowIcon.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.shiftToTvIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.errorIcon.setVisibility(View.INVISIBLE);
            holder.arrowIcon.setVisibility(View.INVISIBLE);
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.shiftToTvIcon.setVisibility(View.INVISIBLE);
        }
        // The delegate receives the button and is bound for every type, including types whose
        // button was just hidden.
        downloadDelegate.setActionButtonView(holder.downloadButton);
        downloadDelegate.onBind();
    }

    @Override
    protected void bindSubtitle(final TextView holder) {
        if (contentInfo == null) {
            return;
        }
        String yearText = !TextUtils.isEmpty(contentInfo.getYear()) ? contentInfo.getYear() : contentInfo.getYearFrom();
        String additionalInfoText = "";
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
            // Unlike the selectable row, a series with neither seasons nor episodes gets no count
            // segment, leaving "year  |  rating".
            if (!AppUtils.isEmptyCollection(seasons)) {
                String seasonsText = LocalizedText.getFormattedResource(
                        seasons.size() > 1 ? StringResources.details_seasons_count : StringResources.details_season_count,
                        KeyValue.ofSingle("seasons", String.valueOf(seasons.size())));
                additionalInfoText = "  |  " + seasonsText;
            } else {
                List<VodasAssetDetailsContent> episodes = ((VodasAssetDetailsContent) item).getEpisodes();
                if (!AppUtils.isEmptyCollection(episodes)) {
                    String episodesText = LocalizedText.getFormattedResource(
                            episodes.size() > 1 ? StringResources.details_episodes_count_short : StringResources.details_episode_count_short,
                            KeyValue.ofSingle("episodes", String.valueOf(episodes.size())));
                    additionalInfoText = "  |  " + episodesText;
                }
            }
            additionalInfoText = yearText + additionalInfoText + "  |  " + cpText;
        } else if ("season".equalsIgnoreCase(item.getType())) {
            String cpText = getChildProtectionText();
            // Season rows count the multi-asset info's usable subordinate assets. Zero drops the
            // count segment.
            int episodes = multiAssetInfo.getNumberOfUsableSubordinateAssets();
            if (episodes > 0) {
                String episodesText = LocalizedText.getFormattedResource(
                        episodes > 1 ? StringResources.details_episodes_count_short : StringResources.details_episode_count_short,
                        KeyValue.ofSingle("episodes", String.valueOf(episodes)));
                additionalInfoText = "  |  " + episodesText;

            }
            additionalInfoText = yearText + additionalInfoText + "  |  " + cpText;
        }
        holder.setText(additionalInfoText);
    }

    @Override
    protected void bindTitle(final TextView holder) {
        // Title formatted from the asset details alone, without the season flag used by the
        // selectable row.
        holder.setText(EpisodeTitleFormatter.fromAssetDetails(item));
    }

    private String getRentRemainingText() {
        // The rent end date depends on the HEVC playback capability check.
        Date availableUntilDay = item.getRentAvailableUntilDay(DrmCapabilityHelper.isHevcPlaybackSupported(false));
        // No end date means no rental limit applies, so the purchased label is shown.
        if (availableUntilDay == null) {
            return LocalizedText.getResourceText(StringResources.detail_badge_purchased);
        }

        // A date at epoch zero yields an empty badge text.
        if (availableUntilDay.getTime() == 0) {
            return "";
        }

        Time timeUntilFromNow = new TimeUntil(availableUntilDay.getTime()).getTimeUntilFromNow();
        String result = "";

        // For example, 3 days 4 hours left gives the days text with 3. 1 day 5 hours gives the
        // hours text with 29 (1 × 24 + 5), so exactly one day always shows in hours. 0 days 0
        // hours 40 minutes gives the minutes text with 40. All parts zero leave "".
        if (timeUntilFromNow.getDaysPart() > 1) {
            result = LocalizedText.getFormattedResource(
                    StringResources.detail_badge_still_days,
                    KeyValue.ofSingle("days", timeUntilFromNow.getDaysPart() + ""));
        } else if (timeUntilFromNow.getHoursPart() > 0 || timeUntilFromNow.getDaysPart() == 1) {
            long hours = timeUntilFromNow.getDaysPart() * 24 + timeUntilFromNow.getHoursPart();
            result = LocalizedText.getFormattedResource(
                    StringResources.detail_badge_still_hours,
                    KeyValue.ofSingle("hours", hours + ""));
        } else if (timeUntilFromNow.getMinutesPart() > 0) {
            result = LocalizedText.getFormattedResource(
                    StringResources.detail_badge_still_minutes,
                    KeyValue.ofSingle("minutes", timeUntilFromNow.getMinutesPart() + ""));
        }

        return result;
    }

    private String getChildProtectionText() {
        return LocalizedText.getRatingText(contentInfo.getChildProtectionLevel());
    }

    private void triggerDownloadClick() {
        // The cast requires the bound context to be an Activity.
        downloadDelegate.onClick((Activity) context);
    }

    private void handlePurchaseClick() {
        // If the delegate shows a precondition message, the click ends here with no request.
        if (downloadDelegate.showPreconditionMessageIfNeeded((Activity) context)) {
            return;
        }
        // The network path is taken only when nothing is known yet. Once a download exists or
        // suggestions are cached, the delegate handles the click directly.
        if (downloadDelegate.getDownload() == null && productSuggestions == null) {
            fetchDetailPage();
        } else {
            triggerDownloadClick();
        }
    }

    private void onProductSuggestionsLoaded(List<VodasProductSuggestion> productSuggestions) {
        // The dialog is closed before the suggestions are cached, handed to the delegate and the
        // click replayed.
        dismissDialog();
        this.productSuggestions = productSuggestions;
        downloadDelegate.setProductSuggestions(productSuggestions);
        triggerDownloadClick();
    }

    private void onSuggestionsError(ServiceException e) {
        dismissDialog();
        // Any failure in this flow shows the same localized user error.
        onError(LocalizedText.getUserText("1000000"));
    }

    private void onMenuDismissed(PlaybackResolver.Result r) {
        dismissDialog();
    }

    private void showMenu(View v) {
        Activity activity = (Activity) v.getContext();
        showDialog(activity);
        // The dialog is shown before resolution starts and closed by onMenuDismissed whatever the
        // result.
        actionMenu = new PlaybackResolver(activity, item, r -> onMenuDismissed(r));
        actionMenu.resolveDefault();
    }

    private void onDetailPageLoaded(VodasPage page) {
        // Only a VodasAssetDetails page carries the content needed for suggestions. Any other page
        // type ends the flow with the generic error.
        if (page instanceof VodasAssetDetails) {
            // pendingRequest now holds the suggestions call, so cancelling the dialog stops this
            // second step.
            pendingRequest = ServiceLocator.vodasService
                    .async()
                    .getAllProductSuggestions(((VodasAssetDetails) page)
                                    .getContent(),
                            r -> onProductSuggestionsLoaded(r),
                            e -> onSuggestionsError(e));
        } else {
            dismissDialog();
            onError(LocalizedText.getUserText("1000000"));
        }
    }

    private void onDetailPageError(ServiceException e) {
        dismissDialog();
        onError(LocalizedText.getUserText("1000000"));
    }

    private void onPurchaseButtonClick(View view) {

        handlePurchaseClick();
    }

    private void fetchDetailPage() {
        // Progress is shown before the request, so cancelling the dialog can reach cancel() and
        // stop it.
        onShowProgress();
        pendingRequest = ServiceLocator.vodasService
                .async()
                .getPage(item.getContentInformation().getDetailPageHref(),
                        r -> onDetailPageLoaded(r),
                        e -> onDetailPageError(e));
    }

    protected void dismissDialog() {
        if (downloadDialog != null) {
            downloadDialog.dismissProgress();
            downloadDialog = null;
        }
    }

    protected void showDialog(Activity activity) {
        // Returns early to keep a single visible dialog. A dialog that is already dismissed but
        // still referenced is replaced.
        if (downloadDialog != null && !downloadDialog.isDismissed()) {
            return;
        }
        dismissDialog();
        downloadDialog = (new ProgressDialogFragment()).showProgress(activity);
        // Cancelling the dialog cancels both the pending request and the playback resolver.
        downloadDialog.setCancelListener(dialog -> onDialogCancelled(dialog));
    }

    private void onDialogCancelled(DialogInterface dialog) {
        cancel();
    }

    @Override
    public boolean isTrackingDownload() {
        // Only movies and episodes are download-tracked, matching the types that show the download
        // button.
        return item.isMovie() || item.isEpisode();
    }

    @Override
    public void cancel() {
        AppUtils.cancelTask(pendingRequest);
        AppUtils.cancelTask(actionMenu);
    }

    @Override
    public int getDownloadId() {
        String userId = ServiceLocator.authManager.getUserId();
        // For example, content id "A1" and user "u7" hash the key "A1u7", so the id depends on
        // both the asset and the signed-in user.
        String key = item.getContentInformation().getId() + userId;
        return key.hashCode();
    }

    @Override
    public void setDownload(Download download) {
        downloadDelegate.setDownload(download);
    }

    @Override
    public void onApiCall(Cancellable handler) {
        // Lets the delegate register its own request, so cancel() covers that request too.
        pendingRequest = handler;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // A row tap is forwarded only when a listener was supplied.
            listener.onContentClick(item);
        }
    }

    @Override
    public void onError(String errorMessage) {
        Snackbar.error(context, errorMessage);
    }

    @Override
    public void onHideProgress() {
        dismissDialog();
    }

    @Override
    public void onShowProgress() {
        showDialog((Activity) context);
    }

    @Override
    public void onBindViewHolder(AssetListItemViewHolder holder) {
        // Stored before the base bind, so click handlers wired during binding find a context.
        context = holder.getContext();
        super.onBindViewHolder(holder);
    }

    @Override
    public void onViewAttachedToWindow(AssetListItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (downloadDelegate != null) {
            // Re-points the delegate at the attached holder's button, since holders get reused
            // across rows.
            downloadDelegate.setActionButtonView(holder.downloadButton);
        }
    }

    @Override
    public void onViewDetachedFromWindow(AssetListItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (downloadDelegate != null) {
            // Tells the delegate that its row has left the window.
            downloadDelegate.onViewDetached();
        }
    }
}
