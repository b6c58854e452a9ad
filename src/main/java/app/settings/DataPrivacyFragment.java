/*
 * Lists data-privacy consent toggles seeded from the permissions in the current ID token and saves
 * edits only after the user confirms them in a button sheet. savedChanges holds the states the
 * toggles display, and pendingChanges collects toggles made since the sheet appeared. Confirming
 * sends the pending changes with setTds; on success the ID token is updated and refreshed,
 * analytics tracking is scheduled, pending is merged into saved, and user settings are stored
 * afterwards. Dismissing the sheet without confirming drops the pending changes and resets the
 * toggles. newInstance creates an opt-in-only variant that omits two options and pops itself after
 * a full save.
 */
package app.settings;

import app.core.ServiceLocator;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;

import logging.Logger;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.huawei.settings.UserPermission;
import de.meldalio.entertaintv.services.util.PermissionHelper;
import de.meldalio.entertaintv.smartphone.components.ButtonSheet;
import de.meldalio.entertaintv.smartphone.components.LayoutStatus;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.model.DataPrivacyOption;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;

import hu.sydator.commons.widgets.modular.Module;

import java.util.HashMap;
import java.util.Map;

import app.modules.SpacerModule;
import parentalcontrol.DataPrivacyModule;

import resources.R;

public class DataPrivacyFragment extends SettingsBaseFragment {
    private static final String TAG = "t";
    /**
     * Defaults to false when no arguments are set; newInstance is the only shown path that sets it
     * to true.
     */
    private boolean optInOnly;
    /**
     * Reset each time the sheet is shown, so a later dismissal can tell a confirmed sheet from one
     * that was simply closed.
     */
    private boolean confirmed;
    private final Map<DataPrivacyOption, Boolean> pendingChanges = new HashMap<>();
    private final Map<DataPrivacyOption, Boolean> savedChanges = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing arguments bundle yields false, which gives the full list of options.
        optInOnly = getArguments() != null && getArguments().getBoolean("optInOnly");

        // The initial toggle states come from the ID token as it is at creation time, not from a
        // server call.
        HashMap<UserPermission, Boolean> perm = PermissionHelper.getPermissionMap(ServiceLocator.authManager.getAuthentication().getIdToken());

        // Options are initialised under the same optInOnly condition that setupContent uses, so
        // every module it adds finds an entry in savedChanges.
        initOption(DataPrivacyOption.PRODUCT_IMPROVEMENT, perm);
        initOption(DataPrivacyOption.PERSONAL_ADVERTISING, perm);
        if (!optInOnly) {
            initOption(DataPrivacyOption.PERSONAL_RECOMMENDATION, perm);
            initOption(DataPrivacyOption.REPORTING_FOR_BROADCASTERS, perm);
        }
        initOption(DataPrivacyOption.HANDOVER_FOR_THIRD_PARTY, perm);
    }

    public static DataPrivacyFragment newInstance() {
        Bundle args = new Bundle();
        args.putBoolean("optInOnly", true);
        DataPrivacyFragment f = new DataPrivacyFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void setupContent() {
        // Cleared first so repeated setup calls rebuild the list instead of appending duplicates.
        adapter.clearModules();

        adapter.addModule(new SpacerModule(R.dimen.common_space_at_the_top));

        addUsageDataHeader();
        addOptionItem(DataPrivacyOption.PRODUCT_IMPROVEMENT);
        addOptionItem(DataPrivacyOption.PERSONAL_ADVERTISING);

        if (!optInOnly) {
            addOptionItem(DataPrivacyOption.PERSONAL_RECOMMENDATION);
            addOptionItem(DataPrivacyOption.REPORTING_FOR_BROADCASTERS);
        }

        addOptionItem(DataPrivacyOption.HANDOVER_FOR_THIRD_PARTY);
    }

    @Override
    protected int getTitleResId() {
        return R.string.settings_usage_data_title;
    }

    private void addUsageDataHeader() {
        adapter.addModule(new DataPrivacyModule(R.string.settings_usage_data_title,
            LocalizedText.getResourceText(R.string.settings_new_data_usage_text)).setReadOnly(true));
    }

    /**
     * The option is set as the module tag so refreshToggles can find option modules and map each
     * one back to its saved state.
     */
    private void addOptionItem(final DataPrivacyOption option) {
        adapter.addModule(
            new DataPrivacyModule(
                    option.titleResId,
                    LocalizedText.getResourceText(option.shortDescriptionResId)
                )
                .setContentResId(option.longDescriptionResId)
                .setChecked(savedChanges.get(option))
                .setListener((optionItem, checked) -> onToggleChanged(option, optionItem, checked))
                .setTag(option)
        );
    }

    private void onToggleChanged(DataPrivacyOption option, DataPrivacyModule module, boolean checked) {
        onOptionToggled(option, checked);
    }

    private void onOptionToggled(DataPrivacyOption option, boolean checked) {
        // put overwrites, so toggling the same option twice keeps only the last value, and every
        // toggle shows the sheet again.
        pendingChanges.put(option, checked);
        showConfirmSheet();
    }

    /**
     * Puts every tagged option module back to its savedChanges state, which undoes the visible
     * effect of unconfirmed toggles.
     */
    private void refreshToggles() {
        for (Module module : adapter) {
            if (module.getTag() instanceof DataPrivacyOption) {
                DataPrivacyOption item = (DataPrivacyOption) module.getTag();
                ((DataPrivacyModule) module).setChecked(savedChanges.get(item));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void showConfirmSheet() {
        confirmed = false;
        ButtonSheet.Builder builder =
                new ButtonSheet.Builder(getActivity())
                .button2Text(LocalizedText.getResourceText(R.string.settings_data_privacy_confirm))
                .bottomOffset(getResources().getDimensionPixelSize(R.dimen.bottom_navigation_height))
                .clickListener(this::onConfirmClicked)
                .layoutStatusChangeListener(this::onSheetStatusChanged);

        // On tablets the sheet is as wide as this fragment's view and aligned to the end edge,
        // which needs getView() to be non-null at that moment.
        if (AppUtils.isTablet()) {
            builder
                .widthOverride(getView().getWidth())
                .button2WidthOverride(getResources().getDimensionPixelSize(R.dimen.data_privacy_confirm_button_width_tablet))
                .gravityOverride(Gravity.END);
        }

        builder.show();
    }

    private void onSheetStatusChanged(ButtonSheet sheetui, LayoutStatus layoutStatus, boolean visible) {
        // The offset update is posted for every status, including visible ones, before the early
        // return below.
        moduleView.post(() -> onSheetLayoutChanged(layoutStatus));
        if (visible) {
            return;
        }

        // Only a sheet sliding out without a confirm reverts the edits; after a confirm the
        // pending changes stay until the save result arrives.
        if (layoutStatus == LayoutStatus.ANIMATING_OUT && !confirmed) {
            pendingChanges.clear();
            refreshToggles();
        }
    }

    private void onSheetLayoutChanged(LayoutStatus layoutStatus) {
        if (layoutStatus == LayoutStatus.VISIBLE) {
            // While the sheet is visible, the list gets a bottom offset equal to the sheet height
            // so the last rows are not hidden behind it, and the offset returns to 0 as the sheet
            // slides out.
            int buttonSheetSize = getResources().getDimensionPixelSize(R.dimen.button_sheet_height);
            moduleView.getAttributes().setBottomOffset(buttonSheetSize);
        } else if (layoutStatus == LayoutStatus.ANIMATING_OUT) {
            moduleView.getAttributes().setBottomOffset(0);
        }
    }

    /**
     * The button state passed in is ignored; any click counts as a confirmation.
     */
    private void onConfirmClicked(boolean newState) {
        confirmed = true;
        saveChanges();
    }

    private void saveChanges() {
        // Option keys are translated to their UserPermission. For example, pending
        // {PRODUCT_IMPROVEMENT=true} becomes {PRODUCT_IMPROVEMENT.userPermission=true}.
        HashMap<UserPermission, Boolean> changes = new HashMap<>();

        // Iterating over pending changes.
        for (Map.Entry<DataPrivacyOption, Boolean> option : pendingChanges.entrySet()) {
            changes.put(option.getKey().userPermission, option.getValue());
        }

        Logger.debug(TAG, "Saving changes: " + changes);

        // The progress indicator is hidden again in onSaveSuccess or in handleSaveError.
        getToolbarHost().onShowProgress();
        ServiceLocator.huaweiService.settings().async().setTds(
                PermissionHelper.getKeyValueMapForTdsSet(changes),
                data -> onSettingsSaved(changes, data),
                error -> onSaveFailed(error));
    }

    /**
     * The token is updated before syncIdToken so that analytics receives the token that already
     * holds the new permissions. savedChanges is merged before the user-settings call, so a
     * failure there leaves the toggles showing the new state.
     */
    private void onSettingsSaved(HashMap changes, Void r) {
        updateIdToken(changes);
        syncIdToken();
        scheduleTracking(changes);

        savedChanges.putAll(pendingChanges);
        pendingChanges.clear();
        saveUserSettings(changes);
    }

    private void onSaveFailed(ServiceException error) {
        handleSaveError(error, true);
    }

    private void scheduleTracking(final Map permissions) {
        // Tracking runs 300 ms later on the looper of the calling thread and receives only the
        // permissions changed in this save.
        new Handler().postDelayed(() -> trackOptInOut(permissions), 300);
    }

    private void saveUserSettings(HashMap changes) {
        Logger.debug(TAG, "Saving history");
        ServiceLocator.huaweiService.settings().async().setUserSettings(
                PermissionHelper.getKeyValueMapForUserSettingsSet(changes, "settings", "3.15.0"),
                data -> onUserSettingsSaved(data),
                error -> onUserSettingsFailed(error));
    }

    private void onUserSettingsSaved(Void s) {
        onSaveSuccess();

        // Only the opt-in-only screen closes itself, and only after both server calls have
        // succeeded.
        if (optInOnly) {
            getToolbarHost().getNavigationManager().popFragment(true, NavigationManager.TransitionType.FADE);
        }
    }

    private void onUserSettingsFailed(ServiceException error) {
        handleSaveError(error, false);
    }

    // Options missing from the token fall back to the permission's default
    private void initOption(DataPrivacyOption option, HashMap<UserPermission, Boolean> perm) {
        if (perm.get(option.userPermission) != null) {
            savedChanges.put(option, perm.get(option.userPermission));
        } else {
            savedChanges.put(option, !option.userPermission.isOptIn());
        }
    }

    private boolean hasPermission(Map permissions, UserPermission userPermission) {
        // A missing or null entry counts as no permission.
        return permissions.get(userPermission) == Boolean.TRUE;
    }

    /**
     * Only two events are tracked, opting in to product improvement and opting out of personalized
     * UI, and only when that permission is part of the changes just saved.
     */
    private void trackOptInOut(Map permissions) {
        if (hasPermission(permissions, UserPermission.PERMISSION_PRODUCT_IMPROVEMENT)) {
            ServiceLocator.analyticsService.trackEvent(EventHit.OPT_IN_PRODUCT_IMPROVEMENT);
        }

        // Boolean.FALSE.equals tolerates a missing entry, so an unchanged permission sends no
        // opt-out event.
        if (Boolean.FALSE.equals(permissions.get(UserPermission.PERMISSION_PERSONALIZED_UI))) {
            ServiceLocator.analyticsService.trackEvent(EventHit.OPT_OUT_PERSONAL_RECOMMENDATION);
        }
    }

    private void syncIdToken() {
        ServiceLocator.analyticsService.setIdToken(ServiceLocator.authManager.getAuthentication().getIdToken());
    }

    private void updateIdToken(HashMap<UserPermission, Boolean> changes) {
        AuthService auth = ServiceLocator.authManager;
        // The local token is patched with the changes before a refresh is requested; a failed
        // refresh is only logged, so the save flow continues.
        auth.getAuthentication().updateIdToken(changes);

        try {
            auth.refreshSam3Token("openid", true);
        } catch (ServiceException e) {
            Logger.warn(e);
        }
    }

    private void onSaveSuccess() {
        getToolbarHost().onHideProgress();
        ButtonSheet.tryToClose(getActivity());
        Snackbar.message(getContext(), LocalizedText.getResourceText(R.string.settings_changes_saved));
    }

    /**
     * showError is true only for a failed setTds call, which shows an error and resets the toggles
     * to savedChanges. A failed user-settings call only logs, hides progress and closes the sheet.
     */
    private void handleSaveError(Exception e, boolean showError) {
        Logger.error(TAG, e);
        getToolbarHost().onHideProgress();
        ButtonSheet.tryToClose(getActivity());

        if (showError) {
            Snackbar.error(getContext(), LocalizedText.getResourceText(R.string.settings_failed_to_save_changes));
            refreshToggles();
        }
    }
}
