/*
 * Holds the EPG channel filter state (the selected source, the sort, the list type and the
 * selected options per category) and turns it into the categories and options that a filter menu
 * shows. Captions are built from localized resources plus channel counts, which are taken from the
 * cached channel lists of the selected source. selectedSource, selectedSort and selectedOptions
 * are read without null checks, so their setters have to be called before getFilterCategories,
 * getSorts or toggleFilter. toggleFilter keeps one option per category, and toChannelFilterData
 * bundles the current state. validateChannelNumbers reports whether the cached custom channel
 * numbers have changed since they were last read.
 */
package de.meldalio.entertaintv.smartphone.model;

import app.core.ServiceLocator;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.ChannelType;
import de.meldalio.entertaintv.services.model.epg.EpgFilterCategory;
import de.meldalio.entertaintv.services.model.epg.EpgFilterOption;
import de.meldalio.entertaintv.services.model.epg.EpgSort;
import de.meldalio.entertaintv.services.model.epg.EpgSourceFilter;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCategory;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCategoryContainer;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCustomChannelNumbers;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.CollectionUtils;

import app.resources.StringResources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class EpgFilter
{

    /**
     * Selects the channel list: ALL maps to the "filterAll" channel filter id and FAVORITES maps
     * to "filterFavorite" in getChannelCount.
     */
    public enum Type
    {
        ALL, FAVORITES;
    }

    /**
     * Custom channel numbers read for the selected source when it was set; validateChannelNumbers
     * compares against this value and then replaces it.
     */
    private HuaweiCustomChannelNumbers selectedChannelNumbers;

    private Type type;

    private EpgSourceFilter selectedSource;

    private EpgSort selectedSort;

    /**
     * Selected options keyed by category id, for example "channelFilter". The map instance passed
     * to setSelectedOptions is stored and changed in place by toggleFilter.
     */
    private Map<String, Set<EpgFilterOption>> selectedOptions;

    /**
     * Adds the app entry to the channel list options and counts toward having multiple sources.
     */
    private boolean hasOtt;

    /**
     * Read only in getFilterCategories, to decide whether the channel list category appears.
     */
    private boolean hasStb;

    /**
     * Appends a header option, then one option per category captioned "name (count)", for example
     * "Sport (12)". The last argument is size > 0, so a category without channels is still listed
     * but flagged false. A null or empty list adds nothing, not even the header.
     */
    private void addCategories(List<EpgFilterOption> options, HuaweiCategoryContainer categoryContainer, List<HuaweiCategory> categories, int header)
    {
        if (!AppUtils.isEmptyCollection(categories)) {
            String caption = LocalizedText.getResourceText(header);
            options.add(new EpgFilterOption("header", caption));
            for (HuaweiCategory category : categories) {
                int size = categoryContainer.getChannelCount(category.getId());
                caption = String.format(Locale.GERMAN, "%s (%d)", category.getName(), size);
                options.add(new EpgFilterOption(category.getId(), caption, size > 0));
            }
        }
    }

    /**
     * Builds the localized all or favourites label followed by the channel count in brackets, so
     * 40 favourites give "label (40)". Each call queries the channel list anew through
     * getChannelCount.
     */
    private String getChannelCaption(Type type)
    {
        int size = getChannelCount(type);
        int resId = (type == Type.FAVORITES ? StringResources.epg_channels_list_favourites : StringResources.epg_channels_list_all);
        String caption = LocalizedText.getResourceText(resId);
        caption = String.format(Locale.GERMAN, "%s (%d)", caption, size);
        return caption;
    }

    private int getChannelCount(Type type)
    {
        return getChannelCount(type == Type.FAVORITES ? "filterFavorite" : "filterAll");
    }

    /**
     * Builds the options for the "channelFilter" category. All and favourites come first, then the
     * genre and TV package sections from the cached categories of the selected source's channel
     * type. If no categories are cached, only the two fixed entries are returned.
     */
    private List<EpgFilterOption> getChannelFilterOptions()
    {
        List<EpgFilterOption> result = new ArrayList<>();
        // Each entry queries its count twice: once for the caption and once for the count > 0
        // flag.
        result.add(new EpgFilterOption("filterAll", getChannelCaption(Type.ALL), getChannelCount(Type.ALL) > 0));
        result.add(new EpgFilterOption("filterFavorite", getChannelCaption(Type.FAVORITES), getChannelCount(Type.FAVORITES) > 0));

        // OTT reads the app channel cache; any other channel type reads the IPTV cache.
        HuaweiCategoryContainer categories = (selectedSource.getChannelType() == ChannelType.OTT ?
                ServiceLocator.huaweiService.channel().ott() : ServiceLocator.huaweiService.channel().iptv())
                .getCachedChannelCategories();

        if (categories != null) {
            addCategories(result, categories, categories.getGenreCategories(), StringResources.epg_filter_category_filter_genre_section_title);
            addCategories(result, categories, categories.getTvPackageCategories(), StringResources.epg_filter_category_filter_tvpackages_section_title);
        }

        return result;
    }

    /**
     * Builds the "channelList" options: one app source when hasOtt is set, then one IPTV source
     * per cached set-top box when the session has live STB access.
     */
    private List<EpgFilterOption> getChannelListOptions()
    {
        List<EpgFilterOption> result = new ArrayList<>();
        if (hasOtt) {
            String caption = LocalizedText.getResourceText(StringResources.epg_channel_filter_app);
            result.add(getSourceFilter(caption, ChannelType.OTT, ServiceLocator.huaweiService.device().getMyCachedDevice()));
        }

        if (ServiceLocator.sessionManager.hasLiveStbAccess()) {
            List<HuaweiDevice> devices = ServiceLocator.huaweiService.device().getCachedSetTopBoxDevices();
            for (HuaweiDevice device : devices) {
                String name = device.getDeviceName();
                // Falls back to the terminal type, or to an empty string when that is empty as
                // well, so the caption template always receives a non-null name.
                if (TextUtils.isEmpty(name)) {
                    name = TextUtils.isEmpty(device.getTerminalType()) ? "" : device.getTerminalType();
                }
                String caption = LocalizedText.getFormattedResource(StringResources.epg_channels_list_media_receiver_mr, KeyValue.ofSingle("name", name));
                result.add(getSourceFilter(caption, ChannelType.IPTV, device));
            }
        }

        return result;
    }

    /**
     * Picks the app or IPTV cache by channel type, in the same way as getChannelFilterOptions, and
     * returns the numbers for the source's device id. Returns null when no source is selected.
     */
    private HuaweiCustomChannelNumbers getChannelNumbers()
    {
        if (selectedSource != null) {
            return (selectedSource.getChannelType() == ChannelType.OTT ?
                    ServiceLocator.huaweiService.channel().ott() : ServiceLocator.huaweiService.channel().iptv())
                    .getCachedCustomChannelNumbers(selectedSource.getDeviceId());
        }
        return null;
    }

    /**
     * Every source entry made here is enabled. It serves both the app entry and each set-top-box
     * entry.
     */
    public static EpgSourceFilter getSourceFilter(final String caption, final ChannelType type, final HuaweiDevice device)
    {
        EpgSourceFilter result = new EpgSourceFilter();
        result.setChannelType(type);
        result.setCaption(caption);
        result.setDevice(device);
        result.setEnabled(true);
        return result;
    }

    /**
     * Builds the top-level categories in this order: "channelList" only when more than one source
     * exists, then always "channelFilter" and "sort". Each category carries its current value as a
     * caption.
     */
    public List<EpgFilterCategory> getFilterCategories()
    {
        final List<EpgFilterCategory> result = new ArrayList<>();

        // With both app and boxes flagged, a single box gives multiple sources; without the app,
        // at least two boxes are needed. So hasOtt false with one box gives false, and hasOtt true
        // with one box gives true. When hasStb is false, the value stays false.
        boolean hasMultipleSources = (hasOtt && hasStb);
        if (hasStb) {
            List<HuaweiDevice> stbDevices = ServiceLocator.huaweiService.device().getCachedSetTopBoxDevices();
            hasMultipleSources = (hasOtt ? !AppUtils.isEmptyCollection(stbDevices) : (stbDevices != null && stbDevices.size() > 1));
        }

        if (hasMultipleSources) {
            result.add(new EpgFilterCategory("channelList", LocalizedText.getResourceText(StringResources.epg_filter_channel_list_title), selectedSource.getCaption()));
        }

        // Shows the caption of the selected channel filter option, or the all or favourites
        // caption for type when nothing is selected yet.
        Set<EpgFilterOption> commonOptions = this.getSelectedOptions("channelFilter");
        String caption;
        if (ServiceTools.isEmpty(commonOptions)) {
            caption = getChannelCaption(type);
        }
        else {
            caption = commonOptions.iterator().next().getCaption();
        }
        result.add(new EpgFilterCategory("channelFilter", LocalizedText.getResourceText(StringResources.epg_filter_category_filter_title), caption));
        result.add(new EpgFilterCategory("sort", LocalizedText.getResourceText(StringResources.epg_filter_sorting_title), selectedSort.getCaption()));
        return result;
    }

    /**
     * Only "channelList" and "channelFilter" have options here. "sort" and any other id get an
     * empty list, because sorts come from getSorts.
     */
    public List<EpgFilterOption> getFilterOptions(EpgFilterCategory category)
    {
        switch (category.getId())
        {
            case "channelList":
                return getChannelListOptions();
            case "channelFilter":
                return getChannelFilterOptions();
        }

        return new ArrayList<>();
    }

    /**
     * Returns null for a category that has no entry yet.
     */
    public Set<EpgFilterOption> getSelectedOptions(String categoryId)
    {
        return selectedOptions.get(categoryId);
    }

    public EpgSort getSelectedSort()
    {
        return selectedSort;
    }

    public EpgSourceFilter getSelectedSource()
    {
        return selectedSource;
    }

    /**
     * Builds the two fixed sort entries and marks the one whose id equals the current sort's id.
     * Any other current id leaves both unmarked.
     */
    public List<EpgSort> getSorts()
    {
        String selectedId = selectedSort.getId();
        List<EpgSort> result = new ArrayList<>();
        result.add(new EpgSort("sortNumerical",
                LocalizedText.getResourceText(StringResources.epg_sort_default),
                "sortNumerical".equals(selectedId)));
        result.add(new EpgSort("sortAlphabetical",
                LocalizedText.getResourceText(StringResources.epg_sort_alphatical),
                "sortAlphabetical".equals(selectedId)));
        return result;
    }

    public Type getType()
    {
        return type;
    }

    /**
     * Returns false for an unknown category. Membership is decided by the option's equals and
     * hashCode.
     */
    public boolean isSelected(String categoryId, EpgFilterOption option)
    {
        Set<EpgFilterOption> set = selectedOptions.get(categoryId);
        return set != null && set.contains(option);
    }

    public void setHasOtt(boolean hasOtt)
    {
        this.hasOtt = hasOtt;
    }

    public void setHasStb(boolean hasStb)
    {
        this.hasStb = hasStb;
    }

    public void setSelectedOptions(Map<String, Set<EpgFilterOption>> selectedOptions)
    {
        this.selectedOptions = selectedOptions;
    }

    public void setSelectedSort(EpgSort selectedSort)
    {
        this.selectedSort = selectedSort;
    }

    /**
     * Also re-reads the custom channel numbers, so that later validateChannelNumbers calls compare
     * against this source.
     */
    public void setSelectedSource(EpgSourceFilter selectedSource)
    {
        this.selectedSource = selectedSource;
        this.selectedChannelNumbers = getChannelNumbers();
    }

    public void setType(Type type)
    {
        this.type = type;
    }

    /**
     * Converts parameters used for update the filter to one bundle.
     */
    public ChannelFilterData toChannelFilterData()
    {
        // The channel filter set passed on is null when no option was ever chosen.
        return new ChannelFilterData(selectedSource, selectedSort, type, getSelectedOptions("channelFilter"));
    }

    /**
     * A channel list choice replaces the source directly and leaves selectedOptions untouched, and
     * unlike setSelectedSource it does not re-read selectedChannelNumbers. The option must then be
     * an EpgSourceFilter, or the cast fails. Any other category keeps exactly one option: the set
     * is created on first use, then cleared and refilled, so choosing "Sport" after "News" leaves
     * only "Sport".
     */
    public void toggleFilter(String categoryId, EpgFilterOption option)
    {
        if ("channelList".equals(categoryId)) {
            selectedSource = (EpgSourceFilter) option;
            return;
        }

        Set<EpgFilterOption> values = selectedOptions.get(categoryId);
        if (values == null) {
            values = new HashSet<>();
            selectedOptions.put(categoryId, values);
        }
        values.clear();
        values.add(option);
    }

    /**
     * Counts the channels of the selected source's type and device under the given filter id from
     * the combined channel cache. Channels are passed through ChannelHelper.removeNonIptvChannels
     * before counting.
     */
    private int getChannelCount(String filter)
    {
        List<HuaweiChannel> channels = ServiceLocator.huaweiService.channel().all()
                .getFilteredChannels(selectedSource.getChannelType(), selectedSource.getDeviceId(), true, 2, filter, null);
        channels = ChannelHelper.removeNonIptvChannels(channels, selectedSource);
        return CollectionUtils.size(channels);
    }

    /**
     * The left operand is evaluated before the assignment, so the stored numbers are compared with
     * freshly read ones. The result is true when they differ, and the new numbers are kept either
     * way, so a second call without a cache change returns false.
     */
    public boolean validateChannelNumbers()
    {
        return !Objects.equals(selectedChannelNumbers, (selectedChannelNumbers = getChannelNumbers()));
    }
}
