/*
 * Shows and edits the subscriber's recording settings as a list of modules. A loader fetches the
 * PVR settings and, when live OTT access exists, the cloud space. The fetched values become the
 * baseline in savedSettings, and a copy in settings is what the user edits. Each switch or option
 * sheet changes the copy, rebuilds the whole list through populateSettings, and compares the copy
 * with the baseline to show or close a reset/save button sheet. Saving sends the copy
 * asynchronously and makes it the new baseline, while resetting rebuilds from the baseline.
 * Receiver storage is queried after loading and patched into its tagged module.
 */
package app.settings;

import app.core.ServiceLocator;

import app.ui.holder.DeviceHolder;

import app.services.CapabilityChecker;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrSettings;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrSpace;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiSetTopBoxStorage;
import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.components.BackPressInterceptor;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.ButtonSheet;
import de.meldalio.entertaintv.smartphone.components.CustomGridModuleLayout;
import de.meldalio.entertaintv.smartphone.components.LayoutStatus;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.ModuleLoader;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;
import de.meldalio.entertaintv.smartphone.utils.RecordingOption;

import app.resources.DimenResources;
import app.resources.ViewIds;
import app.resources.ValueIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;

import app.core3.SessionApplication;
import app.core3.Callback;

import logging.Logger;

import hu.sydator.commons.threading.CallbackTask;
import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;
import hu.sydator.commons.widgets.modular.Module;

import cast.CastUtils;

import java.util.ArrayList;
import java.util.List;

import app.details.BaseModuleFragment;

import app.modules.TitleModule;
import app.modules.SpinnerModule;
import app.modules.FilterTagModule;
import app.modules.SwitchModule;
import app.modules.SpacerModule;

import app.pvr.StorageInfoItem;
import app.pvr.StorageSpaceItem;

import parentalcontrol.ValueSetting;

/**
 * Implements the button sheet's click and layout callbacks so the unsaved-changes sheet can reset
 * or save and resize the list. It also intercepts back presses so that back cancels a running save
 * instead of leaving the screen.
 */
public class RecordingSettingsFragment extends BaseModuleFragment implements ButtonSheet.OnClickListener, ButtonSheet.OnLayoutStatusChangeListener, BackPressInterceptor
{
	/**
	 * Read in onCreateView from dimension resources. Used as spacer heights, and cast to int for
	 * spinner padding.
	 */
	private float largeMargin;


	/**
	 * Anchor for the snackbars and the button sheet. It is found in onCreateView.
	 */
	private ViewGroup layoutParent;
	/**
	 * Handle of the receiver storage query. It is cancelled on back press when no save is running.
	 */
	private Cancellable storageTask;
	/**
	 * Non-null only while a save request runs. It is set in saveSettings and cleared by
	 * onSaveSucceeded, onSaveFailed or cancelPendingSave, so while it is set, progress is showing.
	 */
	private Cancellable pendingSave;
	private float smallMargin;
	/**
	 * Baseline for the equals check in updateButtonSheet and the source for reset. It must be
	 * non-null before any change handler runs.
	 */
	private HuaweiPvrSettings savedSettings;
	/**
	 * Working copy that every handler edits. It is a copy(), so edits never reach savedSettings
	 * until a save succeeds.
	 */
	private HuaweiPvrSettings settings;
	private HuaweiSetTopBoxStorage stbStorage;
	/**
	 * Null without live OTT access. In that case populateSettings skips the cloud storage section.
	 */
	private HuaweiPvrSpace pvrSpace;
	/**
	 * -1 means nothing is pending. Otherwise it holds a delete mode that is shown to the user but
	 * not yet written into settings. addDeleteModeItems sets it and saveSettings applies it.
	 */
	private int pendingDeleteMode = -1;


	/**
	 * Header module that runs both PVR queries and hands the result pair or the error to the
	 * fragment's callbacks.
	 */
	private static class SettingsLoader extends ModuleLoader
	{
		private Callback<Pair<HuaweiPvrSettings, HuaweiPvrSpace>> settingsCallback;
		private Callback<ServiceException> errorCallback;


		public SettingsLoader(Callback<Pair<HuaweiPvrSettings, HuaweiPvrSpace>> settingsCallback, Callback<ServiceException> errorCallback)
		{
			this.settingsCallback = settingsCallback;
			this.errorCallback = errorCallback;
		}


		@Override
		public Cancellable fetch(DeviceHolder deviceHolder)
		{
			// Both queries run in one task. If querySubscriberEx throws, the space query is never
			// made and errorCallback gets the ServiceException. The returned handle can cancel the
			// task.
			return new CallbackTask<Pair<HuaweiPvrSettings, HuaweiPvrSpace>, ServiceException>(settingsCallback, errorCallback)
			{
				@Override
				public Pair<HuaweiPvrSettings, HuaweiPvrSpace> call(Void... args) throws ServiceException {
					HuaweiPvrSettings settings = ServiceLocator.huaweiService
							.pvr()
							.querySubscriberEx();
					// The second element stays null without live OTT access, and populateSettings
					// checks for that before adding cloud storage.
					HuaweiPvrSpace pvrSpace = ServiceLocator.sessionManager.hasLiveOttAccess()
							? ServiceLocator.huaweiService.pvr().queryPvrSpace()
							: null;
					return new Pair<>(settings, pvrSpace);
				}
			}.executeAndReturn();
		}
	}


	@Override
	protected Module createHeaderModule()
	{
		// Loading starts from the module list itself: results go to onSettingsLoaded and failures
		// to onLoadFailed.
		return new SettingsLoader(this::onSettingsLoaded, this::onLoadFailed);
	}


	@Override
	public boolean onBackPressed()
	{
		// The button sheet closes first. While a save runs, back cancels it (which also reloads
		// the baseline), hides progress and returns true so the screen stays. Otherwise back stops
		// the storage query and returns false so the host handles it.
		ButtonSheet.tryToClose(getActivity());
		if (pendingSave != null) {
			cancelPendingSave();
			hideProgress();
			return true;
		}
		TaskCanceller.cancelIfPossible(storageTask);
		return false;
	}

	@Override
	public void onButtonClicked(boolean buttonPressed)
	{
		ButtonSheet.tryToClose(getActivity());
		// A true flag discards edits by rebuilding from savedSettings. A false flag sends the
		// working copy.
		if (buttonPressed) {
			reloadSettings();
		} else {
			saveSettings();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutIds.fragment_settings_base_list, container, false);

		layoutParent = view.findViewById(ViewIds.layoutParent);
		// moduleView is the inherited list view that the adapter fills. It has to be assigned here
		// before onViewCreated configures it.
		moduleView = view.findViewById(ViewIds.moduleView);

		smallMargin = getResources().getDimension(DimenResources.settings_small_margin);
		largeMargin = getResources().getDimension(DimenResources.settings_large_margin);

		final Toolbar toolbar = view.findViewById(ViewIds.toolbar);

		// On phones the fragment shows its own toolbar with a title, back navigation and a cast
		// item. On tablets the toolbar is hidden. The phone branch casts the host to
		// BaseCastActivity.
		if (!AppUtils.isTablet()) {
			toolbar.setTitle(LocalizedText.getResourceText(StringResources.settings_recordings_title));
			// Navigation goes through onNavigateBack so a running save is cancelled before
			// leaving.
			toolbar.setNavigationOnClickListener(this::onNavigateBack);
			toolbar.inflateMenu(MenuIds.cast);
			CastUtils.addCastMenuItemForActivity(SessionApplication.getAppContext(), toolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity)getActivity());
		} else {
			toolbar.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onLayoutStatusChange(ButtonSheet buttonSheet, LayoutStatus layoutStatus, boolean isFloating)
	{
		// The offset change is posted to moduleView, so it runs after this callback returns.
		moduleView.post(() -> onLayoutStatusUpdated(layoutStatus));
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Progress is hidden only when a save was running. cancelPendingSave then drops that save
		// and reloads the baseline, so the edits of an interrupted save are discarded.
		if (pendingSave != null) {
			hideProgress();
		}
		cancelPendingSave();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// No bottom offset until the button sheet becomes visible (see onLayoutStatusUpdated).
		// Item animations are off for the full rebuilds that populateSettings performs.
		moduleView.getAttributes().setBottomOffset(0);
		moduleView.setItemAnimator(null);
	}

	private void addPaddingItems(HuaweiPvrSettings settings)
	{
		// Both padding spinners share one grid layout, so they sit side by side in the column
		// count from ValueIds.
		CustomGridModuleLayout paddingLayout = new CustomGridModuleLayout(
			ValueIds.recording_settings_padding_columns);

		adapter.addModule(new SpacerModule(largeMargin));
		adapter.addModule(createSectionHeader(StringResources.recordings_settings_padding_time_title));
		// Each spinner's label comes from the current value, and a click opens the sheet of
		// allowed values.
		adapter.addModule(new SpinnerModule(RecordingOption.getPrePaddingName(settings.getPrePadding()), this::onPrePaddingClick)
				.setVerticalPadding((int) smallMargin)
				.setModuleLayout(paddingLayout));
		adapter.addModule(new SpinnerModule(RecordingOption.getPostPaddingName(settings.getPostPadding()), this::onPostPaddingClick)
			.setVerticalPadding((int) smallMargin)
			.setModuleLayout(paddingLayout));
	}

	private void addVideoQualityItems(HuaweiPvrSettings settings, boolean isMobileHardwarePresent)
	{
		adapter.addModule(new SpacerModule(largeMargin));
		adapter.addModule(createSectionHeader(StringResources.recordings_settings_cpvr_video_quality));
		// The enabled flag passes true for receiver hardware because this section is added only
		// when it exists. The spinner is thus enabled when settings record the receiver or no
		// mobile hardware exists.
		adapter.addModule(new SpinnerModule(RecordingOption.getRecordingQualityName(settings.getReceiverQuality()), this::onVideoQualityClick,
				isReceiverRecordingAllowed(settings, isMobileHardwarePresent, true))
			.setVerticalPadding((int) smallMargin));
	}

	/**
	 * The storage module is built from whatever stbStorage holds now. refreshStorageModule later
	 * finds it by the "stb_recording" tag and swaps in the loaded storage.
	 */
	private void addStorageItems()
	{
		adapter.addModule(new SpacerModule(smallMargin));
		adapter.addModule(createSectionHeader(StringResources.recordings_settings_receiver_storage_title));
		adapter.addModule(new SpacerModule(smallMargin));
		adapter.addModule(new StorageInfoItem(stbStorage)
				.setTag("stb_recording"));
		adapter.addModule(new SpacerModule(smallMargin));
	}

	private void addSeriesTimeItems(HuaweiPvrSettings settings)
	{
		adapter.addModule(new SpacerModule(largeMargin));
		adapter.addModule(createSectionHeader(StringResources.recordings_settings_series_time_mode_title));
		adapter.addModule(new SwitchModule(
				LocalizedText.getResourceText(StringResources.recordings_settings_series_time_mode_option),
				settings.isSeries(),
				true,
				this::onSeriesChanged));
		adapter.addModule(new SpacerModule(smallMargin));
		// The series time spinner is enabled only when series mode is on. It is tagged
		// "series_time_options".
		adapter.addModule(new SpinnerModule(RecordingOption.getSeriesTimeModeName(settings.getSeriesTimeMode()), this::onSeriesTimeModeClick,
				settings.isSeries())
				.setTag("series_time_options"));
	}

	/**
	 * Does nothing when no save runs. Otherwise it cancels the save and reloads the baseline,
	 * dropping the edits. Hiding progress is left to the callers.
	 */
	private void cancelPendingSave()
	{
		if (pendingSave != null) {
			pendingSave.cancel();
			pendingSave = null;
			reloadSettings();
		}
	}

	/**
	 * Rebuilds the entire list from settings in a fixed section order. Every handler calls it, so
	 * enabled states and labels always follow the current working copy. initType receives the
	 * hardware flags before any section reads the type.
	 */
	private void populateSettings(HuaweiPvrSettings settings)
	{
		final CapabilityChecker capabilityChecker = ServiceLocator.sessionManager;
		boolean isMobileHardwarePresent = capabilityChecker.hasLiveOttAccess();
		boolean isReceiverHardwarePresent = capabilityChecker.canManageStbRecording();

		settings.initType(isMobileHardwarePresent, isReceiverHardwarePresent, null);

		adapter.clearModules();
		adapter.addModule(new SpacerModule(DimenResources.settings_title_divider));

		addOneClickItems(settings);
		addLocationItems(settings, isMobileHardwarePresent, isReceiverHardwarePresent, settings.isSetTopBoxActivated());
		addSeriesTimeItems(settings);
		// With mobile hardware only, the list holds one-click, the location section (mobile switch
		// only), series, cloud quality, padding, delete mode and, if pvrSpace loaded, cloud
		// storage. It has no receiver quality or receiver storage.
		if (isMobileHardwarePresent) {
			addCloudQualityItems(settings, isReceiverHardwarePresent);
		}
		if (isReceiverHardwarePresent) {
			addVideoQualityItems(settings, isMobileHardwarePresent);
		}
		addPaddingItems(settings);
		addDeleteModeItems(settings);
		if (isMobileHardwarePresent && pvrSpace != null) {
			addCloudStorageItems();
		}
		if (isReceiverHardwarePresent) {
			addStorageItems();
		}

		adapter.addModule(new SpacerModule(DimenResources.settings_bottom_space_at_recordings));
	}

	/**
	 * Storage is queried only when the cached master box exists, its id matches the one in
	 * savedSettings, it is online and it has a non-empty token. Otherwise stbStorage is cleared.
	 * Query errors are only logged, and stbStorage keeps its value.
	 */
	private void loadStorage()
	{
		final EntertainTvServices huaweiService = ServiceLocator.huaweiService;
		final HuaweiDevice masterSetTopBox = huaweiService.device().getCachedMasterStbDevice();

		if (masterSetTopBox != null && masterSetTopBox.getDeviceId().equals(savedSettings.getMasterSetTopBoxId())
				&& masterSetTopBox.isOnline() && !TextUtils.isEmpty(masterSetTopBox.getDeviceToken())) {
			storageTask = huaweiService
					.setTopBox()
					.async()
					.queryStorage(masterSetTopBox.getDeviceToken(), this::onStorageLoaded, Logger::error);
		} else {
			stbStorage = null;
			refreshStorageModule();
		}
	}

	/**
	 * Offers qualities 0 and 1, and passes the current cloud quality to each option. Only the last
	 * option hides its indicator, as the padding loops also do.
	 */
	private List<Module<?>> buildCloudQualityOptions() {
		final int cloudQuality = settings.getCloudQuality();
		final List<Module<?>> options = new ArrayList<>();
		final FilterTagModule.SelectionListener<Integer> onSettingChanged =
				this::onCloudQualityChanged;

		options.add(new ValueSetting<>(RecordingOption.getVideoQualityName(0),
				0,
				cloudQuality,
				onSettingChanged));
		options.add(new ValueSetting<>(RecordingOption.getVideoQualityName(1),
				1,
				cloudQuality,
				onSettingChanged)
				.setShowIndicator(false));

		return options;
	}

	/**
	 * pendingDeleteMode takes precedence so the sheet marks the substituted choice. Example:
	 * single recording with stored mode 10 → addDeleteModeItems set pending 0 → option 0 is
	 * marked. Modes 5 and 10 are offered only in series mode.
	 */
	private List<Module<?>> buildDeleteModeOptions() {
		final int deleteMode;
		if (pendingDeleteMode > -1) {
			deleteMode = pendingDeleteMode;
		} else {
			deleteMode = settings.getDeleteMode();
		}

		final List<Module<?>> options = new ArrayList<>();
		final FilterTagModule.SelectionListener<Integer> onSettingChanged =
				this::onDeleteModeChanged;

		options.add(new ValueSetting<>(StringResources.recordings_settings_delete_mode_auto,
				0,
				deleteMode,
				onSettingChanged));
		options.add(new ValueSetting<>(StringResources.recordings_settings_delete_mode_manual,
				1,
				deleteMode,
				onSettingChanged));
		if (settings.isSeries()) {
			options.add(new ValueSetting<>(StringResources.recordings_settings_delete_mode_5,
					5,
					deleteMode,
					onSettingChanged));
			options.add(new ValueSetting<>(StringResources.recordings_settings_delete_mode_10,
					10,
					deleteMode,
					onSettingChanged)
					.setShowIndicator(false));
		}

		return options;
	}

	/**
	 * Choices come from control metadata, each labelled by formatting its minutes. Example: values
	 * {0, 5, 10} give three options, and only the one at index 2 hides its indicator. An empty
	 * array gives an empty sheet.
	 */
	private List<Module<?>> buildPostPaddingOptions() {
		final int postPadding = settings.getPostPadding();
		final List<Module<?>> options = new ArrayList<>();
		final FilterTagModule.SelectionListener<Integer> onSettingChanged =
				this::onPostPaddingChanged;
		final int [] pickerValues = ServiceLocator.serviceRegistry.getControlMetadata().getRecordingsSettingsPostPaddingTimes();

		for (int i = 0; i < pickerValues.length; i++) {
			final String postPaddingText = LocalizedText.getFormattedResource(StringResources.recordings_settings_post_padding_time_option,
				KeyValue.ofSingle("minutes", "" + pickerValues[i]));
			FilterTagModule<Integer> option = new ValueSetting<Integer>(postPaddingText, pickerValues[i], postPadding, onSettingChanged);
			options.add(option.setShowIndicator(i != pickerValues.length-1));
		}
		return options;
	}

	/**
	 * Same scheme as buildPostPaddingOptions, using the pre-padding values and label.
	 */
	private List<Module<?>> buildPrePaddingOptions() {
		final int prePadding = settings.getPrePadding();
		final List<Module<?>> options = new ArrayList<>();
		final FilterTagModule.SelectionListener<Integer> onSettingChanged =
				this::onPrePaddingChanged;
		final int [] pickerValues = ServiceLocator.serviceRegistry.getControlMetadata().getRecordingsSettingsPrePaddingTimes();

		for (int i = 0; i < pickerValues.length; i++) {
			final String prePaddingText = LocalizedText.getFormattedResource(StringResources.recordings_settings_pre_padding_time_option,
					KeyValue.ofSingle("minutes", "" + pickerValues[i]));
			FilterTagModule<Integer> option = new ValueSetting<Integer>(prePaddingText, pickerValues[i], prePadding, onSettingChanged);
			options.add(option.setShowIndicator(i != pickerValues.length-1));
		}
		return options;
	}

	private List<Module<?>> buildReceiverQualityOptions() {
		int videoQuality = settings.getReceiverQuality();
		// Quality 2 has no option of its own and is shown as quality 1
		if (videoQuality == 2) {
			videoQuality = 1;
		}

		final int receiverQuality = videoQuality;
		final List<Module<?>> options = new ArrayList<>();
		final FilterTagModule.SelectionListener<Integer> onSettingChanged =
				this::onReceiverQualityChanged;

		options.add(new ValueSetting<>(RecordingOption.getRecordingQualityName(0),
				0,
				receiverQuality,
				onSettingChanged));
		options.add(new ValueSetting<>(RecordingOption.getRecordingQualityName(1),
				1,
				receiverQuality,
				onSettingChanged)
				.setShowIndicator(false));

		return options;
	}

	/**
	 * A title module laid out as a section header. Every section starts with one.
	 */
	private TitleModule createSectionHeader(int stringResourceId)
	{
		return new TitleModule(stringResourceId)
			.setLayoutId(LayoutIds.module_section_header);
	}

	/**
	 * Three series time modes, 0 to 2. The last one hides its indicator.
	 */
	private List<Module<?>> buildSeriesTimeOptions() {
		final int seriesTimeMode = settings.getSeriesTimeMode();
		final List<Module<?>> options = new ArrayList<>();
		final FilterTagModule.SelectionListener<Integer> onSettingChanged =
			this::onSeriesTimeModeChanged;

		options.add(new ValueSetting<>(RecordingOption.getSeriesTimeModeName(0),
			0,
			seriesTimeMode,
			onSettingChanged));
		options.add(new ValueSetting<>(RecordingOption.getSeriesTimeModeName(1),
			1,
			seriesTimeMode,
			onSettingChanged));
		options.add(new ValueSetting<>(RecordingOption.getSeriesTimeModeName(2),
			2,
			seriesTimeMode,
			onSettingChanged)
			.setShowIndicator(false));

		return options;
	}

	/**
	 * Progress is hidden only when the host implements NavigationHost. Otherwise the call does
	 * nothing. showProgress follows the same rule.
	 */
	private void hideProgress()
	{
		if (getActivity() instanceof NavigationHost) {
			((NavigationHost) getActivity()).onHideProgress();
		}
	}

	/**
	 * True when settings record mobile, or when mobile is the only hardware. Example: mobile
	 * present, receiver absent, isMobile() false → true, so the mobile switch shows as on.
	 */
	private boolean isMobileRecordingAllowed(HuaweiPvrSettings settings,
										boolean isMobileHardwarePresent,
										boolean isReceiverHardwarePresent)
	{
		return settings.isMobile() || isMobileHardwarePresent && !isReceiverHardwarePresent;
	}

	/**
	 * Mirror of isMobileRecordingAllowed for the receiver: settings record the receiver, or it is
	 * the only hardware.
	 */
	private boolean isReceiverRecordingAllowed(HuaweiPvrSettings settings,
											 boolean isMobileHardwarePresent,
											 boolean isReceiverHardwarePresent)
	{
		return settings.isReceiver() || isReceiverHardwarePresent && !isMobileHardwarePresent;
	}

	private void onCloudQualityClick(View view)
	{
		showOptionsSheet(buildCloudQualityOptions(),
				LocalizedText.getResourceText(StringResources.recordings_settings_npvr_video_quality));
	}

	private void onDeleteModeClick(View view)
	{
		showOptionsSheet(buildDeleteModeOptions(),
				LocalizedText.getResourceText(StringResources.recordings_settings_delete_mode));
	}

	/**
	 * Checking mobile sets type 3 when the receiver is also recorded, or 2 when it is not.
	 * Unchecking sets 1. The list is then rebuilt and compared with the baseline.
	 */
	private void onMobileLocationChanged(CompoundButton button, boolean isChecked)
	{
		if (isChecked) {
			settings.setPvrType(settings.isReceiver()
				? 3 : 2);
		} else {
			settings.setPvrType(1);
		}

		populateSettings(settings);
		updateButtonSheet();
	}

	/**
	 * Checking the receiver sets type 3 when mobile is also recorded, or 1 when it is not.
	 * Unchecking sets 2.
	 */
	private void onReceiverLocationChanged(CompoundButton button, boolean isChecked)
	{
		if (isChecked) {
			settings.setPvrType(settings.isMobile()
				? 3 : 1);
		} else {
			settings.setPvrType(2);
		}

		populateSettings(settings);
		updateButtonSheet();
	}

	private void onOneClickChanged(CompoundButton button, boolean isChecked)
	{
		settings.setOneClickRecordingEnabled(isChecked);
		populateSettings(settings);
		updateButtonSheet();
	}

	private void onPostPaddingClick(View view)
	{
		showOptionsSheet(buildPostPaddingOptions(), LocalizedText.getResourceText(StringResources.recordings_settings_padding_time_title));
	}

	private void onPrePaddingClick(View view)
	{
		showOptionsSheet(buildPrePaddingOptions(), LocalizedText.getResourceText(StringResources.recordings_settings_padding_time_title));
	}
	private void onVideoQualityClick(View view)
	{
		showOptionsSheet(buildReceiverQualityOptions(),
				LocalizedText.getResourceText(StringResources.recordings_settings_cpvr_video_quality));
	}

	/**
	 * The rebuild re-runs addDeleteModeItems, so switching to single may substitute auto deletion
	 * through pendingDeleteMode. It also enables or disables the series time spinner.
	 */
	private void onSeriesChanged(CompoundButton button, boolean isChecked)
	{
		if (isChecked) {
			settings.setSeries();
		} else {
			settings.setSingle();
		}
		updateButtonSheet();
		populateSettings(settings);
	}

	private void onSeriesTimeModeClick(View view)
	{
		showOptionsSheet(buildSeriesTimeOptions(),
				LocalizedText.getResourceText(StringResources.recordings_settings_series_time_mode));
	}

	/**
	 * Result of the async storage query. It is written into the existing module without a rebuild.
	 */
	private void onStorageLoaded(HuaweiSetTopBoxStorage setTopBoxStorage)
	{
		stbStorage = setTopBoxStorage;
		refreshStorageModule();
	}

	/**
	 * Every option handler ignores isChecked. Each one writes the picked value, updates the button
	 * sheet, closes the option sheet and rebuilds the list.
	 */
	private void onCloudQualityChanged(Integer value, boolean isChecked) {
		settings.setCloudQuality(value);
		updateButtonSheet();
		closeBottomSheetAndRefresh();
	}

	private void onDeleteModeChanged(Integer value, boolean isChecked) {
		// An explicit pick replaces any substituted mode. In single mode the sheet offers only 0
		// and 1, so the next rebuild leaves the pending value at -1.
		pendingDeleteMode = -1;
		settings.setDeleteMode(value);
		updateButtonSheet();
		closeBottomSheetAndRefresh();
	}

	private void onPostPaddingChanged(Integer value, boolean isChecked) {
		settings.setPostPadding(value);
		updateButtonSheet();
		closeBottomSheetAndRefresh();
	}

	private void onPrePaddingChanged(Integer value, boolean isChecked) {
		settings.setPrePadding(value);
		updateButtonSheet();
		closeBottomSheetAndRefresh();
	}

	private void onReceiverQualityChanged(Integer value, boolean isChecked) {
		settings.setReceiverQuality(value);
		updateButtonSheet();
		closeBottomSheetAndRefresh();
	}

	private void onSeriesTimeModeChanged(Integer value, boolean isChecked) {
		settings.setSeriesTimeMode(value);
		updateButtonSheet();
		closeBottomSheetAndRefresh();
	}

	private void onNavigateBack(View view)
	{
		// Falls back to the activity's back handling only when onBackPressed did not consume the
		// event.
		if (!onBackPressed()) {
			AppUtils.pressBackIfAlive(getActivity());
		}
	}

	private void onLayoutStatusUpdated(LayoutStatus layoutStatus)
	{
		// While the button sheet is visible, the list gets a bottom offset of its height so it
		// does not cover the last items. The offset is removed as the sheet animates out, and
		// other statuses leave it unchanged.
		if (layoutStatus == LayoutStatus.VISIBLE) {
			moduleView.getAttributes().setBottomOffset(getResources().getDimensionPixelSize(DimenResources.button_sheet_height));
		} else if (layoutStatus == LayoutStatus.ANIMATING_OUT) {
			moduleView.getAttributes().setBottomOffset(0);
		}
	}

	private void onSaveSucceeded(Void result)
	{
		pendingSave = null;
		hideProgress();
		// The working copy becomes the new baseline, so the next equals check passes until the
		// user edits again. The snackbar is shown only while the fragment still has a context.
		savedSettings = settings.copy();
		if (getContext() != null) {
			Snackbar.message(getContext(),
				LocalizedText.getResourceText(StringResources.settings_changes_saved), layoutParent, 0);
		}
	}

	private void onSaveFailed(ServiceException error)
	{
		// Both settings and savedSettings stay as they were, so the unsaved edits remain in the
		// working copy.
		Logger.error(error);
		pendingSave = null;
		hideProgress();
		if (getContext() != null) {
			Snackbar.error(getContext(),
				LocalizedText.getResourceText(StringResources.settings_failed_to_save_changes), layoutParent, 0);
		}
	}

	private void closeBottomSheetAndRefresh() {
		// Closes the option sheet before rebuilding the list under it.
		BottomSheet.tryToClose(getActivity());
		refreshSettings();
	}

	private void updateButtonSheet()
	{
		// Relies on the settings' equals. When the copy differs from the baseline, a new
		// reset/save sheet is built and shown, with this fragment as its click and layout
		// listener.
		if (savedSettings.equals(settings)) {
			ButtonSheet.tryToClose(getActivity());
		} else {
			new ButtonSheet.Builder(getActivity())
				.parent(layoutParent)
				.button1Text(LocalizedText.getResourceText(StringResources.reset))
				.button2Text(LocalizedText.getResourceText(StringResources.settings_channel_management_save_changes))
				.clickListener(this)
				.layoutStatusChangeListener(this)
				.disallowBackPress(true)
				.show();
		}
	}

	private void onLoadFailed(ServiceException ex)
	{
		Logger.error(ex);
		// Logs the error, shows a user text looked up by its key and empties the list.
		Snackbar.error(getContext(), LocalizedText.getUserText("1000000"));
		adapter.clearModules();
	}

	/**
	 * Also serves reset, through reloadSettings. After populateSettings has run initType on the
	 * working copy, the baseline is replaced by a copy of it. That way, a freshly loaded screen
	 * compares equal and shows no button sheet.
	 */
	private void onSettingsLoaded(Pair<HuaweiPvrSettings, HuaweiPvrSpace> values)
	{
		savedSettings = values.first;
		settings = savedSettings.copy();
		pvrSpace = values.second;

		populateSettings(settings);
		savedSettings = settings.copy();

		// Receiver storage is fetched only when the session can manage set-top box recordings.
		// Otherwise the storage module is cleared.
		if (ServiceLocator.sessionManager.canManageStbRecording()) {
			loadStorage();
		} else {
			stbStorage = null;
			refreshStorageModule();
		}
	}

	/**
	 * Rebuilds from the baseline and the cached pvrSpace without new PVR queries. The storage
	 * query does run again.
	 */
	private void reloadSettings()
	{
		onSettingsLoaded(new Pair<>(savedSettings, pvrSpace));
	}

	/**
	 * A pending delete mode is written into settings before sending, so the server gets the
	 * substituted value. Sending uses the settings' extension info, and the returned handle lets
	 * back press or onStop cancel the save.
	 */
	private void saveSettings()
	{
		showProgress();

		if (pendingDeleteMode > -1) {
			settings.setDeleteMode(pendingDeleteMode);
			pendingDeleteMode = -1;
		}

		pendingSave = ServiceLocator.huaweiService
			.pvr()
			.async()
			.updateSubscriberEx(settings.getExtensionInfo(), this::onSaveSucceeded, this::onSaveFailed);
	}

	private void refreshSettings()
	{
		populateSettings(settings);
	}

	/**
	 * Each click builds fresh options from the current settings, so the sheet always marks the
	 * current value.
	 */
	private void showOptionsSheet(final List<Module<?>> options, final String title) {
		new BottomSheet.Builder(getActivity())
				.modules(options)
				.title(title)
				.showClose(true)
				.show();
	}

	private void showProgress()
	{
		if (getActivity() instanceof NavigationHost) {
			((NavigationHost) getActivity()).onShowProgress();
		}
	}

	/**
	 * Passes true for mobile hardware because this section is added only when it exists.
	 */
	private void addCloudQualityItems(HuaweiPvrSettings settings, boolean isReceiverHardwarePresent)
	{
		adapter.addModule(new SpacerModule(largeMargin));
		adapter.addModule(createSectionHeader(StringResources.recordings_settings_npvr_video_quality));
		adapter.addModule(new SpinnerModule(RecordingOption.getVideoQualityName(settings.getCloudQuality()), this::onCloudQualityClick,
			isMobileRecordingAllowed(settings, true, isReceiverHardwarePresent))
			.setVerticalPadding((int) smallMargin));
	}

	/**
	 * Does nothing when the tagged module is absent, for example without receiver hardware.
	 * Otherwise it sets the storage and redraws the whole list.
	 */
	private void refreshStorageModule()
	{
		Module module = adapter.findModuleByTag("stb_recording");
		if (module instanceof StorageInfoItem) {
			((StorageInfoItem) module).setStorage(stbStorage);
			adapter.notifyDataSetChanged();
		}
	}


	private void addCloudStorageItems()
	{
		// Reads pvrSpace directly. populateSettings adds this section only when pvrSpace is
		// non-null.
		adapter.addModule(new SpacerModule(largeMargin));
		adapter.addModule(createSectionHeader(StringResources.recordings_settings_cloude_storage_title));
		adapter.addModule(new SpacerModule(smallMargin));
		adapter.addModule(new StorageSpaceItem(pvrSpace.getTotalAvailableSpace(), pvrSpace.getUsedSpace()));
		adapter.addModule(new SpacerModule(smallMargin));
	}

	private void addDeleteModeItems(HuaweiPvrSettings settings) {
		// Every rebuild recomputes pendingDeleteMode. Example: single mode with stored 5 → shows 0
		// and pending 0. Series mode with stored 5 → shows 5 and pending -1.
		int deleteMode = settings.getDeleteMode();
		// Single recordings only support auto or manual deletion; show auto and apply it on save
		if (!settings.isSeries() && deleteMode != 0 && deleteMode != 1) {
			deleteMode = 0;
			pendingDeleteMode = 0;
		} else {
			pendingDeleteMode = -1;
		}

		adapter.addModule(new SpacerModule(largeMargin));
		adapter.addModule(createSectionHeader(StringResources.recordings_settings_delete_mode));
		adapter.addModule(new SpinnerModule(RecordingOption.getDeleteModeName(deleteMode), this::onDeleteModeClick)
			.setVerticalPadding((int) smallMargin));
	}

	private void addLocationItems(HuaweiPvrSettings settings,
		boolean isMobileHardwarePresent, boolean isReceiverHardwarePresent, boolean isSetTopBoxPresent)
	{
		adapter.addModule(new SpacerModule(largeMargin));
		adapter.addModule(createSectionHeader(StringResources.recordings_settings_location_title));

		// Each location switch can be toggled only when the other hardware exists, so with a
		// single location its switch cannot be turned off. The receiver switch passes whether the
		// set-top box is activated as its third argument.
		if (isMobileHardwarePresent) {
			adapter.addModule(new SwitchModule(
					LocalizedText.getResourceText(StringResources.recordings_settings_location_mobile),
					isMobileRecordingAllowed(settings, isMobileHardwarePresent, isReceiverHardwarePresent),
					true,
					this::onMobileLocationChanged)
						.setEnabledFlag(isReceiverHardwarePresent));
		}
		if (isReceiverHardwarePresent) {
			adapter.addModule(new SwitchModule(LocalizedText.getResourceText(StringResources.recordings_settings_location_receiver),
					isReceiverRecordingAllowed(settings, isMobileHardwarePresent, isReceiverHardwarePresent),
					isSetTopBoxPresent,
					this::onReceiverLocationChanged)
						.setEnabledFlag(isMobileHardwarePresent));
		}
	}

	private void addOneClickItems(HuaweiPvrSettings settings)
	{
		// The one-click section comes first, directly after the title divider spacer. Its switch
		// reflects and edits the one-click flag of the working copy.
		adapter.addModule(createSectionHeader(StringResources.recordings_settings_on_click_recording_title));
		adapter.addModule(new SpacerModule(smallMargin));
		adapter.addModule(new TitleModule(StringResources.recordings_settings_on_click_recording_text)
				.setLayoutId(LayoutIds.description_text));
		adapter.addModule(new SpacerModule(smallMargin));
		adapter.addModule(new SwitchModule(LocalizedText.getResourceText(StringResources.recordings_settings_on_click_recording_option),
				settings.isOneClickRecordingEnabled(),
				true,
				this::onOneClickChanged));
	}
}
