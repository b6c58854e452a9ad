/*
 * Shows one downloaded recording as an expandable list row, filling title, subtitle, badge,
 * images, progress and download button from the PVR content taken out of the download at
 * construction, with placeholders or hidden views where that content is missing. Tapping the play
 * button of a completed download opens the player, or, once retention has run out, offers a sheet
 * whose confirmation deletes the recording on the server and then drops the local download. In
 * selection mode a checkbox reports toggles to an optional listener. Download button state goes
 * through a RecordingDownloadButtonDelegate that calls back into this row for progress, errors and
 * cancellable tasks.
 */
package app.modules;

import app.core.ServiceLocator;
import app.downloads.DownloadExpiry2;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.ui.holder.AssetListItemViewHolder;

import logging.Logger;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrType;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.DetailTypeBadgeView;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.components.download.DownloadButtonDelegate;
import de.meldalio.entertaintv.smartphone.components.download.RecordingDownloadButtonDelegate;
import de.meldalio.entertaintv.smartphone.model.RecordingWrapper;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.EpisodeTitleFormatter;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.PvrFormatter;

import app.download.Downloadable;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class DownloadRecordingItemModule extends ExpandableDescriptionModule<Download>
        implements DownloadButtonDelegate.DownloadCallback, Downloadable, Cancellable {

    /**
     * When false, rows whose download isn't COMPLETED are dimmed to 0.4 alpha in onBindViewHolder,
     * and a tap on them shows the offline message.
     */
    protected boolean online;
    protected Activity activity;
    protected BaseListItem.ItemToggleListener<List<Download>> listener;
    protected RecordingDownloadButtonDelegate downloadButtonDelegate;
    /**
     * Latest task handed over through onApiCall; cancel() cancels it through TaskCanceller.
     */
    protected Cancellable threadingTask;
    /**
     * Set in the constructor only when the download's content is a RecordingWrapper; otherwise it
     * stays null and the binders fall back to placeholders or empty views.
     */
    protected HuaweiPvrContent recordingContent;

    public DownloadRecordingItemModule(Activity activity, Download item, boolean online) {
        this(activity, item, null, online);
    }

    /**
     * A null retention end counts as not expired; zero or a negative value counts as expired,
     * which turns the play button into the delete offer.
     */
    private boolean isExpired() {
        Long retentionEnd = PvrFormatter.getRetentionEndMillis(recordingContent);
        return retentionEnd != null && retentionEnd <= 0;
    }

    /**
     * Stores the new state in recordingIconVisible so the next bindActions restores it, then
     * reports just this download to the listener.
     */
    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        this.recordingIconVisible = isChecked;
        if (listener != null) {
            listener.onToggle(Collections.singletonList(item), isChecked);
        }
    }

    /**
     * Bound to the play button only for COMPLETED downloads; an expired recording leads to the
     * delete confirmation instead of the player.
     */
    private void onActionClick(View view) {
        if (isExpired()) {
            confirmDelete();
        } else {
            PlayerActivity.openDownload(view.getContext(), item);
        }
    }

    private void onDownloadClick(View view) {
        downloadButtonDelegate.onClick(activity);
    }

    /**
     * Runs after the server deletion succeeds: closes any open sheet, removes the local download
     * by id and reports one success.
     */
    private void onDeleteSucceeded(Void unused) {
        BottomSheet.tryToClose(activity);
        ServiceLocator.downloadManager.remove(item.getId());
        Snackbar.message(activity, LocalizedText.getFormattedResource(StringResources.delete_operations_succeed_all, KeyValue.ofSingle("succeed", "1")));
    }

    private void onDeleteFailed(ServiceException e) {
        BottomSheet.tryToClose(activity);
        Snackbar.error(activity, LocalizedText.getFormattedResource(StringResources.delete_operations_fails_all, KeyValue.ofSingle("fail", "1")));
    }

    /**
     * Called from the expired-recording sheet; sends this single recording as a network PVR
     * deletion and continues in onDeleteSucceeded or onDeleteFailed.
     */
    private void deleteRecording(View view) {
        ServiceLocator.huaweiService.pvr().async().deleteSingleRecordings(
                Collections.singletonList(recordingContent), HuaweiPvrType.NPVR, this::onDeleteSucceeded, this::onDeleteFailed);
    }

    private void confirmDelete() {
        DialogUtils.showRecordingExpiredSheet(activity, this::deleteRecording);
    }

    @Override
    protected void bindBadge(DetailTypeBadgeView detailTypeBadgeView) {
        // Left side is the recording label in the error colour, right side the formatted retention
        // end or an empty string.
        detailTypeBadgeView.setLeftText(getBadgeLeftText());
        detailTypeBadgeView.setLeftColorResId(ColorIds.error);
        detailTypeBadgeView.setRightText(getBadgeRightText());
    }

    @Override
    protected void bindRecordingImage(ImageView imageView) {
        // The channel logo is shown only when the content lists at least one channel picture;
        // otherwise the view is removed from layout.
        if (recordingContent != null && !AppUtils.isEmptyCollection(recordingContent.getChannelPictures())) {
            imageView.setVisibility(View.VISIBLE);

            ImageLoader.load(ImageUrlBuilder.buildViewImageUrl(recordingContent.getChannelPicture().getHref(), imageView))
                    .placeholder(0)
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindActions(AssetListItemViewHolder holder) {
        // Detached first so that the setChecked below, while a recycled holder is rebound, does
        // not fire onCheckChanged and notify the listener with this row's own stored state.
        holder.deleteCheckBox.setOnCheckedChangeListener(null);

        if (this.checkboxVisible) {
            holder.deleteCheckBox.setVisibility(View.VISIBLE);
            // the checked state has to be bound from the recordingIconVisible
            holder.deleteCheckBox.setChecked(this.recordingIconVisible);
            holder.deleteCheckBox.setOnCheckedChangeListener(this::onCheckChanged);

        } else {
            holder.deleteCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindThumbnail(ImageView imageView) {
        if (recordingContent == null) {
            imageView.setImageResource(DrawableIds.placeholder_recording);
            return;
        }
        ImageLoader.load(ImageUrlBuilder.buildViewImageUrl(recordingContent.getBackgroundImageUrl(), imageView))
                .placeholder(DrawableIds.placeholder_recording)
                .into(imageView);
    }

    @Override
    protected void describePlayButton(ImageView imageButton) {
        super.describePlayButton(imageButton);

        // Only a finished download can be opened; INVISIBLE rather than GONE keeps the button's
        // space in the row, and the listener is cleared so an unfinished row ignores taps.
        if (item.getState() == Download.DownloadState.COMPLETED) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(this::onActionClick);

        } else {
            imageButton.setVisibility(View.INVISIBLE);
            imageButton.setOnClickListener(null);
        }
    }

    @Override
    protected void bindProgress(ProgressBar progressBar) {
        if (recordingContent == null) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        // The progress bar is drawn from the recording's own completion flag, not from the
        // download state.
        PvrFormatter.updateProgressBar(progressBar, recordingContent, recordingContent.isCompleted());
    }

    @Override
    protected void bindInfo(AssetListItemViewHolder holder) {
        holder.downloadButton.setOnClickListener(this::onDownloadClick);
        holder.arrowIcon.setOnClickListener(null);
        holder.shiftToTvIcon.setOnClickListener(null);

        // In selection mode the whole action area is hidden; otherwise only the download button is
        // visible and the other icons keep their space as INVISIBLE.
        if (checkboxVisible) {
            holder.actionImagesLayout.setVisibility(View.GONE);

        } else {
            holder.actionImagesLayout.setVisibility(View.VISIBLE);
            holder.errorIcon.setVisibility(View.INVISIBLE);
            holder.arrowIcon.setVisibility(View.INVISIBLE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.shiftToTvIcon.setVisibility(View.INVISIBLE);
        }

        // Holders are recycled, so the delegate is pointed at this holder's button on every bind
        // before it refreshes the button.
        downloadButtonDelegate.setActionButtonView(holder.downloadButton);
        downloadButtonDelegate.onBind();
    }

    @Override
    protected void bindSubtitle(TextView textView) {
        if (recordingContent == null) {
            textView.setText(null);
            return;
        }
        // With a begin time the subtitle reads the formatted timestamp, two spaces, a bar, two
        // spaces and the duration; without one it is the duration alone.
        String infoText = !TextUtils.isEmpty(recordingContent.getBeginTime()) ?
                AppUtils.formatTimestamp(recordingContent.getBeginTime()) + "  |  " + PvrFormatter.formatDuration(recordingContent) :
                PvrFormatter.formatDuration(recordingContent);

        textView.setText(infoText);
    }

    @Override
    protected void bindTitle(TextView textView) {
        textView.setText(EpisodeTitleFormatter.fromPvrContent(recordingContent, true));
    }

    @Override
    protected String getDescription() {
        return recordingContent != null ? recordingContent.getIntroduce() : null;
    }

    @Override
    protected boolean isDescriptionVisible() {
        return !TextUtils.isEmpty(getDescription());
    }

    protected String getBadgeLeftText() {
        return LocalizedText.getResourceText(StringResources.detail_badge_rec);
    }

    protected String getBadgeRightText() {
        // A null retention end gives an empty right badge text rather than a formatted time.
        Long retentionEndMillis = PvrFormatter.getRetentionEndMillis(recordingContent);
        return retentionEndMillis == null ? "" : AppUtils.formatBadgeTime(retentionEndMillis);
    }

    @Override
    public boolean isTrackingDownload() {
        return item != null;
    }

    @Override
    public void cancel() {
        TaskCanceller.cancelIfPossible(threadingTask);
    }

    @Override
    public int getDownloadId() {
        return item.getId();
    }

    @Override
    public void setDownload(Download item) {
        // The delegate holds its own reference, so both must be updated together to keep the
        // button matching the row.
        this.item = item;
        downloadButtonDelegate.setDownload(item);
    }

    @Override
    public void onViewAttachedToWindow(AssetListItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);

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
    public void onApiCall(Cancellable task) {
        // Stored so cancel() can stop the most recently reported task; an earlier one is no longer
        // referenced here.
        this.threadingTask = task;
    }

    @Override
    public void onClick(View view) {
        // In selection mode a row tap flips the inherited checkBox rather than starting any
        // action.
        if (checkboxVisible) {
            this.checkBox.setChecked(!checkBox.isChecked());

        } else if (!online && item.getState() != Download.DownloadState.COMPLETED) {
            // Offline and not completed: show the offline-mode message
            Snackbar.message(view.getContext(), LocalizedText.getResourceText(StringResources.offline_mode_snackBar_message));
        }
    }

    /**
     * Errors reported through the download callback appear as an error snackbar on the hosting
     * activity.
     */
    @Override
    public void onError(String errorMessage) {
        Snackbar.error(activity, errorMessage);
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
        super.onBindViewHolder(holder);
        // Same condition as the offline message in onClick: offline rows that aren't COMPLETED are
        // drawn at 0.4 alpha, all others fully opaque.
        holder.container.setAlpha((!online && item.getState() != Download.DownloadState.COMPLETED) ? 0.4f : 1);
    }

    public DownloadRecordingItemModule(Activity activity,
                                       Download item,
                                       BaseListItem.ItemToggleListener<List<Download>> listener,
                                       boolean online) {
        super(activity, item);
        this.activity = activity;
        this.listener = listener;
        this.online = online;

        Object downloadContent = DownloadExpiry2.getDownloadContent(item);

        // Only RecordingWrapper content yields PVR data; any other or null content leaves
        // recordingContent null.
        if (downloadContent instanceof RecordingWrapper) {
            recordingContent = ((RecordingWrapper) downloadContent).huaweiPvrContent;
        }

        // Built after recordingContent is resolved, because the delegate receives it here,
        // possibly null.
        downloadButtonDelegate = new RecordingDownloadButtonDelegate(recordingContent, this, false);
        Logger.log("DownloadRecordingItemModule", "DownloadRecordingItemModule Constructor(...)");
        setupDetailsUi();
    }
}
