/*
 * Starts and stops recordings of one program and chooses the dialog each user action leads to.
 * onRecordClicked reads the PVR settings, which come from the constructor or from loadSettings.
 * From them it opens the options overlay, shows a network error, checks that the receiver is
 * online first, or calls startRecording at once. startRecording asks for either a periodic
 * (series) or a single recording and keeps the returned Cancellable in pendingTask. The success
 * and failure callbacks clear that task, hide the loading indicator, notify the listener and
 * report the outcome through a snackbar or an error sheet. Loading is shown through an injected
 * ProgressView or, without one, through a cancellable ProgressDialogFragment.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import logging.Logger;

import app.core.ServiceLocator;
import app.detail.modules.DetailModules;
import app.details.ProgressDialogFragment;
import app.modules.ButtonModule;
import app.modules.SheetMessageModule;
import app.modules.SpacerModule;
import app.resources.DimenResources;
import app.resources.StringResources;

import hu.sydator.commons.threading.Cancellable;

import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrSettings;
import de.meldalio.entertaintv.services.model.huawei.pvr.PvrException;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.OnRecordingsChangedListener;
import de.meldalio.entertaintv.smartphone.components.RecordingOptionsOverlay;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.model.RecordType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class RecordingController implements Cancellable {

    /**
     * Held weakly so the controller does not keep the Activity alive; every use calls get() again,
     * and the result can be null once the Activity is gone.
     */
    private WeakReference<Activity> activityRef;

    private RecordType recordType;
    private HuaweiPlayBill program;
    /**
     * Decides one-click behaviour, series versus single recording and the target (mobile,
     * receiver); while it is null, onRecordClicked always opens the options overlay.
     */
    private HuaweiPvrSettings pvrSettings;

    /**
     * Fallback indicator used only when no progressView is set; hideLoading dismisses it and sets
     * it to null.
     */
    private ProgressDialogFragment request;
    private boolean immersive;

    private OnRecordingsChangedListener listener;

    /**
     * Handle of the start request in flight; cancel() acts only while this is non-null.
     */
    private Cancellable pendingTask;

    /**
     * Receiver online check; each receiver click cancels the previous one and replaces it.
     */
    private DeviceStatusChecker receiverCheck;

    private ProgressView progressView;

    public RecordingController(Activity activity, boolean immersive, OnRecordingsChangedListener listener) {
        this.activityRef = new WeakReference(activity);
        this.immersive = immersive;
        this.listener = listener;
    }

    public RecordingController(Activity activity, RecordType recordType, HuaweiPlayBill program, HuaweiPvrSettings pvrSettings, boolean immersive, OnRecordingsChangedListener listener) {
        this(activity, immersive, listener);
        this.recordType = recordType;
        this.program = program;
        this.pvrSettings = pvrSettings;
    }

    private void setPvrSettings(HuaweiPvrSettings pvrSettings) {
        this.pvrSettings = pvrSettings;
    }

    public HuaweiPlayBill getProgram() {
        return program;
    }

    public void setProgram(HuaweiPlayBill program) {
        this.program = program;
    }

    public void setRecordType(RecordType recordType) {
        this.recordType = recordType;
    }

    public void setProgressView(ProgressView progressView) {
        this.progressView = progressView;
    }

    /**
     * The ProgressView takes priority; without one the dialog is dismissed and dropped, so the
     * next showLoading builds a new one.
     */
    private void hideLoading()
    {
        if(progressView!=null) {
            progressView.hideProgress();
        } else if (request != null) {
            request.dismissProgress();
            request = null;
        }
    }

    /**
     * Needs program and pvrSettings to be non-null. The channel is looked up by the program's
     * channel id in both the OTT and the IPTV cache; either result may be null and both are passed
     * to the service.
     */
    private void startRecording() {

        showLoading();

        EntertainTvServices services = ServiceLocator.huaweiService;
        HuaweiChannel channelOtt = services.channel().ott().getCachedChannelById(program.getChannelid());
        HuaweiChannel channelIptv = services.channel().iptv().getCachedChannelById(program.getChannelid());

        // A series recording is requested only when the settings ask for series, the program has a
        // series id and no series recording exists yet for it; for example, with series set but
        // that series already recorded, a single recording is started.
        if (pvrSettings.isSeries() && !TextUtils.isEmpty(program.getSeriesId()) && !services.pvr().hasSeriesRecording(program.getSeriesId())) {
            pendingTask = services.pvr().async().startPeriodicRecording(program, channelOtt, channelIptv, pvrSettings, pvrSettings.getDeleteMode(), Settings.getActiveSubtitleLanguage(), Settings.getAudioLanguage(), this::onPeriodicStarted, this::onStartFailed);
        } else {
            pendingTask = services.pvr().async().startSingleRecording(program, channelOtt, channelIptv, pvrSettings, pvrSettings.getDeleteMode(), Settings.getActiveSubtitleLanguage(), Settings.getAudioLanguage(), this::onSingleStarted, this::onStartFailed);
        }
    }

    @Override
    public void cancel() {
        // With no request stored this does nothing, so the loading indicator is left as it is.
        if (pendingTask != null) {
            pendingTask.cancel();
            hideLoading();
        }
    }

    public void onRecordClicked() {
        // Nothing can be recorded without a program and a record type.
        if (program == null || recordType == null)
            return;

        if (pvrSettings == null || !pvrSettings.isOneClickRecordingEnabled()) {
            startRecordingOptions();
        } else {
            // Receiver is usable when the session may manage set-top-box recordings and the box is
            // activated; cloud is usable when the session has network PVR and the program is
            // available for it.
            boolean isReceiver = ServiceLocator.sessionManager.canManageStbRecording() && pvrSettings.isSetTopBoxActivated();
            boolean isCloud = ServiceLocator.sessionManager.hasNpvr() && DetailModules.isOttNpvrAvailable(program);

            //The configured target is unavailable while the other one is available: let the user choose.
            if (pvrSettings.isMobile() && !isCloud && !pvrSettings.isReceiver() && isReceiver || pvrSettings.isReceiver() && !isReceiver && !pvrSettings.isMobile() && isCloud) {
                // Example: settings target mobile only, cloud unavailable, receiver available, so
                // the user picks the target in the overlay instead of a failing start.
                startRecordingOptions();
            } else if (pvrSettings.isReceiver() && !pvrSettings.isSetTopBoxActivated()) {
                // The receiver is the target but the box is not activated.
                DialogUtils.showNetworkErrorOverlay(activityRef.get());
            } else if (pvrSettings.isReceiver()) {
                if (receiverCheck != null)
                    receiverCheck.cancel();
                // onSettingsQueried checks this newest checker, so a result from a replaced check
                // is not acted on.
                receiverCheck = new DeviceStatusChecker();
                showLoading();
                // Loading stays visible until onSettingsQueried either starts the recording or
                // hides it.
                receiverCheck.checkOnlineStatus(this::onSettingsQueried);
            } else {
                // Reached for a mobile target, or when no target applies.
                startRecording();
            }
        }
    }

    private void onSettingsQueried(Boolean online) {
        // Set when the dialog was cancelled during the check; the result is then dropped.
        if (receiverCheck.isCancelled())
            return;

        if (online) {
            // The indicator is still shown here, and showLoading in startRecording does not open a
            // second dialog while the first is not dismissed.
            startRecording();
        } else {
            hideLoading();
            // The retry action calls startRecording directly and does not check the receiver
            // again.
            DialogUtils.showRecordingOfflineSheet(activityRef.get(), this::retryStart);
        }
    }

    private void retryStart(View view) {
        startRecording();
    }

    private void onStartFailed(PvrException e) {
        Logger.logException(e);
        pendingTask = null;
        hideLoading();
        // The error sheet appears 250 ms after the indicator was hidden; new Handler() posts to
        // the looper of the current thread.
        new Handler().postDelayed(() -> showStartError(e), 250);
    }

    private void showStartError(PvrException e) {
        DialogUtils.showPvrErrorSheet(activityRef.get(), e);
    }

    private void onPeriodicStarted(Void unused) {
        onStarted();
    }

    private void onSingleStarted(Void unused) {
        onStarted();
    }

    /**
     * Shared by the periodic and single success paths; the listener is told before the message,
     * which also tries to close any open bottom sheet.
     */
    private void onStarted() {
        pendingTask = null;
        hideLoading();
        if (listener != null) {
            listener.onRecordingsChanged();
        }
        showMessage(StringResources.recording_message_recording_started_success);
    }

    /**
     * Stopping shows no loading indicator, so there is nothing to hide here.
     */
    private void onStopped(Void unused) {
        showMessage(StringResources.recording_message_recording_stopped_success);
        if (listener != null) {
            listener.onRecordingsChanged();
        }
    }

    private void onStopFailed(PvrException e) {
        Logger.logException(e);
        showError(StringResources.generic_error_screen_try_again);
    }

    /**
     * Skipped when the Activity has been collected, as is showMessage.
     */
    private void showError(int messageResId) {
        if (activityRef.get() == null)
            return;
        Snackbar.error(activityRef.get(), LocalizedText.getResourceText(messageResId));
        BottomSheet.tryToClose(activityRef.get());
    }

    private void showMessage(int messageResId) {
        if (activityRef.get() == null)
            return;
        Snackbar.message(activityRef.get(), LocalizedText.getSubscriberFormattedResource(messageResId));
        BottomSheet.tryToClose(activityRef.get());
    }

    private void closeSheet(View view) {
        BottomSheet.tryToClose(activityRef.get());
    }

    /**
     * "No" only closes the sheet and "yes" stops the recording. In immersive mode the sheet gets
     * AppUtils.getImmersiveUiFlags() as its system UI visibility, otherwise -1.
     */
    public void showStopConfirmation() {
        if (activityRef.get() == null)
            return;

        SheetMessageModule module = new SheetMessageModule(
                LocalizedText.getResourceText(StringResources.recording_stop_confirmation_message),
                LocalizedText.getResourceText(StringResources.common_no),
                LocalizedText.getResourceText(StringResources.common_yes),
                this::closeSheet,
                this::onStopConfirmed
        );

        new BottomSheet.Builder(activityRef.get())
                .modules(Collections.singletonList(module))
                .title(LocalizedText.getResourceText(StringResources.recording_stop_confirmation_title))
                .systemUiVisibility(immersive? AppUtils.getImmersiveUiFlags(): -1)
                .show();
    }

    private void onStopConfirmed(View view) {
        stopRecording();
    }

    /**
     * Content is looked up with false, the flag editEpisodeRecording uses (editSeriesRecording
     * passes true); the stop request takes its series flag from the settings. Without a program or
     * settings nothing happens.
     */
    private void stopRecording() {
        if (program != null && pvrSettings != null) {
            EntertainTvServices services = ServiceLocator.huaweiService;
            HuaweiPvrContent content = services.pvr().getPvrContentByProgramId(program.getId(), false);
            services.pvr().async().stopRecording(content, pvrSettings.isSeries(), this::onStopped, this::onStopFailed);
        }
    }

    /**
     * Needs a non-null program. A series program whose episode recording exists and is not
     * stopped, while a series recording also exists, gets the edit menu instead of the
     * new-recording overlay.
     */
    public void startRecordingOptions() {
        if (!TextUtils.isEmpty(program.getSeriesId())) {
            EntertainTvServices services = ServiceLocator.huaweiService;
            HuaweiPvrContent content = services.pvr().getPvrContentByProgramId(program.getId(), false);
            //if an active episode recording and a series recording exist
            if (content != null && !content.isStopped() && services.pvr().hasSeriesRecording(program.getSeriesId())) {
                showEditMenu();
                return;
            }
        }

        RecordingOptionsOverlay overlay = new RecordingOptionsOverlay(activityRef.get(), program, recordType, immersive, listener);
        overlay.show();
    }

    /**
     * The user chooses between editing the series recording and the episode recording; each button
     * opens showOptionsFor with the matching content.
     */
    protected void showEditMenu() {

        ArrayList modules = new ArrayList<>();

        ButtonModule buttonSeries = new ButtonModule(LocalizedText.getResourceText(StringResources.details_edit_series_recording), this::editSeriesRecording);
        ButtonModule buttonEpisode = new ButtonModule(LocalizedText.getResourceText(StringResources.details_edit_episode_recording), this::editEpisodeRecording);

        modules.add(buttonSeries);
        modules.add(buttonEpisode);
        modules.add(new SpacerModule(DimenResources.buttons_group_top_margin));

        new BottomSheet.Builder(activityRef.get())
                .modules(modules)
                .title(LocalizedText.getResourceText(StringResources.details_button_edit_recording))
                .showClose(true)
                .show();
    }

    private void editSeriesRecording(View view) {
        HuaweiPvrContent content = ServiceLocator.huaweiService.pvr().getPvrContentByProgramId(program.getId(), true);
        showOptionsFor(content);
    }

    private void editEpisodeRecording(View view) {
        HuaweiPvrContent content = ServiceLocator.huaweiService.pvr().getPvrContentByProgramId(program.getId(), false);
        showOptionsFor(content);
    }

    /**
     * Same overlay as startRecordingOptions, but preloaded with existing content through setPvr.
     */
    public void showOptionsFor(HuaweiPvrContent content) {
        RecordingOptionsOverlay overlay = new RecordingOptionsOverlay(activityRef.get(), program, recordType, immersive, listener);
        overlay.setPvr(content)
                .show();
    }

    /**
     * Marks the receiver check cancelled first, so its result is not acted on, then cancels any
     * start request.
     */
    private void onCancelDialog(DialogInterface dialogInterface) {
        if (receiverCheck != null)
            receiverCheck.cancel();
        cancel();
    }

    private void showLoading() {
        if (progressView != null) {
            progressView.showProgress();
            return;
        }
        // A new dialog is made only if none exists or the last was dismissed, so the
        // check-then-start path shows one dialog, not two.
        if (request == null || request.isDismissed()) {
            hideLoading();
            request = new ProgressDialogFragment();
            request.setCancelListener(this::onCancelDialog);
            request.showProgress(activityRef.get());
        }
    }

    public void loadSettings()
    {
        // The result replaces pvrSettings through setPvrSettings; a failure is only logged and the
        // earlier settings stay.
        ServiceLocator.huaweiService.pvr().async().querySubscriberEx(this::setPvrSettings, Logger::logException);
    }
}
