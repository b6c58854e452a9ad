/*
 * Runs the bottom-sheet flow for starting, editing, stopping or deleting a recording of one
 * programme, with options for cloud or receiver target, quality, signal source, padding, series
 * mode and delete mode. show() calls loadData, which fetches the subscriber's recording settings,
 * finds any existing recording for the programme, fits the stored qualities to the channels
 * available for recording, and then builds the sheet in showOverlay. Option choices write into the
 * shared pvrSettings and open nested value sheets, whose back action returns here through
 * onBackPressed to rebuild the overlay. The start and save buttons lead to startRecording or
 * editRecording, which first check that the set-top box is online when the target is the receiver.
 * Each service call stores its handle in task, so cancelling the progress dialog can abort it.
 */
package de.meldalio.entertaintv.smartphone.components;

import app.core.ServiceLocator;

import app.services.CapabilityChecker;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import logging.Logger;

import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPhysicalChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrManagementParams;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrSettings;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrType;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiSingleRecordingParams;
import de.meldalio.entertaintv.services.model.huawei.pvr.PvrException;
import de.meldalio.entertaintv.services.model.huawei.pvr.RecordingOptionType;
import de.meldalio.entertaintv.services.model.huawei.pvr.SeriesType;
import de.meldalio.entertaintv.smartphone.model.RecordType;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.RecordingOption;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.DeviceStatusChecker;

import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import app.core3.SessionApplication;

import app.details.ProgressDialogFragment;

import app.detail.modules.DetailModules;

import app.modules.FilterTagModule;
import app.modules.SeparatorModule;
import app.modules.SheetMessageModule;

import app.pvr.ClickableItem;
import app.pvr.RecordingOptionsModule;

import time.Clock;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.widgets.modular.Module;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the back action for the nested value sheets. One instance serves one playbill, and a
 * successful action clears its activity reference, which leaves the instance inert.
 */
public class RecordingOptionsOverlay implements BottomSheet.BackAction {
    private RecordType recordType;
    private HuaweiPlayBill playBill;
    private HuaweiChannel ottChannel;
    private HuaweiChannel iptvChannel;
    private boolean hasOtt;
    private boolean canManageStbRecording;
    private boolean ottRecordingEnabled;
    private OnRecordingsChangedListener onRecordingsChangedListener;
    /**
     * Held weakly so pending service callbacks do not keep a finished activity alive; most UI
     * entry points return early once get() yields null.
     */
    private WeakReference<Activity> activity;
    private HuaweiPvrContent pvr;
    private HuaweiPvrSettings pvrSettings;
    /**
     * Handle of the service call in flight. It is reset to null on completion, and cancel() aborts
     * it when the progress dialog is cancelled or dismissed.
     */
    private Cancellable task;
    private RecordingOptionsModule optionsModule;
    /**
     * Set by any option choice; for an existing recording this flag alone enables the save-changes
     * button in refreshRecordAndEditButton.
     */
    private boolean saveChangesAvailable;
    /**
     * True while the full options sheet is up, so the next back press rebuilds the overlay with
     * preloaded options instead of closing.
     */
    private boolean backAvailable;
    private boolean hideSystemUi;

    /**
     * Override used when the stored delete mode is not valid for a single recording; -1 means no
     * override. getValidDeleteMode sets it to 0 in that case, and onOptionSelected clears it once
     * the user picks a value.
     */
    private int tempDeleteMode = -1;
    private DeviceStatusChecker setTopBoxStatusChecker;
    /**
     * Set from the resolved recording in loadData. When true, the series paths in edit, delete and
     * option building are taken even if the single-only test would otherwise apply.
     */
    private boolean isScheduledSeriesRecording;
    /**
     * Whether the loaded recording was already in series mode; editRecording uses it to tell a
     * future single recording switched to series (start periodic) from an existing series being
     * updated.
     */
    private boolean seriesModeInitially;

    /**
     * Looks up both the OTT and IPTV cached channel for the playbill's channel id, and either may
     * be null. It also snapshots the session capabilities; no request is made until show().
     */
    public RecordingOptionsOverlay(Activity activity, HuaweiPlayBill playBill, RecordType recordType, boolean hideSystemUi, OnRecordingsChangedListener onRecordingsChangedListener) {
        this.activity = new WeakReference<>(activity);
        this.playBill = playBill;
        this.recordType = recordType;
        this.onRecordingsChangedListener = onRecordingsChangedListener;
        this.hideSystemUi = hideSystemUi;

        EntertainTvServices service = ServiceLocator.huaweiService;
        ottChannel = service.channel().ott().getCachedChannelById(playBill.getChannelid());
        iptvChannel = service.channel().iptv().getCachedChannelById(playBill.getChannelid());

        CapabilityChecker sessionManager = ServiceLocator.sessionManager;
        hasOtt = sessionManager.hasLiveOttAccess();
        ottRecordingEnabled = DetailModules.isOttNpvrAvailable(playBill);
        canManageStbRecording = sessionManager.canManageStbRecording();
    }

    /**
     * Optional; passing a known recording skips the lookup by programme id in loadData. Returns
     * this so it can be chained before show().
     */
    public RecordingOptionsOverlay setPvr(HuaweiPvrContent pvr) {
        this.pvr = pvr;
        return this;
    }

    public void show() {
        loadData();
    }

    /**
     * Reached from both listeners of the progress dialog. Immersive flags are restored if
     * requested, and the pending call and any set-top-box check are aborted; progress is hidden
     * only when a task existed.
     */
    private void cancel() {
        if (hideSystemUi) {
            AppUtils.setSystemUiFlags(activity.get(), AppUtils.getImmersiveUiFlags());
        }
        if (task != null) {
            task.cancel();
            hideProgress();
        }
        if (setTopBoxStatusChecker != null) {
            setTopBoxStatusChecker.cancel();
        }
    }

    /**
     * Keeps the stored cloud quality selectable. If HD (1) is stored but no channel has a
     * definition above 0, it falls back to 0; if 0 is stored but no channel has definition 0, it
     * becomes 1. Example: stored 0 with definitions [1, 2] gives isSdAvailable false, so quality
     * becomes 1. A null or empty list leaves the setting untouched.
     */
    private void checkCloudRecordingQuality(List<HuaweiPhysicalChannel> cloudChannels) {
        if (AppUtils.isEmptyCollection(cloudChannels)) {
            return;
        }

        if (pvrSettings.getCloudQuality() == 1) {
            // HD
            if (!isHdAvailable(cloudChannels, 0)) {
                pvrSettings.setCloudQuality(0);
            }
        } else {
            if (!isSdAvailable(cloudChannels, 0)) {
                pvrSettings.setCloudQuality(1);
            }
        }
    }

    /**
     * Same rule as for cloud quality, except that any stored value of 1 or more counts as HD. A
     * stored 2 with only definition-0 channels therefore drops to 0, and a stored 0 with no
     * definition-0 channel becomes 1.
     */
    private void checkReceiverRecordingQuality(List<HuaweiPhysicalChannel> receiverChannels) {
        if (AppUtils.isEmptyCollection(receiverChannels)) {
            return;
        }

        if (pvrSettings.getReceiverQuality() >= 1) {
            // HD or above
            if (!isHdAvailable(receiverChannels, 0)) {
                pvrSettings.setReceiverQuality(0);
            }
        } else {
            // SD
            if (!isSdAvailable(receiverChannels, 0)) {
                pvrSettings.setReceiverQuality(1);
            }
        }
    }

    /**
     * Reuses one checker and cancels any earlier check before starting a new one. When the box is
     * online, onComplete runs directly. When it is offline, progress is hidden and an offline
     * sheet is shown whose action still runs onComplete, so the user can go ahead anyway.
     */
    private void checkSetTopBoxStatus(Runnable onComplete) {
        if (setTopBoxStatusChecker != null) {
            setTopBoxStatusChecker.cancel();
        } else {
            setTopBoxStatusChecker = new DeviceStatusChecker();
        }

        setTopBoxStatusChecker.checkOnlineStatus(isOnline -> {
            // A result that arrives after cancel() must not resume the action the user abandoned.
            if (setTopBoxStatusChecker.isCancelled()) {
                return;
            }

            if (isOnline) {
                onComplete.run();
            } else {
                hideProgress();
                DialogUtils.showRecordingOfflineSheet(activity.get(), v -> onComplete.run());
            }
        });
    }

    private void closeOverlay() {
        BottomSheet.tryToClose(activity.get());
    }

    /**
     * For a scheduled series, only the episodes that have not yet begun are collected and deleted,
     * and the series is then stopped. For a non-periodic recording only its own id is deleted. Any
     * failure in either step is reported as a general error for the recording's type.
     */
    private void deleteRecording() {
        if (pvr == null) {
            return;
        }

        List<String> idList = new ArrayList<>();
        if (isScheduledSeriesRecording) {
            long now = Clock.getInstance().currentTimeMillis();
            for (HuaweiPvrContent recording : pvr.getPvrList()) {
                // Example: with now = 1000 and episodes beginning at 900 and 1500, only the second
                // id is deleted, and the episode already under way is kept.
                if (recording.getBeginTimeMillis() > now) {
                    idList.add(recording.getPvrId());
                }
            }
        } else if (!pvr.isPeriodic()) {
            idList.add(pvr.getPvrId());
        }

        // The series is stopped only after the deletion succeeds. task is reassigned inside the
        // callback, so cancel() aborts whichever of the two steps is running.
        task = ServiceLocator.huaweiService.pvr().async().deletePvrsById(idList, pvr.getType(), response -> {
                    if (isScheduledSeriesRecording) {
                        task = ServiceLocator.huaweiService.pvr().async().stopSeriesRecordings(Collections.singletonList(pvr),
                                v -> onSuccess(StringResources.recording_message_recording_stopped_success), e -> onFailed(new PvrException(PvrException.StatusCode.GENERAL_ERROR, pvr.getType())));
                    } else {
                        onSuccess(StringResources.recording_message_recording_stopped_success);
                    }
                }, e -> onFailed(new PvrException(PvrException.StatusCode.GENERAL_ERROR, pvr.getType()))
        );
    }

    /**
     * First called with isAsync true. Receiver targets detour through checkSetTopBoxStatus, which
     * comes back here with false. After that, one of three calls is chosen: start periodic when a
     * future single recording is switched to series, update periodic for an existing series, or
     * update single otherwise.
     */
    private void editRecording(boolean isAsync) {
        if (activity.get() == null) {
            return;
        }

        showProgress();

        // && binds tighter than ||, so in the next test a scheduled series takes the series path
        // whatever the other conditions say.
        if (isAsync && pvrSettings.isReceiver()) {
            checkSetTopBoxStatus(() -> editRecording(false));
        } else if (!onlySingleRecordingAllowed() && pvrSettings.isSeries() && !TextUtils.isEmpty(playBill.getSeriesId())
                || isScheduledSeriesRecording) {
            // series
            if (!seriesModeInitially && recordType == RecordType.RECORD_IN_FUTURE) {
                task = ServiceLocator.huaweiService.pvr().async().startPeriodicRecording(
                        playBill, ottChannel, iptvChannel, pvrSettings, getDeleteMode(),
                        Settings.getActiveSubtitleLanguage(), Settings.getAudioLanguage(),
                        v -> onSuccess(StringResources.recording_message_recording_updated_success),
                        e -> onFailed(e)
                );
            } else {
                HuaweiPvrManagementParams pvrParams = new HuaweiPvrManagementParams();

                // Only the option types reported by getExtraOptionTypes are copied, and any other
                // field of the params stays unset.
                for (RecordingOptionType option : pvrSettings.getExtraOptionTypes()) {
                    switch (option) {
                        case SERIES_TIME_MODE:
                            pvrParams.setTimeMode(pvrSettings.getSeriesTimeMode());
                            break;

                        case PRE_PADDING:
                            pvrParams.setBeginOffset(pvrSettings.getPrePadding());
                            break;

                        case POST_PADDING:
                            pvrParams.setEndOffset(pvrSettings.getPostPadding());
                            break;

                        case DELETE_MODE:
                            pvrParams.setDeleteMode(getDeleteMode());
                    }
                }

                task = ServiceLocator.huaweiService.pvr().async().updatePeriodicRecording(
                        pvrParams, playBill, ottChannel, iptvChannel, pvrSettings,
                        v -> onSuccess(StringResources.recording_message_recording_updated_success),
                        e -> onFailed(e)
                );
            }
        } else {
            // single
            HuaweiSingleRecordingParams pvrParams = new HuaweiSingleRecordingParams()
                    .setRecordingOngoing(recordType == RecordType.RECORDING_NOW);

            // Unlike the series branch, SERIES_TIME_MODE is not copied; only delete mode and the
            // paddings reach a single recording.
            for (RecordingOptionType option : pvrSettings.getExtraOptionTypes()) {
                switch (option) {
                    case DELETE_MODE:
                        pvrParams.setDeleteMode(getDeleteMode());
                        break;

                    case PRE_PADDING:
                        pvrParams.setBeginOffset(pvrSettings.getPrePadding());
                        break;

                    case POST_PADDING:
                        pvrParams.setEndOffset(pvrSettings.getPostPadding());
                        break;
                }
            }

            task = ServiceLocator.huaweiService.pvr().async().updateSingleRecording(
                    pvrParams, playBill, ottChannel, iptvChannel, pvrSettings,
                    v -> onSuccess(StringResources.recording_message_recording_updated_success),
                    e -> onFailed(e)
            );
        }
    }

    /**
     * Sticky footer for the nested value sheets. A click goes through the activity's back press
     * rather than closing the sheet directly.
     */
    private View getBackView() {
        View bottomView = LayoutInflater.from(activity.get()).inflate(LayoutIds.bottom_sheet_back, null);
        TextView textView = bottomView.findViewById(ViewIds.textView);
        textView.setText(LocalizedText.getResourceText(StringResources.common_back));
        bottomView.setOnClickListener(v -> activity.get().onBackPressed());
        return bottomView;
    }

    /**
     * A pending override wins. Otherwise getValidDeleteMode decides, and it may set the override
     * itself. Example: a single recording with stored mode 3 yields 0, and tempDeleteMode becomes
     * 0.
     */
    private int getDeleteMode() {
        return tempDeleteMode <= -1 ? getValidDeleteMode() : tempDeleteMode;
    }

    /**
     * Builds one tag per allowed value and marks the current one as selected. For delete mode a
     * pending override replaces the option's own value. The sat-signal flag counts only when the
     * user can manage the receiver.
     */
    private List<Module<?>> getRecordingOptionValueModules(RecordingOption option) {
        int[] values = option.getValues(pvrSettings, playBill, ottChannel, iptvChannel, canManageStbRecording && pvrSettings.isSatSignal());

        int selectedValue = option.getValue();
        if (option.getType() == RecordingOptionType.DELETE_MODE && tempDeleteMode > -1) {
            selectedValue = tempDeleteMode;
        }

        List<Module<?>> modules = new ArrayList<>();
        for (int value : values) {
            modules.add(new FilterTagModule<Integer>(
                    option.getLabelFor(value), value,
                    value == selectedValue, 0, (v, d) -> onOptionSelected(option, v)
            ));
        }

        return modules;
    }

    /**
     * Decides which option rows appear. The quality and signal-source rows are also added for
     * future recordings that have not started and for scheduled series even when they are absent
     * from the extra types, but only if the matching target is available.
     */
    private List<RecordingOption> getRecordingOptions() {
        // Pre-padding is dropped below when the programme is on air and has no series id.
        boolean isNotComplete = recordType == RecordType.RECORD_IN_FUTURE && !hasRecordingStarted(pvrSettings.getPvr());
        boolean isTvOnly = playBill.isOnAir() && TextUtils.isEmpty(playBill.getSeriesId());

        int quality = pvrSettings.getReceiverQuality();
        // show UHD as HD
        if (quality == 2) {
            quality = 1;
        }

        // Called here for its side effect as well, so tempDeleteMode is current before any row is
        // built.
        int deleteModeToShow = getValidDeleteMode();

        // Series time mode 1 is kept only for series with seasons; otherwise it is reset to 0 in
        // the shared settings, which also changes what a later save sends.
        if (pvrSettings.getSeriesTimeMode() == 1 && playBill.getSeriesType() != SeriesType.SERIES_WITH_SEASONS) {
            pvrSettings.setSeriesTimeMode(0);
        }

        List<RecordingOption> options = new ArrayList<>();
        List<RecordingOptionType> extraOptionTypes = pvrSettings.getExtraOptionTypes();

        if (extraOptionTypes.contains(RecordingOptionType.SERIES_TIME_MODE) && !TextUtils.isEmpty(playBill.getSeriesId()) &&
                (isScheduledSeriesRecording || !onlySingleRecordingAllowed())) {
            options.add(new RecordingOption(RecordingOptionType.SERIES_TIME_MODE, pvrSettings.getSeriesTimeMode(), playBill));
        }

        if ((extraOptionTypes.contains(RecordingOptionType.CLOUD_QUALITY) || isNotComplete || isScheduledSeriesRecording) && DetailModules.isOttNpvrAvailable(playBill)) {
            options.add(new RecordingOption(RecordingOptionType.CLOUD_QUALITY, pvrSettings.getCloudQuality(), playBill));
        }

        if ((extraOptionTypes.contains(RecordingOptionType.RECEIVER_QUALITY) || isNotComplete || isScheduledSeriesRecording) && canManageStbRecording) {
            options.add(new RecordingOption(RecordingOptionType.RECEIVER_QUALITY, quality, playBill));
        }

        if ((extraOptionTypes.contains(RecordingOptionType.RECEIVER_SIGNAL_SOURCE) || isNotComplete || isScheduledSeriesRecording) && canManageStbRecording) {
            options.add(new RecordingOption(RecordingOptionType.RECEIVER_SIGNAL_SOURCE, pvrSettings.getReceiverSignalSource(), playBill));
        }

        if (extraOptionTypes.contains(RecordingOptionType.PRE_PADDING) && !isTvOnly) {
            options.add(new RecordingOption(RecordingOptionType.PRE_PADDING, pvrSettings.getPrePadding(), playBill));
        }

        if (extraOptionTypes.contains(RecordingOptionType.POST_PADDING)) {
            options.add(new RecordingOption(RecordingOptionType.POST_PADDING, pvrSettings.getPostPadding(), playBill));
        }

        if (extraOptionTypes.contains(RecordingOptionType.DELETE_MODE)) {
            options.add(new RecordingOption(RecordingOptionType.DELETE_MODE, deleteModeToShow, playBill));
        }

        return options;
    }

    /**
     * Passed to every sheet builder so the nested sheets keep the system UI mode the caller asked
     * for.
     */
    private int getSystemUiVisibility() {
        return hideSystemUi ? AppUtils.getImmersiveUiFlags() : -1;
    }

    /**
     * In a series context the stored mode stays and any override is dropped. A single recording
     * accepts only modes 0 and 1; any other stored mode is shown as 0, and the override is set so
     * that 0 is also what gets sent. tempDeleteMode is updated on every call.
     */
    private int getValidDeleteMode() {
        int currentMode = pvrSettings.getDeleteMode();
        int modeToShow = currentMode;
        if (isScheduledSeriesRecording || pvrSettings.isSeries() && !TextUtils.isEmpty(playBill.getSeriesId()) && !onlySingleRecordingAllowed()) {
            tempDeleteMode = -1;
        } else if (currentMode == 0 || currentMode == 1) {
            tempDeleteMode = -1;
        } else {
            modeToShow = 0;
            tempDeleteMode = 0;
        }
        return modeToShow;
    }

    private boolean hasRecordingStarted(HuaweiPvrContent pvr) {
        return pvr != null && pvr.hasRecordingStarted();
    }

    /**
     * Used both when the user opens more options and when showOverlay shows the options at once.
     */
    private void hideMoreButton(Button edit, Button start, Button stop) {
        edit.setVisibility(View.GONE);

        // With stop hidden, start takes the full width, on tablet or landscape layouts
        // only.
        if ((AppUtils.isTablet() || AppUtils.isLandscape()) && stop.getVisibility() == View.GONE) {
            ViewGroup.LayoutParams layoutParams = start.getLayoutParams();
            layoutParams.width = SessionApplication.getAppContext().getResources().getDimensionPixelSize(DimenResources.recording_settings_record_button_full_width);
            start.setLayoutParams(layoutParams);
        }
    }

    /**
     * Nulling the field lets the next showProgress create a fresh dialog; repeated calls do
     * nothing.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismissProgress();
            progressDialog = null;
        }
    }

    /**
     * True when any channel's definition exceeds qualityToExclude; callers pass 0, so any channel
     * above definition 0 counts as HD.
     */
    private boolean isHdAvailable(List<HuaweiPhysicalChannel> channels, int qualityToExclude) {
        for (HuaweiPhysicalChannel channel : channels) {
            if (channel.getIntDefinition() > qualityToExclude) {
                return true;
            }
        }

        return false;
    }

    /**
     * Starting is possible with the cloud target chosen, live OTT access and network recording
     * available for this playbill, or with the receiver target chosen and permission to manage the
     * box.
     */
    private boolean isRecordingEnabled() {
        return (hasOtt && pvrSettings.isMobile() && ottRecordingEnabled) || (canManageStbRecording && pvrSettings.isReceiver());
    }

    /**
     * Looks for a channel whose definition equals qualityToExclude exactly, which with 0 means an
     * SD channel exists.
     */
    private boolean isSdAvailable(List<HuaweiPhysicalChannel> channels, int qualityToExclude) {
        for (HuaweiPhysicalChannel channel : channels) {
            if (channel.getIntDefinition() == qualityToExclude) {
                return true;
            }
        }

        return false;
    }

    /**
     * Resets the pending-changes flag before each load, so a reopened overlay starts with save
     * disabled.
     */
    private void loadData() {
        showProgress();

        saveChangesAvailable = false;
        task = ServiceLocator.huaweiService.pvr().async().querySubscriberEx(pvrSettings -> {
                    this.pvrSettings = pvrSettings;

                    if (pvr == null) {
                        pvr = ServiceLocator.huaweiService.pvr().getPvrContentByProgramId(playBill.getId(), false);
                    }

                    // A stopped single recording is treated as absent, so starting can be offered
                    // again. If the programme is already over, a message is shown instead and no
                    // overlay opens.
                    if (pvr != null && !pvr.isPeriodic() && pvr.isStopped()) {
                        // stopped single recording, show it as not recording
                        pvr = null;

                        if (playBill.isInPast()) {
                            task = null;
                            hideProgress();
                            if (activity.get() != null) {
                                Snackbar.message(activity.get(), LocalizedText.getResourceText(StringResources.recording_not_possible_time_due_message));
                            }
                            return;
                        }
                    }

                    isScheduledSeriesRecording = pvr != null && pvr.isScheduledSeriesRecording();

                    ArrayList<HuaweiPhysicalChannel> cloudChannels = null;
                    if (ottChannel != null) {
                        cloudChannels = ottChannel.getAvailablePhysicalChannelsForRecording(playBill, HuaweiPvrType.NPVR, ServiceLocator.huaweiService.channel().ott());
                    }

                    ArrayList<HuaweiPhysicalChannel> receiverChannels = null;
                    if (iptvChannel != null) {
                        receiverChannels = iptvChannel.getAvailablePhysicalChannelsForRecording(playBill, HuaweiPvrType.CPVR, ServiceLocator.huaweiService.channel().iptv());
                    }

                    // Qualities are fitted on the subscriber defaults before fromPvr merges in the
                    // existing recording, so a new recording starts with a quality its channels
                    // can deliver.
                    checkCloudRecordingQuality(cloudChannels);
                    checkReceiverRecordingQuality(receiverChannels);

                    if (pvr != null) {
                        // The started flag passed is true for a live recording or for content
                        // whose recording has already begun.
                        this.pvrSettings = HuaweiPvrSettings.fromPvr(pvr, this.pvrSettings,
                                recordType == RecordType.RECORDING_NOW || hasRecordingStarted(pvr),
                                canManageStbRecording, hasOtt, playBill, receiverChannels, cloudChannels);

                        seriesModeInitially = this.pvrSettings.isSeries();
                    } else {
                        // With no recording, the default target is chosen from the access rights.
                        pvrSettings.initType(hasOtt, canManageStbRecording, null);
                    }

                    task = null;
                    showOverlay(false);
                    hideProgress();
                }, e -> {
                    Logger.error(e);
                    task = null;
                    hideProgress();
                    // A failure to load the settings ends with a generic error snackbar, and no
                    // overlay is shown.
                    showErrorSnackbar(LocalizedText.getUserText("5000000"));
                }
        );
    }

    /**
     * Unlike onSuccess, the activity reference is kept, so the overlay can still be used after the
     * error sheet.
     */
    private void onFailed(PvrException e) {
        Logger.error(e);
        task = null;
        hideProgress();

        DialogUtils.showPvrErrorSheet(activity.get(), e);
    }

    /**
     * Each choice marks changes as pending and writes the value into pvrSettings. onBackPressed
     * then runs, which rebuilds the overlay with the new values when the full options sheet was
     * open.
     */
    private void onOptionSelected(RecordingOption option, int value) {
        saveChangesAvailable = true;

        switch (option.getType()) {
            case SERIES_TIME_MODE:
                pvrSettings.setSeriesTimeMode(value);
                break;

            case PRE_PADDING:
                pvrSettings.setPrePadding(value);
                break;

            case POST_PADDING:
                pvrSettings.setPostPadding(value);
                break;

            case DELETE_MODE:
                tempDeleteMode = -1; // value selected, temporary override no longer needed
                pvrSettings.setDeleteMode(value);
                break;

            case RECEIVER_SIGNAL_SOURCE:
                // value selected
                pvrSettings.setReceiverSignalSource(value);

                // check receiver quality
                validateReceiverQuality();
                // The signal source changes which receiver qualities are offered, so
                // validateReceiverQuality has run just before this break.
                break;

            case RECEIVER_QUALITY:
                pvrSettings.setReceiverQuality(value);
                break;

            case CLOUD_QUALITY:
                pvrSettings.setCloudQuality(value);
                break;
        }

        onBackPressed();
    }

    /**
     * Order matters: task and progress are cleared, the listener is told, the sheet is closed, and
     * then the activity reference is cleared so any late callback on this instance finds no
     * activity.
     */
    private void onSuccess(int localizedFormattedTextId) {
        task = null;
        hideProgress();
        showSnackbar(LocalizedText.getSubscriberFormattedResource(localizedFormattedTextId));

        if (onRecordingsChangedListener != null) {
            onRecordingsChangedListener.onRecordingsChanged();
        }

        closeOverlay();

        activity.clear();
    }

    /**
     * True when the service already holds a series recording for this playbill's series id.
     * Callers then leave out series mode and use the single-recording paths.
     */
    private boolean onlySingleRecordingAllowed() {
        return ServiceLocator.huaweiService.pvr().hasSeriesRecording(playBill.getSeriesId());
    }

    /**
     * backAvailable is one-shot. The first back after opening the full options rebuilds the
     * overlay with preloaded options; the next back clears the activity reference.
     */
    @Override
    public boolean onBackPressed() {
        if (backAvailable) {
            backAvailable = false;
            showOverlay(true);
            return false;
        }

        activity.clear();
        return true;
    }

    /**
     * Example: NOT_RECORDING with the cloud target and access gives an enabled button.
     * RECORD_IN_FUTURE before any change shows it disabled at 0.4 alpha until saveChangesAvailable
     * is set.
     */
    private void refreshRecordAndEditButton(Button startButton) {
        boolean enabled = (recordType == RecordType.NOT_RECORDING && isRecordingEnabled()) ||
                (recordType != RecordType.NOT_RECORDING && saveChangesAvailable);
        startButton.setAlpha(enabled ? 1.0F : 0.4F);
        startButton.setEnabled(enabled);
    }

    private void showErrorSnackbar(String message) {
        if (activity.get() == null) {
            return;
        }
        Snackbar.error(activity.get(), message);
    }

    /**
     * The series/single module is included only when changing series mode is possible. Each option
     * becomes a row that opens its value sheet with this object as back action. backAvailable is
     * set before showing, so the next back returns to the compact layout.
     */
    private void showMoreOptions(RecordingOptionsModule optionsModule, View bottomView) {
        if (activity.get() == null) {
            return;
        }

        List<Module<?>> modules = new ArrayList<>();
        if (isScheduledSeriesRecording || !(recordType == RecordType.RECORDING_NOW || hasRecordingStarted(pvrSettings.getPvr()) || onlySingleRecordingAllowed())) {
            modules.add(optionsModule);
        }

        backAvailable = true;

        int index = 0;
        for (RecordingOption option : getRecordingOptions()) {
            // Separators go only between rows, never before the first.
            if (index++ > 0) {
                modules.add(new SeparatorModule(bottomView.getContext().getColor(ColorIds.white10)));
            }

            modules.add(new ClickableItem(option, item -> new BottomSheet.Builder(activity.get())
                    .showClose(true)
                    .title(item.getTitle())
                    .modules(getRecordingOptionValueModules(item))
                    .stickyBottomView(getBackView())
                    .backAction(this)
                    .systemUiVisibility(getSystemUiVisibility())
                    .show(),
                    option.isAvailable(pvrSettings, iptvChannel, hasOtt, canManageStbRecording)));
        }

        new BottomSheet.Builder(activity.get()).
                showClose(true).
                title(LocalizedText.getResourceText(StringResources.recording_options_title)).
                modules(modules).
                stickyBottomView(bottomView).
                systemUiVisibility(getSystemUiVisibility()).
                show();

        Button startButton = bottomView.findViewById(ViewIds.buttonStartRecording);
        refreshRecordAndEditButton(startButton);
    }

    /**
     * With onlyPreloadedOptions true, which is how option choices re-enter, the stop and
     * more-options buttons are hidden and the options list is shown at once.
     */
    private void showOverlay(boolean onlyPreloadedOptions) {
        if (activity.get() == null) {
            return;
        }

        // Example: RECORDING_NOW and not a scheduled series gives true, so the full list shows at
        // once. RECORD_IN_FUTURE, not started, with series still allowed gives false, so the
        // compact sheet shows only the options module.
        boolean showOptions = !isScheduledSeriesRecording && (recordType == RecordType.RECORDING_NOW || hasRecordingStarted(pvrSettings.getPvr()) || onlySingleRecordingAllowed())
                || onlyPreloadedOptions;

        View bottomView = LayoutInflater.from(activity.get()).inflate(LayoutIds.recording_option_buttons, null);
        Button stop = bottomView.findViewById(ViewIds.buttonStopRecording);
        Button edit = bottomView.findViewById(ViewIds.buttonMoreOptions);

        // Future recordings and scheduled series are deleted rather than stopped, which matches
        // the branch taken in stopRecording.
        int stopTextResId = (isScheduledSeriesRecording || recordType == RecordType.RECORD_IN_FUTURE) ? StringResources.details_button_delete_recording : StringResources.recording_options_button_stop_recording;
        stop.setText(LocalizedText.getResourceText(stopTextResId));
        edit.setText(LocalizedText.getResourceText(StringResources.recording_options_button_more_options));
        stop.setVisibility(onlyPreloadedOptions || recordType == RecordType.NOT_RECORDING ? View.GONE : View.VISIBLE);
        edit.setVisibility(onlyPreloadedOptions || (!isScheduledSeriesRecording && recordType == RecordType.RECORDING_NOW) ? View.GONE : View.VISIBLE);

        Button start = bottomView.findViewById(ViewIds.buttonStartRecording);
        int startTextResId = recordType == RecordType.NOT_RECORDING ? StringResources.recording_options_button_start_recording : StringResources.recording_options_button_save_changes;
        start.setText(LocalizedText.getResourceText(startTextResId));
        start.setOnClickListener(v -> {
            if (recordType == RecordType.NOT_RECORDING) {
                startRecording(true);
            } else {
                editRecording(true);
            }
        });

        // When a series/single choice is made, save is enabled. If more-options is already hidden,
        // the overlay is rebuilt so the option rows follow the new mode.
        optionsModule = new RecordingOptionsModule(pvrSettings, playBill, recordType, seriesModeInitially, () -> {
            // value selected
            saveChangesAvailable = true;
            refreshRecordAndEditButton(start);

            if (edit.getVisibility() == View.GONE) {
                showOverlay(true);
            }
        });

        edit.setOnClickListener(v -> {
            stop.setVisibility(View.GONE);
            hideMoreButton(edit, start, stop);
            showMoreOptions(optionsModule, bottomView);
        });

        stop.setOnClickListener(v -> showStopRecordingOverlay());

        if (showOptions) {
            if (recordType != RecordType.RECORDING_NOW) {
                hideMoreButton(edit, start, stop);
                edit.setVisibility(View.GONE);
            }

            showMoreOptions(optionsModule, bottomView);
        } else {
            new BottomSheet.Builder(activity.get()).
                    showClose(true).
                    title(LocalizedText.getResourceText(StringResources.recording_options_title)).
                    modules(Collections.singletonList(optionsModule)).
                    stickyBottomView(bottomView).
                    systemUiVisibility(getSystemUiVisibility()).
                    show();
        }

        refreshRecordAndEditButton(start);
    }

    /**
     * At most one live dialog exists at a time; both of its listeners call cancel().
     */
    private ProgressDialogFragment progressDialog;

    /**
     * Returns early while a dialog is still showing, so re-entering startRecording or
     * editRecording after the box check does not stack dialogs.
     */
    private void showProgress() {
        if (activity.get() == null) {
            return;
        }

        if (progressDialog != null && !progressDialog.isDismissed()) {
            return;
        }

        hideProgress();

        progressDialog = new ProgressDialogFragment();
        progressDialog.setCancelListener(dialog -> cancel());
        progressDialog.setDismissListener(dialog -> cancel());
        progressDialog.showProgress(activity.get());
    }

    private void showSnackbar(String message) {
        if (activity.get() == null) {
            return;
        }
        Snackbar.message(activity.get(), message);
    }

    /**
     * "No" only closes the confirmation, while "Yes" goes on to stopRecording.
     */
    private void showStopRecordingOverlay() {
        if (activity.get() == null) {
            return;
        }

        SheetMessageModule message = new SheetMessageModule(
                LocalizedText.getResourceText(StringResources.recording_stop_confirmation_message),
                LocalizedText.getResourceText(StringResources.common_no),
                LocalizedText.getResourceText(StringResources.common_yes),
                v -> closeOverlay(),
                v -> stopRecording());

        new BottomSheet.Builder(activity.get()).
                modules(Collections.singletonList(message)).
                title(LocalizedText.getResourceText(StringResources.recording_stop_confirmation_title)).
                systemUiVisibility(getSystemUiVisibility()).
                show();
    }

    /**
     * Activation is checked before any progress is shown. The series path is used when series mode
     * is chosen, a series id exists and no series recording is already held; otherwise a single
     * recording starts. The delete mode in both cases comes from getDeleteMode.
     */
    private void startRecording(boolean isAsync) {
        if (activity.get() == null) {
            return;
        }

        if (pvrSettings.isReceiver() && !pvrSettings.isSetTopBoxActivated()) {
            // not activated yet
            DialogUtils.showNetworkErrorOverlay(activity.get());
            return;
        }

        showProgress();

        if (isAsync && pvrSettings.isReceiver()) {
            checkSetTopBoxStatus(() -> startRecording(false));
        } else if (pvrSettings.isSeries() && !TextUtils.isEmpty(playBill.getSeriesId()) && !onlySingleRecordingAllowed()) {
            task = ServiceLocator.huaweiService.pvr().async().startPeriodicRecording(
                    playBill, ottChannel, iptvChannel, pvrSettings, getDeleteMode(),
                    Settings.getActiveSubtitleLanguage(), Settings.getAudioLanguage(),
                    v -> onSuccess(StringResources.recording_message_recording_started_success),
                    e -> onFailed(e)
            );
        } else {
            task = ServiceLocator.huaweiService.pvr().async().startSingleRecording(
                    playBill, ottChannel, iptvChannel, pvrSettings, getDeleteMode(),
                    Settings.getActiveSubtitleLanguage(), Settings.getAudioLanguage(),
                    v -> onSuccess(StringResources.recording_message_recording_started_success),
                    e -> onFailed(e)
            );
        }
    }

    /**
     * Future recordings and scheduled series are removed through deleteRecording. A running
     * recording is stopped, with its series flag taken from the current settings.
     */
    private void stopRecording() {
        if (activity.get() == null) {
            return;
        }

        showProgress();

        if (recordType == RecordType.RECORD_IN_FUTURE || isScheduledSeriesRecording) {
            deleteRecording();
        } else {
            task = ServiceLocator.huaweiService.pvr().async().stopRecording(pvr, pvrSettings.isSeries(),
                    v -> onSuccess(StringResources.recording_message_recording_stopped_success), e -> onFailed(e)
            );
        }
    }

    /**
     * The current quality is kept if it is offered exactly, or if it and an offered value are both
     * 1 or more; otherwise the first offered value is used, and an empty array changes nothing.
     * Example: quality 2 with values [0, 1] is kept at value 1. Quality 0 with values [1, 2]
     * matches nothing and becomes 1.
     */
    private void validateReceiverQuality() {
        int quality = pvrSettings.getReceiverQuality();

        int[] values = RecordingOption.getOptionValues(RecordingOptionType.RECEIVER_QUALITY, pvrSettings, playBill, ottChannel, iptvChannel, canManageStbRecording && pvrSettings.isSatSignal());
        for (int value : values) {
            if (value == quality) {
                return;
            }

            if (quality >= 1 && value >= 1) {
                return;
            }
        }

        if (values.length > 0) {
            pvrSettings.setReceiverQuality(values[0]);
        }
    }
}
