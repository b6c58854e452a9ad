/*
 * Holds one EPG channel filter selection: source filter, sort, filter type and chosen options,
 * plus an optional name query and channel list. It tracks whether its data is stale. At
 * construction, and again on refreshLastUpdate, it records the last-update stamp of the OTT or
 * IPTV channel service, picked by the source filter's channel type. isUpdateNeeded then reports
 * whether that service has updated since. The two setters return the instance so they can be
 * chained.
 */
package de.meldalio.entertaintv.smartphone.model;

import app.core.ServiceLocator;

import de.meldalio.entertaintv.services.model.ChannelType;
import de.meldalio.entertaintv.services.model.epg.EpgFilterOption;
import de.meldalio.entertaintv.services.model.epg.EpgSort;
import de.meldalio.entertaintv.services.model.epg.EpgSourceFilter;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import java.util.List;
import java.util.Set;

public class ChannelFilterData {
    private EpgSourceFilter sourceFilter;
    private EpgSort sort;
    private EpgFilter.Type filterType;
    private Set<EpgFilterOption> selectedFilterOptions;
    private long lastUpdate;

    private String channelNameQuery;
    private List<HuaweiChannel> channels;

    public ChannelFilterData(EpgSourceFilter sourceFilter, EpgSort sort, EpgFilter.Type filterType, Set<EpgFilterOption> selectedFilterOptions) {
        this.sourceFilter = sourceFilter;
        this.sort = sort;
        this.filterType = filterType;
        this.selectedFilterOptions = selectedFilterOptions;
        refreshLastUpdate();
    }

    /**
     * OTT channel types read the OTT service's stamp; every other type reads the IPTV service.
     */
    private long getLastServiceUpdate() {
        return (sourceFilter.getChannelType() == ChannelType.OTT ? ServiceLocator.huaweiService.channel().ott() : ServiceLocator.huaweiService.channel().iptv())
                .getLastUpdate();
    }

    public String getChannelNameQuery() {
        return channelNameQuery;
    }

    public List<HuaweiChannel> getChannels() {
        return channels;
    }

    public String getFilterBy() {
        // Only the first option returned by the set's iterator is used, so with several options
        // the result follows the set's iteration order. With none, FAVORITES gives
        // "filterFavorite" and every other type gives "filterAll".
        if (!AppUtils.isEmptyCollection(selectedFilterOptions)) {
            return selectedFilterOptions.iterator().next().getId();
        }
        return filterType == EpgFilter.Type.FAVORITES ? "filterFavorite" : "filterAll";
    }

    public EpgFilter.Type getFilterType() {
        return filterType;
    }

    public EpgSort getSort() {
        return sort;
    }

    public int getSortType() {
        // Returns 1 only for the sort with id "sortAlphabetical" and 0 for any other sort.
        return "sortAlphabetical".equals(sort.getId()) ? 1 : 0;
    }

    public EpgSourceFilter getSourceFilter() {
        return sourceFilter;
    }

    public boolean isUpdateNeeded() {
        // True only when the service's stamp is strictly newer than the one stored at construction
        // or at the last refreshLastUpdate.
        return lastUpdate < getLastServiceUpdate();
    }

    public void refreshLastUpdate() {
        lastUpdate = getLastServiceUpdate();
    }

    public ChannelFilterData setChannelNameQuery(String channelNameQuery) {
        this.channelNameQuery = channelNameQuery;
        return this;
    }

    public ChannelFilterData setChannels(List<HuaweiChannel> channels) {
        this.channels = channels;
        return this;
    }
}
