/*
 * Renders one recording as a list row and turns taps on its parts into playback, detail
 * navigation, confirmation sheets, shift-to-TV and downloads. The constructor fixes the row's
 * state once: the booking flag, the NPVR and CPVR sub-tasks, and, for single recordings only, the
 * download delegate and download eligibility. The bind methods then draw the holder from the
 * content picked by the view mode, which is the NPVR sub-task in mobile view and the CPVR sub-task
 * otherwise. Actions that start async work show the activity progress indicator, and the matching
 * callbacks below hide it again.
 */
package app.modules;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.core.ServiceLocator;
import app.core3.Callback;
import app.details.RecordingsListFragment;
import app.download.Downloadable;
import logging.Logger;
import app.player.PvrPlayback;
import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.ui.holder.AssetListItemViewHolder;

import com.google.gson.JsonObject;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrPicture;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrStatus;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrType;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.DetailTypeBadgeView;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.components.download.DownloadButtonDelegate;
import de.meldalio.entertaintv.smartphone.components.download.RecordingDownloadButtonDelegate;
import de.meldalio.entertaintv.smartphone.components.remote.RemoteControllerOverlay;
import de.meldalio.entertaintv.smartphone.service.implementation.FeatureAccessChecker;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelAvailabilityChecker;
import de.meldalio.entertaintv.smartphone.utils.Navigator;
import de.meldalio.entertaintv.smartphone.utils.EpisodeTitleFormatter;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalNetworkConstants;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;
import de.meldalio.entertaintv.smartphone.utils.PvrFormatter;
import de.meldalio.entertaintv.smartphone.utils.RemoteDevicePresenter;
import de.meldalio.entertaintv.smartphone.utils.TaskCallback;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;

import java.util.ArrayList;
import java.util.List;

/**
 * One object acts as the list row, the download target and the callback sink for download and
 * async task events, so the progress and error handling for all of them is below.
 */
public class RecordingListItem extends ExpandableDescriptionModule<HuaweiPvrContent> implements DownloadButtonDelegate.DownloadCallback, Downloadable, Cancellable, TaskCallback {

    private static final String TAG = "B0";

    /**
     * In periodic view the item's own periodic flag drives the title icon and the time text.
     * Outside it, the parent periodic task is looked up instead.
     */
    private final boolean isPeriodicView;
    /**
     * Selects completed or planned child lists for the subtitle count and for pending checks. It
     * also lets NOT_RECORDED but started recordings count as playable or deletable.
     */
    private final boolean isCompletedView;
    /**
     * True picks NPVR sub-tasks for display, progress, pending checks and tap handling, and is
     * required for the play button and downloads. False picks CPVR sub-tasks and enables
     * shift-to-TV.
     */
    private final boolean isMobileView;
    private final Activity activity;
    private final BaseListItem.ItemToggleListener<HuaweiPvrContent> selectionListener;
    private final BaseListItem.ItemAction<HuaweiPvrContent> planListener;
    private final RemoteControllerOverlay.RemoteOverlayCloseListener closeListener;
    private final ItemActionListener actionListener;
    /**
     * Captured once from the item. getDisplayContent returns this field or cpvrObject instead of
     * looking the sub-task up again.
     */
    private final HuaweiPvrContent playableNpvr;
    private final HuaweiPvrContent cpvrObject;
    /**
     * Read once at construction. While true, the play button stays hidden and playback shows a
     * booking alert.
     */
    private final boolean isBookingProduct;

    /**
     * Stays null for multi-recordings, so every use below is null-guarded.
     */
    private RecordingDownloadButtonDelegate downloadDelegate;
    /**
     * Holds the most recent cancellable from onResult, onApiCall or onCancel. cancel() acts on
     * whichever was stored last.
     */
    private Cancellable downloadTask;
    /**
     * Stays false for multi-recordings, because it is only computed in the single-recording branch
     * of the constructor.
     */
    private boolean canDownload;
    /**
     * Built lazily by the first isPlayable call whose channel is cached, then kept for later
     * calls.
     */
    private ChannelAvailabilityChecker channelAvailability;

    public RecordingListItem(final Activity activity, final HuaweiPvrContent item, final boolean isPeriodicView,
                             final boolean isCompletedView, final boolean isMobileView, final BaseListItem.ItemToggleListener<HuaweiPvrContent> selectionListener,
                             final BaseListItem.ItemAction<HuaweiPvrContent> planListener,
                             final RemoteControllerOverlay.RemoteOverlayCloseListener closeListener,
                             final ItemActionListener actionListener) {
        super(activity, item);
        this.isPeriodicView = isPeriodicView;
        this.isCompletedView = isCompletedView;
        this.isMobileView = isMobileView;
        this.selectionListener = selectionListener;
        this.planListener = planListener;
        this.activity = activity;
        this.closeListener = closeListener;
        this.actionListener = actionListener;
        this.playableNpvr = item.getPlayableNpvr();
        this.cpvrObject = item.getCpvrObject();

        // Snapshot of the session. A later change to the product state is not seen by this row.
        this.isBookingProduct = ServiceLocator.sessionManager.isProductMissing();

        // Multi-recordings get no delegate and no download eligibility.
        if (!item.isMultiRecording()) {
            this.downloadDelegate = new RecordingDownloadButtonDelegate(playableNpvr, this, false);
            final HuaweiPvrContent pvrObject = getDisplayContent();
            final HuaweiChannel channel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(item.getChannelId());
            final HuaweiPvrStatus status = pvrObject.getStatus();
            // Downloads need all of these: the feature allowed, the channel offering recording
            // downloads, a display status of RECORDED_SUCCESSFULLY or PARTIALLY_RECORDED, mobile
            // view, not expired, and a bookable channel. For example, a fully recorded NPVR whose
            // remaining time is 0 gets false because isExpired() is true.
            this.canDownload = ServiceLocator.sessionManager.isFeatureAllowed(FeatureAccessChecker.Feature.DOWNLOAD_TASK_RECORDING) && ServiceLocator.huaweiService.channel().ott().isDownloadRecordingAvailable(channel)
                    && ((status == HuaweiPvrStatus.RECORDED_SUCCESSFULLY) || (status == HuaweiPvrStatus.PARTIALLY_RECORDED))
                    && isMobileView && !isExpired() && isPlayable(item.getChannelId());
        }

        // Called after every field is assigned, so any overridden method it reaches sees them set.
        setupDetailsUi();
    }

    /**
     * Show an error message in a snackbar.
     */
    private void showError(final Exception e) {
        Logger.logException(e);
        // Hides the progress that onCancel showed before starting its async request.
        AppUtils.hideProgress(activity);
        Snackbar.error(activity, LocalizedText.getUserText("8000000"));
    }

    /**
     * Storing the flag lets bindActions restore the checkbox when the row is rebound. The listener
     * is optional.
     */
    private void onSelectionChanged(final CompoundButton buttonView, final boolean isChecked) {
        recordingIconVisible = isChecked;
        if (selectionListener != null) {
            selectionListener.onToggle(item, isChecked);
        }
    }

    /**
     * Play-button tap. It takes the same path as the Play entry in the action sheet.
     */
    private void onShiftClick(final View view) {
        onShiftActionClick();
    }


    /**
     * Error-icon tap on a failed recording. The whole item is handed to the plan listener, if one
     * is set.
     */
    private void onRetryClick(final View view) {
        if (planListener != null) {
            planListener.onAction(item);
        }
    }

    private void onDownloadClick(final View view) {
        performDownloadAction();
    }

    private void onShiftToTvClick(final View view) {
        shiftToTv();
    }

    private void onNoChildrenInfoClick(final View view) {
        showNoChildrenDialog();
    }

    /**
     * Confirm action of the no-children sheet. actionListener is used without a null check, so it
     * must be set whenever this sheet can open.
     */
    private void onKeepClick(final View view) {
        actionListener.onItemAction(item);
    }

    /**
     * Closes any open bottom sheet before forwarding the item. This is wired to the
     * expired-recording sheet.
     */
    private void onDeleteClick(final View view) {
        BottomSheet.tryToClose(activity);
        actionListener.onItemAction(item);
    }

    /**
     * Action-sheet Edit entry. It closes the sheet, then opens the program detail.
     */
    private void onEditClick(final View view) {
        BottomSheet.tryToClose(activity);
        openProgramDetail(view.getContext());
    }

    private void onPlayModuleClick(final View view) {
        onShiftActionClick();
    }

    /**
     * Used for multi-recordings. It pushes a recordings list fragment that carries the view flags
     * and the item. Nothing happens when the context yields no NavigationHost.
     */
    private void openDetailFragment(final Context context) {
        final NavigationHost navigationHost = AppUtils.getProgressContext(context);
        if (navigationHost != null) {
            final Fragment fragment = new RecordingsListFragment();
            final Bundle args = new Bundle();
            args.putBoolean("EXTRA_IS_MOBILE", isMobileView);
            args.putBoolean("EXTRA_IS_COMPLETED", isCompletedView);
            args.putSerializable("EXTRA_MAIN_PVR", item);
            fragment.setArguments(args);
            navigationHost.getNavigationManager().pushFragment(fragment,
                    NavigationManager.TransitionType.SLIDE_AUTO);
        }
    }

    /**
     * Shown for a series with no planned episodes, both from a row tap and from the info icon.
     * Only the last callback is set, to onKeepClick.
     */
    private void showNoChildrenDialog() {
        DialogUtils.showConfirmSheet(activity,
                LocalizedText.getResourceText(StringResources.recording_planned_with_no_children_header),
                LocalizedText.getResourceText(StringResources.recording_planned_with_no_children_description),
                LocalizedText.getResourceText(StringResources.recording_planned_with_no_children_keep),
                LocalizedText.getResourceText(StringResources.recording_planned_with_no_children_delete),
                true, null, this::onKeepClick);
    }

    /**
     * Shown whenever isExpired() is true, both on a row tap and on the play paths.
     */
    private void showDeleteDialog() {
        DialogUtils.showRecordingExpiredSheet(activity, this::onDeleteClick);
    }

    /**
     * Edit is always listed. Play is added only when the channel is bookable, and a spacer closes
     * the list. Mobile taps on a STILL_RECORDING item open this sheet.
     */
    private void showActionSheet() {
        final ArrayList actionModules = new ArrayList<>();

        actionModules.add(new ButtonModule(LocalizedText.getResourceText(StringResources.recording_edit), this::onEditClick).setLayoutId(LayoutIds.module_recording_button));
        if (isPlayable(item.getChannelId())) {
            actionModules.add(new ButtonModule(LocalizedText.getResourceText(StringResources.recording_play), this::onPlayModuleClick).setLayoutId(LayoutIds.module_recording_button));
        }

        actionModules.add(new SpacerModule(DimenResources.common_space));
        new BottomSheet.Builder(activity)
                .modules(actionModules).title(LocalizedText.getResourceText(StringResources.recording_select_action)).showClose(true).show();
    }

    private void openProgramDetail(Context context) {
        // A program id of "-1" shows a snackbar instead of navigating.
        if ("-1".equals(item.getProgramId())) {
            Snackbar.message(context,
                    LocalizedText.getResourceText(StringResources.open_time_based_recording_snackbar));
        } else {
            Navigator.openContentDetail(context, item.getProgramId(), false);
        }
    }

    /**
     * Example: in mobile view, an item with an NPVR sub-task yields playableNpvr, and one without
     * yields the item itself. Non-mobile view applies the same rule with CPVR and cpvrObject.
     */
    private HuaweiPvrContent getDisplayContent() {
        HuaweiPvrContent pvrObject;
        if (isMobileView) {
            pvrObject = item.getSubTask(HuaweiPvrType.NPVR) == null ? item : playableNpvr;
        } else {
            pvrObject = item.getSubTask(HuaweiPvrType.CPVR) == null ? item : cpvrObject;
        }
        return pvrObject;
    }

    /**
     * Only non-mobile single recordings qualify, checked on the CPVR sub-task or the item.
     * NOT_RECORDED counts only if recording has started and the completed view is shown. The
     * result gates the shift-to-TV icon.
     */
    private boolean canDeleteRecording() {
        final HuaweiPvrContent pvrContent = getMainContent();
        final HuaweiPvrStatus status = pvrContent.getStatus();
        return !isMobileView && !pvrContent.isMultiRecording() && ((status == HuaweiPvrStatus.RECORDED_SUCCESSFULLY)
                || (status == HuaweiPvrStatus.STILL_RECORDING) || (status == HuaweiPvrStatus.PARTIALLY_RECORDED)
                || (status == HuaweiPvrStatus.NOT_RECORDED && pvrContent.hasRecordingStarted() && isCompletedView));
    }

    /**
     * An uncached channel counts as not playable. Otherwise bookability decides.
     */
    private boolean isPlayable(final String channelId) {
        final HuaweiChannel channel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(channelId);
        if (channel == null) {
            return false;
        }
        if (channelAvailability == null) {
            channelAvailability = new ChannelAvailabilityChecker().loadOttAndIptvChannels(channel.getContentId()).evaluateBooking();
        }
        return channelAvailability.isBookable();
    }

    @Override
    protected void bindBadge(DetailTypeBadgeView detailTypeBadgeView) {
        // The left text is null for planned series. The time on the right appears only in mobile
        // view.
        detailTypeBadgeView.setLeftText(getBadgeText());
        detailTypeBadgeView.setLeftColorResId(ColorIds.error);
        detailTypeBadgeView.setRightText(isMobileView ? getTimeText() : "");
    }

    private String getBadgeText() {
        return isPlannedSeries() ? null : LocalizedText.getResourceText(StringResources.detail_badge_rec);
    }

    private String getTimeText() {
        // No time is shown for periodic items in periodic view or for planned items. Otherwise the
        // remaining time is formatted, or empty when none is known.
        if ((isPeriodicView && item.isPeriodic()) || item.isPlanned()) {
            return "";
        }
        Long remainingTime = getRemainingTime();
        return remainingTime != null ? AppUtils.formatBadgeTime(remainingTime) : "";
    }

    private HuaweiPvrContent getMainContent() {
        // Prefers the CPVR sub-task and falls back to the item itself.
        return item.getSubTask(HuaweiPvrType.CPVR) == null ? item : item.getSubTask(HuaweiPvrType.CPVR);
    }

    private String getPvrIdForDelete() {
        final HuaweiPvrContent cpvrContent = item.getSubTask(HuaweiPvrType.CPVR);
        // With a CPVR sub-task its sub-PVR id is used, otherwise the item's own PVR id.
        return cpvrContent == null ? item.getPvrId() : cpvrContent.getSubPvrId();
    }

    @Override
    protected void bindRecordingImage(ImageView recordingImage) {
        final HuaweiPvrPicture cover = item.getChannelPicture();
        // A missing cover yields an empty string, which goes through the same isUrl check and ends
        // with the image hidden.
        final String url = cover != null ? cover.getHref() : "";
        if (ServiceTools.isUrl(url)) {
            recordingImage.setVisibility(View.VISIBLE);
            ImageLoader.load(url).placeholder(0)
                    .into(recordingImage);
        } else {
            recordingImage.setVisibility(View.GONE);
        }
    }

    /**
     * Binds action icon:
     */
    @Override
    protected void bindActions(AssetListItemViewHolder holder) {
        // Clearing the listener first stops setChecked on a recycled checkbox from firing
        // onSelectionChanged for this item.
        holder.deleteCheckBox.setOnCheckedChangeListener(null);
        if (checkboxVisible) {
            holder.deleteCheckBox.setVisibility(View.VISIBLE);
            holder.deleteCheckBox.setChecked(recordingIconVisible);
            holder.deleteCheckBox.setOnCheckedChangeListener(this::onSelectionChanged);
        } else {
            holder.deleteCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindThumbnail(ImageView image) {
        final String imagePath = item.getBackgroundImageUrl();
        // The URL is derived from both the stored path and the target view. The recording
        // placeholder shows until the image loads.
        final String url = ImageUrlBuilder.buildViewImageUrl(imagePath, image);
        ImageLoader.load(url)
                .placeholder(DrawableIds.placeholder_recording)
                .into(image);
    }

    @Override
    protected void describePlayButton(ImageView playButton) {
        super.describePlayButton(playButton);
        final HuaweiPvrContent pvrObject = getDisplayContent();
        final HuaweiPvrStatus status = pvrObject.getStatus();
        final boolean notExpired = !isExpired();
        // INVISIBLE instead of GONE keeps the button's space in the row. Example: a mobile,
        // bookable, unexpired STILL_RECORDING single recording gets a visible button wired to
        // onShiftClick. The same item in multi-recording form gets none.
        if (notExpired && !isBookingProduct && isMobileView && !pvrObject.isMultiRecording()
                && isPlayable(pvrObject.getChannelId())) {
            if ((status == HuaweiPvrStatus.RECORDED_SUCCESSFULLY) || (status == HuaweiPvrStatus.STILL_RECORDING)
                    || (status == HuaweiPvrStatus.PARTIALLY_RECORDED)
                    || (status == HuaweiPvrStatus.NOT_RECORDED && pvrObject.hasRecordingStarted() && isCompletedView)) {
                playButton.setVisibility(View.VISIBLE);
                playButton.setOnClickListener(this::onShiftClick);
            } else {
                playButton.setVisibility(View.INVISIBLE);
                playButton.setOnClickListener(null);
            }
        } else {
            playButton.setVisibility(View.INVISIBLE);
            playButton.setOnClickListener(null);
        }
    }

    @Override
    protected void bindProgress(ProgressBar progress) {
        // Progress follows the NPVR sub-task in mobile view and the item otherwise.
        PvrFormatter.updateProgressBar(progress, isMobileView ? playableNpvr : this.item, isCompletedView);
    }

    @Override
    protected void bindInfo(final AssetListItemViewHolder holder) {
        // Holders are recycled, so every action view, listener, description, padding and the error
        // icon's image is reset first. Each branch below then turns on only what it needs.
        final View actionLayout = holder.actionImagesLayout;
        actionLayout.setVisibility(View.GONE);
        holder.arrowIcon.setVisibility(View.INVISIBLE);
        holder.errorIcon.setVisibility(View.INVISIBLE);
        holder.shiftToTvIcon.setVisibility(View.INVISIBLE);
        holder.downloadButton.setVisibility(View.INVISIBLE);
        holder.errorIcon.setOnClickListener(null);
        holder.shiftToTvIcon.setOnClickListener(null);
        holder.downloadButton.setOnClickListener(null);
        holder.errorIcon.setContentDescription(null);
        holder.errorIcon.setPadding(0, 0, 0, 0);
        holder.errorIcon.setImageResource(DrawableIds.ic_error);

        final HuaweiPvrContent pvrContent = getDisplayContent();
        final HuaweiPvrStatus status = pvrContent.getStatus();

        // In selection mode the checkbox replaces every action icon.
        if (checkboxVisible) {
            actionLayout.setVisibility(View.GONE);
        } else if (status == HuaweiPvrStatus.RECORDING_FAILED) {
            actionLayout.setVisibility(View.VISIBLE);
            holder.errorIcon.setVisibility(View.VISIBLE);
            holder.errorIcon.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_recording_failed_button));
            holder.errorIcon.setOnClickListener(this::onRetryClick);
        } else if (!item.isMultiRecording()) {
            // Shift-to-TV needs remote control and canDeleteRecording, so it only appears in
            // non-mobile view. The download button appears only when canDownload was set at
            // construction.
            final boolean showShiftToTv = ServiceLocator.sessionManager.canUseRemoteControl() && canDeleteRecording();
            actionLayout.setVisibility((isTrackingDownload() || showShiftToTv) ? View.VISIBLE : View.GONE);
            holder.downloadButton.setVisibility( isTrackingDownload() ? View.VISIBLE : View.INVISIBLE);
            holder.downloadButton.setOnClickListener(isTrackingDownload() ? this::onDownloadClick : null);
            holder.shiftToTvIcon.setVisibility(showShiftToTv ? View.VISIBLE : View.INVISIBLE);
            holder.shiftToTvIcon.setOnClickListener(showShiftToTv ? this::onShiftToTvClick : null);
        } else if (item.isMultiRecording() && !isPlannedSeries()) {
            actionLayout.setVisibility(View.VISIBLE);
            holder.arrowIcon.setVisibility(View.VISIBLE);
        } else if (isPlannedSeries()) {
            actionLayout.setVisibility(View.VISIBLE);
            // The half-space padding shrinks the info letter inside the icon. The reset above puts
            // the padding back to zero for other rows.
            int offset = (int) holder.getContext().getResources().getDimension(DimenResources.common_space_half);
            holder.errorIcon.setPadding(offset, offset, offset, offset);
            holder.errorIcon.setVisibility(View.VISIBLE);
            holder.errorIcon.setImageResource(DrawableIds.ic_info_letter);
            holder.errorIcon.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_recording_no_planned_in_future));
            holder.errorIcon.setOnClickListener(this::onNoChildrenInfoClick);
        }

        // The delegate is bound to this holder's button after all visibility decisions, so its own
        // onBind state is applied last.
        if (downloadDelegate != null) {
            downloadDelegate.setActionButtonView(holder.downloadButton);
            downloadDelegate.onBind();
        }
    }

    @Override
    protected void bindSubtitle(TextView subtitle) {
        String subtitleText = "";
        if (item.isMultiRecording()) {
            // Example: 3 completed children produce the plural resource with "3", 1 child produces
            // the singular one, and an empty list leaves the subtitle empty.
            List<HuaweiPvrContent> list = isCompletedView ? item.getCompletedItems() : item.getPlannedItems();
            if (list.size() > 1) {
                subtitleText = LocalizedText.getFormattedResource(StringResources.my_recordings_count,
                        KeyValue.ofSingle("recording", String.valueOf(list.size())));
            } else if (list.size() == 1) {
                subtitleText = LocalizedText.getFormattedResource(StringResources.my_recording_count,
                        KeyValue.ofSingle("recording", String.valueOf(list.size())));
            }
        } else {
            // A single recording shows its start time, a separator and its duration. With no begin
            // time it shows the duration alone.
            subtitleText = !TextUtils.isEmpty(item.getBeginTime())
                    ? AppUtils.formatTimestamp(item.getBeginTime()) + "  |  " + PvrFormatter.formatDuration(item)
                    : PvrFormatter.formatDuration(item);
        }

        subtitle.setText(subtitleText);
    }

    @Override
    public void onViewAttachedToWindow(final AssetListItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Recycled holders may carry another row's button, so the delegate is pointed at the
        // current one on each attach.
        if (downloadDelegate != null) {
            downloadDelegate.setActionButtonView(holder.downloadButton);
        }
    }

    private Long getRemainingTime() {
        // Falls back to the retention end when no play time is known. It returns null only when
        // both lookups do, and isExpired treats null as not expired.
        Long millis = PvrFormatter.getRemainingPlayMillis(item);
        return millis == null ? PvrFormatter.getRetentionEndMillis(item) : millis;
    }

    @Override
    protected void bindTitle(TextView title) {
        int type = DrawableIds.ic_record_single_list;

        // Outside periodic view the parent periodic task decides the icon, in periodic view the
        // item itself. A periodic task with an empty overtime gets the multi icon, and anything
        // else keeps the single icon.
        if (!isPeriodicView) {
            final HuaweiPvrContent parent = ServiceLocator.huaweiService.pvr().getPeriodicPvrContent(item.getPeriodPvrTaskId());
            if (parent != null && parent.isPeriodic() && TextUtils.isEmpty(parent.getOvertime())) {
                type = DrawableIds.ic_record_multi_list;
            }
        } else if (item.isPeriodic() && TextUtils.isEmpty(item.getOvertime())) {
            type = DrawableIds.ic_record_multi_list;
        }
        title.setText(buildTitle(EpisodeTitleFormatter.fromPvrContent(item, isPeriodicView), title.getContext(), type));
    }

    /**
     * The type icon is added only when hasDownloadableItems is true. The text is cut to 85
     * characters when AppUtils.isTablet() is true and to 35 otherwise, then "..." is added. For
     * example, a 40-character title with the 35 limit becomes 38 characters. The trailing space is
     * the character the ImageSpan replaces. If the drawable is null, that space stays as plain
     * text.
     */
    private SpannableString buildTitle(String text, Context context, int type) {
        if (hasDownloadableItems()) {
            int maxLength = AppUtils.isTablet() ? 85 : 35;
            if (text.length() > maxLength) {
                text = text.substring(0, maxLength) + "...";
            }
            String fakeTitle = text + " ";
            final SpannableString string = new SpannableString(fakeTitle);
            Drawable typeIcon = ContextCompat.getDrawable(context, type);
            if (typeIcon != null) {
                typeIcon.setBounds(0, 0, typeIcon.getIntrinsicWidth(), typeIcon.getIntrinsicHeight());
                string.setSpan(new ImageSpan(typeIcon, ImageSpan.ALIGN_BASELINE), text.length(), text.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return string;
        } else {
            return new SpannableString(text);
        }
    }

    @Override
    public void onViewDetachedFromWindow(final AssetListItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Lets the delegate release its per-view state while the row is off screen.
        if (downloadDelegate != null) {
            downloadDelegate.onViewDetached();
        }
    }

    @Override
    protected String getDescription() {
        return item.getIntroduce();
    }

    @Override
    protected boolean isDescriptionVisible() {
        // Multi-recordings never show a description, even when they have an introduction text.
        return !item.isMultiRecording() && !TextUtils.isEmpty(item.getIntroduce());
    }

    /**
     * Log parameters sent with the startRecording request in onCancel, keyed by the names that
     * request receives.
     */
    private JsonObject buildLogParams(HuaweiPvrContent content) {
        JsonObject params = new JsonObject();
        params.addProperty("channelName", content.getChannelName());
        params.addProperty("pvrName", content.getPvrName());
        params.addProperty("LOGICALCHANNELID_f1", content.getChannelCode());
        params.addProperty("RECORDINGID_f8", content.getPvrId());
        params.addProperty("PROGRAMID_f9", content.getProgramCode());
        return params;
    }

    private void performDownloadAction() {
        if (downloadDelegate != null) {
            downloadDelegate.onClick(activity);
        }
    }

    private Callback<PvrPlayback.PlaybackResult> createInitiatorCallback() {
        return this::onInitiatorResponse;
    }

    /**
     * Checks run in a fixed order: expired opens the delete sheet, a missing product opens the
     * booking alert, and only then does playback start. The progress shown here is hidden in
     * onInitiatorResponse.
     */
    private void onShiftActionClick() {
        if (isExpired()) {
            showDeleteDialog();
            return;
        }
        if (isBookingProduct) {
            DialogUtils.showBookingAlert(activity, LocalNetworkConstants.BookingState.BOOKING_PRODUCT);
            return;
        }
        BottomSheet.tryToClose(activity);
        AppUtils.showProgress(activity);
        new PvrPlayback(activity, item, createInitiatorCallback()).play();
    }

    private void onInitiatorResponse(final PvrPlayback.PlaybackResult result) {
        // Every result, of any kind, is logged and ends the progress indicator.
        Logger.log(TAG, "Initiator response: " + result);
        AppUtils.hideProgress(activity);
    }

    /**
     * Success callback of the startRecording request in onCancel. It hides its progress and opens
     * the remote overlay with the close listener.
     */
    private void onShiftSuccess(final Void nothing) {
        AppUtils.hideProgress(activity);
        RemoteControllerOverlay.show(activity, LocalizedText.getResourceText(StringResources.remote_device_chooser_successful_shift_to_tv), closeListener);
    }

    private void shiftToTv() {
        // The analytics event is sent before the device chooser opens, with this row as the task
        // callback.
        ServiceLocator.analyticsService.trackEvent(EventHit.SHIFT_TO_TV);
        new RemoteDevicePresenter(activity, this).showRemoteDeviceChooser(true);
    }

    private boolean isExpired() {
        final Long remainingTime = getRemainingTime();
        // A remaining time of exactly 0 already counts as expired.
        return remainingTime != null && remainingTime <= 0;
    }

    /**
     * Gates the type icon in the title. It is true when the item itself is NOT_RECORDED,
     * STILL_RECORDING or TO_BE_DELIVERED, or when any child in the active list has such a status
     * or a pending sub-task. With no PVR list, a periodic planned view with sub-tasks checks the
     * item's own sub-task.
     */
    private boolean hasDownloadableItems() {
        if (item.getStatus() == HuaweiPvrStatus.NOT_RECORDED || item.getStatus() == HuaweiPvrStatus.STILL_RECORDING
                || item.getStatus() == HuaweiPvrStatus.TO_BE_DELIVERED) {
            return true;
        }

        if (!AppUtils.isEmptyCollection(item.getPvrList())) {
            List<HuaweiPvrContent> items = isCompletedView ? item.getCompletedItems() : item.getPlannedItems();
            for (HuaweiPvrContent content : items) {
                if (content.getStatus() == HuaweiPvrStatus.NOT_RECORDED || content.getStatus() == HuaweiPvrStatus.STILL_RECORDING
                        || content.getStatus() == HuaweiPvrStatus.TO_BE_DELIVERED || isItemPending(content)) {
                    return true;
                }
            }
        } else if (isPeriodicView && !isCompletedView && !AppUtils.isEmptyCollection(item.getSubTasks())) {
            return isItemPending(item);
        }
        return false;
    }

    private boolean isItemPending(HuaweiPvrContent item) {
        // The parameter hides the field of the same name. The view mode picks which sub-task is
        // checked, and a missing sub-task means not pending.
        final HuaweiPvrContent pvrContent = item.getSubTask(isMobileView ? HuaweiPvrType.NPVR : HuaweiPvrType.CPVR);
        if (pvrContent != null) {
            HuaweiPvrStatus itemStatus = pvrContent.getStatus();
            return itemStatus == HuaweiPvrStatus.NOT_RECORDED || itemStatus == HuaweiPvrStatus.STILL_RECORDING
                    || itemStatus == HuaweiPvrStatus.TO_BE_DELIVERED;
        }
        return false;
    }

    private boolean isPlannedSeries() {
        // Only the planned view can treat an item as a series without planned episodes.
        return !isCompletedView && item.isSeriesRecordingWithoutPlanned();
    }

    @Override
    public boolean isTrackingDownload() {
        // Drives the download button's visibility and click wiring in bindInfo.
        return canDownload;
    }

    @Override
    public void onStart() {
        // Starts the progress indicator that onComplete or onError hides.
        AppUtils.showProgress(activity);
    }

    @Override
    public void cancel() {
        TaskCanceller.cancelIfPossible(downloadTask);
    }

    @Override
    public void onError(Exception e, String s) {
        Logger.logException(e);
        AppUtils.hideProgress(activity);
        Snackbar.error(activity, LocalizedText.getUserText(s));
    }

    @Override
    public int getDownloadId() {
        // Concatenating the user id gives the same recording a different id for each user. This
        // assumes playableNpvr is set.
        return (playableNpvr.getPvrId() + ServiceLocator.authManager.getUserId()).hashCode();
    }

    @Override
    public void onComplete() {
        AppUtils.hideProgress(activity);
    }

    @Override
    public void setDownload(Download download) {
        if (downloadDelegate != null) {
            downloadDelegate.setDownload(download);
        }
    }

    @Override
    public void onCancel() {
        // With a PVR id, it shows progress and starts an async request for getPvrIdForDelete(),
        // storing its cancellable. onShiftSuccess or showError then hides the progress. Without a
        // PVR id, only a generic error is shown.
        if (!TextUtils.isEmpty(item.getPvrId())) {
            AppUtils.showProgress(activity);
            downloadTask = ServiceLocator.asyncExecutor.async().startRecording(getPvrIdForDelete(),
                    buildLogParams(item), true, 0, this::onShiftSuccess, this::showError);
        } else {
            Snackbar.error(activity, LocalizedText.getUserText("8000000"));
        }
    }

    @Override
    public void onResult(Cancellable cancellable) {
        downloadTask = cancellable;
    }

    @Override
    public void onApiCall(Cancellable cancellable) {
        downloadTask = cancellable;
    }

    @Override
    public void onClick(View v) {
        // Toggling the checkbox fires onSelectionChanged through the listener bound in
        // bindActions.
        if (checkboxVisible) {
            checkBox.setChecked(!checkBox.isChecked());
        } else if (isPlannedSeries()) {
            showNoChildrenDialog();
        } else if (!item.isMultiRecording()) {
            HuaweiPvrStatus status = item.getStatus();
            // Expiry is checked before any status, so an expired item always opens the delete
            // sheet.
            if (isExpired()) {
                showDeleteDialog();
                return;
            }
            if (isMobileView) {
                // A null item status falls back to the NPVR sub-task status. Statuses not matched
                // below do nothing.
                if (status == null) {
                    status = item.getSubTaskStatus(HuaweiPvrType.NPVR);
                }
                if (status == HuaweiPvrStatus.STILL_RECORDING) {
                    showActionSheet();
                } else if (status == HuaweiPvrStatus.NOT_RECORDED) {
                    openProgramDetail(v.getContext());
                } else if (status == HuaweiPvrStatus.RECORDED_SUCCESSFULLY && isBookingProduct) {
                    DialogUtils.showBookingAlert(activity, LocalNetworkConstants.BookingState.BOOKING_PRODUCT);
                }
            } else {
                if (status == null) {
                    status = item.getSubTaskStatus(HuaweiPvrType.CPVR);
                }
                // The planned-or-recording check comes before status. Recorded or partial items
                // show a snackbar instead of navigating, and other statuses do nothing.
                if (item.isPlannedOrRecording()) {
                    openProgramDetail(v.getContext());
                } else if (status == HuaweiPvrStatus.RECORDED_SUCCESSFULLY || status == HuaweiPvrStatus.PARTIALLY_RECORDED) {
                    Snackbar.message(v.getContext(),
                            LocalizedText.getResourceText(StringResources.open_time_based_recording_snackbar));
                }
            }
        } else {
            // Multi-recordings, including non-planned series, open the child list.
            openDetailFragment(v.getContext());
        }
    }

    @Override
    public void onError(String s) {
        // Shows the given text directly, with no resource lookup.
        Snackbar.error(activity, s);
    }

    @Override
    public void onHideProgress() {
        AppUtils.hideProgress(activity);
    }

    @Override
    public void onShowProgress() {
        AppUtils.showProgress(activity);
    }

    /**
     * Receives the item for both the keep and the delete confirmations.
     */
    public interface ItemActionListener {
        void onItemAction(HuaweiPvrContent pvrContent);
    }
}
