/*
 * Owns the EPG filter and drives its bottom-sheet menus. The filter is loaded from Settings, or
 * built as a default and saved there. The main menu lists categories, and onSelected opens either
 * the sort sheet or a category's options sheet. Toggling an option or choosing a sort changes the
 * filter, notifies the listener and reopens the main menu. setActivity must come before any show
 * method, since these return early without a live activity. restore rebuilds a filter from JSON
 * straight into Settings, apart from any controller instance.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.core.ServiceLocator;
import app.core3.SessionApplication;
import app.epg.FilterCategoryItem;
import app.modules.FilterModule;
import app.modules.FilterTagModule;
import app.modules.SeparatorModule;
import app.modules.SpacerModule;
import app.modules.TitleModule;
import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.google.gson.JsonObject;

import de.meldalio.entertaintv.services.model.ChannelType;
import de.meldalio.entertaintv.services.model.epg.EpgFilterCategory;
import de.meldalio.entertaintv.services.model.epg.EpgFilterOption;
import de.meldalio.entertaintv.services.model.epg.EpgSort;
import de.meldalio.entertaintv.services.model.epg.EpgSourceFilter;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.LayoutStatus;
import de.meldalio.entertaintv.smartphone.model.EpgFilter;

import app.services.CapabilityChecker;

import hu.sydator.commons.widgets.modular.Module;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class EpgFilterController implements FilterModule.FilterListener<EpgFilterCategory> {
    private EpgFilter filter;
    private OnFilterChangedListener listener;
    /**
     * Weak, so the controller does not keep the activity alive. It stays null until setActivity is
     * called.
     */
    private WeakReference<Activity> activityRef;
    /**
     * True while a sort or options sheet is showing. It is cleared when any sheet of this
     * controller starts animating out.
     */
    private boolean sheetOpen;

    /**
     * When Settings has no filter, a default is built and saved right away. The filter field is
     * only ever assigned here.
     */
    public EpgFilterController(OnFilterChangedListener listener) {
        this.listener = listener;
        filter = Settings.getEpgFilter();
        if (filter == null) {
            filter = createDefaultFilter();
            Settings.setEpgFilter(filter);
        }
    }

    private View createBackButton() {
        // Inflated without a parent and attached as the sub-sheets' sticky footer. Because those
        // sheets disallow their own back press, the button presses back on the activity instead.
        View backButton = LayoutInflater.from(SessionApplication.getAppContext()).inflate(LayoutIds.bottom_sheet_back, null);
        TextView textView = backButton.findViewById(ViewIds.textView);
        textView.setText(LocalizedText.getResourceText(StringResources.common_back));
        backButton.setOnClickListener(this::onBackClicked);
        return backButton;
    }

    private static EpgFilter createDefaultFilter() {
        String channelCode = ServiceLocator.serviceRegistry.getUserGroup();
        CapabilityChecker capabilityChecker = ServiceLocator.sessionManager;

        // OTT counts as available with live OTT access or when the user group equals D1 or D2,
        // ignoring case.
        boolean hasOtt = capabilityChecker.hasLiveOttAccess()
                || ServiceTools.equalsAnyIgnoreCase(channelCode,
                LocalNetworkConstants.ChannelCode.D1.toString(),
                LocalNetworkConstants.ChannelCode.D2.toString());
        EpgFilter filter = new EpgFilter();
        filter.setHasOtt(hasOtt);
        filter.setHasStb(capabilityChecker.hasLiveStbAccess());
        // Defaults are numerical sort, no selected options, the default source, and type ALL.
        filter.setSelectedSort(createDefaultSort());
        filter.setSelectedOptions(new HashMap<>());
        filter.setSelectedSource(createDefaultSource());
        filter.setType(EpgFilter.Type.ALL);

        return filter;
    }

    private static EpgSort createDefaultSort() {
        return new EpgSort(
                "sortNumerical",
                LocalizedText.getResourceText(StringResources.epg_sort_default),
                true);
    }

    /**
     * Picks the device by OTT access alone: the user's own cached device with access, otherwise
     * the cached master STB. wantOtt also counts the D1 and D2 groups. Example: no OTT access in
     * group D1 yields type OTT and the app caption, but the device is still the master STB. The
     * caption is empty when no STB is cached.
     */
    private static EpgSourceFilter createDefaultSource() {
        boolean hasOtt = ServiceLocator.sessionManager.hasLiveOttAccess();
        HuaweiDevice mainStb;
        if (hasOtt) {
            mainStb = ServiceLocator.huaweiService.device().getMyCachedDevice();
        } else {
            mainStb = ServiceLocator.huaweiService.device().getCachedMasterStbDevice();
        }

        String channelCode = ServiceLocator.serviceRegistry.getUserGroup();
        boolean wantOtt = hasOtt || ServiceTools.equalsAnyIgnoreCase(channelCode,
                LocalNetworkConstants.ChannelCode.D1.toString(),
                LocalNetworkConstants.ChannelCode.D2.toString());
        String caption = wantOtt
                ? LocalizedText.getResourceText(StringResources.epg_channel_filter_app)
                : mainStb != null ? deviceLabel(mainStb) : "";
        return EpgFilter.getSourceFilter(
                caption,
                wantOtt ? ChannelType.OTT : ChannelType.IPTV,
                mainStb);
    }

    private static String deviceLabel(HuaweiDevice device) {
        // Uses the device name, then the terminal type, then an empty string. The result is
        // inserted as "name" into the localized media-receiver text.
        String label = device.getDeviceName();
        if (TextUtils.isEmpty(label)) {
            label = TextUtils.isEmpty(device.getTerminalType()) ? "" : device.getTerminalType();
        }
        return LocalizedText.getFormattedResource(StringResources.epg_channels_list_media_receiver_mr,
                KeyValue.ofSingle("name", label));
    }

    private boolean isActivityAlive() {
        return activityRef != null && AppUtils.isActivityAlive(activityRef.get());
    }

    private void onBackClicked(View backButton) {
        AppUtils.pressBackIfAlive(activityRef.get());
    }

    /**
     * The toggled flag is ignored; the filter itself flips the option's state.
     */
    private void onOptionToggled(EpgFilterCategory category, EpgFilterOption option, boolean toggled) {
        toggleFilter(category, option);
    }

    private void onSortSelected(EpgSort sort, boolean selected) {
        applySort(sort);
    }

    /**
     * Starts from a fresh default filter, so only source and type come from the JSON, while sort
     * and options stay at their defaults. Missing or malformed values are silently replaced by
     * defaults. A controller built earlier keeps the filter object it already holds.
     */
    public static void restore(JsonObject json) {
        EpgFilter filter = createDefaultFilter();
        EpgSourceFilter sourceFilter = new EpgSourceFilter();
        HuaweiDevice selectedDevice = null;

        String caption = LocalizedText.getResourceText(StringResources.epg_channel_filter_app);
        // The fallback channel type depends only on OTT access, not on the D1 or D2 user groups.
        ChannelType channelType = ServiceLocator.sessionManager.hasLiveOttAccess() ? ChannelType.OTT : ChannelType.IPTV;
        if (json.has("channelType")) {
            try {
                channelType = ChannelType.valueOf(json.get("channelType").getAsString());
            } catch (Exception ex) {
                // Ignore
            }
        }

        EpgFilter.Type type = EpgFilter.Type.ALL;
        if (json.has("filterType")) {
            try {
                type = EpgFilter.Type.valueOf(json.get("filterType").getAsString());
            } catch (Exception ex) {
                // Ignore
            }
        }

        // A device ID is honoured only for non-OTT channel types. It is matched exactly against
        // the cached set-top boxes.
        if (json.has("deviceId") && channelType != ChannelType.OTT) {
            String deviceId = null;
            try {
                deviceId = json.get("deviceId").getAsString();
            } catch (Exception ex) {
                // Ignore
            }
            if (!TextUtils.isEmpty(deviceId)) {
                List<HuaweiDevice> stbs = ServiceLocator.huaweiService.device().getCachedSetTopBoxDevices();
                if (!AppUtils.isEmptyCollection(stbs)) {
                    for (HuaweiDevice device : stbs) {
                        if (deviceId.equals(device.getDeviceId())) {
                            selectedDevice = device;
                            break;
                        }
                    }
                }
            }

            if (selectedDevice != null) {
                caption = deviceLabel(selectedDevice);
            }
        }

        // A custom source is kept only for IPTV with a found device. Example: a saved OTT type, an
        // unknown device ID, or any other non-IPTV type all fall back to createDefaultSource.
        if (selectedDevice == null || channelType != ChannelType.IPTV) {
            sourceFilter = createDefaultSource();
        } else {
            sourceFilter.setDevice(selectedDevice);
            sourceFilter.setCaption(caption);
            sourceFilter.setChannelType(channelType);
        }

        filter.setSelectedSource(sourceFilter);
        filter.setType(type);

        Settings.setEpgFilter(filter);
    }

    private void toggleFilter(EpgFilterCategory category, EpgFilterOption option) {
        // The category ID keys the option set inside the filter.
        filter.toggleFilter(category.getId(), option);

        listener.onFilterChanged(filter);
        // After notifying the listener, the main menu is shown again, so each toggle returns the
        // user to the category list.
        showMainMenu();
    }

    private void onSheetStatusChanged(BottomSheet bottomSheet, LayoutStatus newStatus) {
        // Only ANIMATING_OUT is handled. Other status changes leave the flag as it is.
        if (newStatus == LayoutStatus.ANIMATING_OUT) {
            sheetOpen = false;
        }
    }

    private void applySort(EpgSort sort) {
        filter.setSelectedSort(sort);

        listener.onFilterChanged(filter);
        showMainMenu();
    }

    @Override
    public void onSelected(EpgFilterCategory category) {
        // The category with ID "sort" opens the sort list. Every other ID opens that category's
        // options.
        if ("sort".equals(category.getId())) {
            showSortOptions();
        } else {
            showFilterOptions(category);
        }
    }

    /**
     * Value clicks are intentionally ignored.
     */
    @Override
    public void onValueClicked(EpgFilterCategory category) {

    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void showMainMenu() {
        if (!isActivityAlive()) {
            return;
        }

        List<Module<?>> modules = new ArrayList<>();
        List<EpgFilterCategory> categories = filter.getFilterCategories();
        int separatorColor = SessionApplication.getAppContext().getColor(ColorIds.filter_separator);

        if (categories != null) {
            int count = categories.size();

            for (int i = 0; i < count; i++) {
                EpgFilterCategory category = categories.get(i);

                // No separator goes before the first item, and middle items get the filter colour.
                // The last item, when it is not also the first, gets the sheet-title colour
                // instead. Example with three categories: none, then filter colour, then title
                // colour. With one category there is no separator.
                if (i > 0 && i != count - 1) {
                    modules.add(new SeparatorModule(separatorColor));
                } else if (i > 0 && i == count - 1) {
                    modules.add(new SeparatorModule(SessionApplication.getAppContext().getColor(ColorIds.separator_for_bottom_sheet_title)));
                }

                modules.add(new FilterCategoryItem(category, this));
            }
        }

        // The spacer is added even when there are no categories.
        modules.add(new SpacerModule(DimenResources.common_space));

        new BottomSheet.Builder(activityRef.get())
                .title(LocalizedText.getResourceText(StringResources.epg_filter_main_title))
                .modules(modules)
                .showClose(true)
                .layoutStatusChangeListener(this::onSheetStatusChanged)
                .show();
    }

    private void showFilterOptions(EpgFilterCategory category) {
        if (!isActivityAlive()) {
            return;
        }

        List<Module<?>> modules = new ArrayList<>();
        List<EpgFilterOption> options = filter.getFilterOptions(category);
        Set<EpgFilterOption> selectedOptions = filter.getSelectedOptions(category.getId());
        int count = options.size();

        for (int i = 0; i < count; i++) {
            EpgFilterOption option = options.get(i);

            // Options with ID "header" become section titles. Headers with an empty caption are
            // dropped entirely.
            if ("header".equals(option.getId())) {
                if (!TextUtils.isEmpty(option.getCaption())) {
                    modules.add(
                            new TitleModule(option.getCaption())
                                    .setLayoutId(LayoutIds.module_epg_filter_section_header)
                    );

                    // The tag just before a new section title loses its indicator, matching how
                    // the last item is shown.
                    if (modules.size() > 1) {
                        Module preceedingModule = modules.get(modules.size() - 2);
                        if (preceedingModule instanceof FilterTagModule) {
                            ((FilterTagModule) preceedingModule).setShowIndicator(false);
                        }
                    }
                }
            } else {
                boolean selected;
                // Selection depends on the category. For channelList, an option is selected when
                // its ID equals the selected source. With no selected options, "filterAll" and
                // "filterFavorite" mirror the filter type. Otherwise the filter decides.
                if ("channelList".equals(category.getId())) {
                    selected = option.getId().equals(filter.getSelectedSource().getId());
                } else if (AppUtils.isEmptyCollection(selectedOptions)) {
                    boolean isFilterAll = filter.getType() == EpgFilter.Type.ALL && "filterAll".equals(option.getId());
                    boolean isFavorite = filter.getType() == EpgFilter.Type.FAVORITES && "filterFavorite".equals(option.getId());
                    selected = isFilterAll || isFavorite;
                } else {
                    selected = filter.isSelected(category.getId(), option);
                }

                // The indicator is hidden on the last option, and disabled options are shown but
                // not clickable.
                modules.add(
                        new FilterTagModule<>(
                                option.getCaption(),
                                option,
                                selected,
                                1,
                                (toggledOption, toggled) -> onOptionToggled(category, toggledOption, toggled))
                                .setShowIndicator(i != (count - 1))
                                .setClickable(option.isEnabled())
                );
            }
        }

        // Set before showing, so closeSheetIfOpen can send a back action to the main menu.
        sheetOpen = true;

        new BottomSheet.Builder(activityRef.get())
                .title(category.getCaption())
                .modules(modules)
                .showClose(true)
                .disallowBackPress(true)
                .stickyBottomView(createBackButton())
                .layoutStatusChangeListener(this::onSheetStatusChanged)
                .show();
    }

    private void showSortOptions() {
        if (!isActivityAlive()) {
            return;
        }

        List<Module<?>> modules = new ArrayList<>();
        List<EpgSort> sorts = filter.getSorts();
        int count = sorts.size();

        // Each sort shows its own selected state, and picking one goes through applySort.
        for (int i = 0; i < count; i++) {
            EpgSort sort = sorts.get(i);
            modules.add(
                    new FilterTagModule<>(
                            sort.getCaption(),
                            sort,
                            sort.isSelected(),
                            1,
                            this::onSortSelected
                    ).setShowIndicator(i != count - 1)
            );
        }

        sheetOpen = true;

        new BottomSheet.Builder(activityRef.get())
                .title(LocalizedText.getResourceText(StringResources.epg_filter_sorting_title))
                .modules(modules)
                .showClose(true)
                .disallowBackPress(true)
                .stickyBottomView(createBackButton())
                .layoutStatusChangeListener(this::onSheetStatusChanged)
                .show();
    }

    public boolean channelNumbersValid() {
        return filter.validateChannelNumbers();
    }

    public EpgFilter getFilter() {
        return filter;
    }

    /**
     * Returns true after reopening the main menu when a sub-sheet is open. Otherwise it returns
     * false, so the caller handles back itself.
     */
    public boolean closeSheetIfOpen() {
        if (!sheetOpen) {
            return false;
        } else {
            showMainMenu();
            return true;
        }
    }

    public interface OnFilterChangedListener {
        void onFilterChanged(EpgFilter filter);
    }
}
