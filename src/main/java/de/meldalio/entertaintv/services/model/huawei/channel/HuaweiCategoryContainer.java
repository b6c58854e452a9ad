/*
 * Holds genre and TV package category lists, which callers set, plus a per-category channel count
 * that countChannels builds and getChannelCount reads.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import de.meldalio.entertaintv.services.util.ServiceTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HuaweiCategoryContainer {

    private List<HuaweiCategory> genreCategories;
    private List<HuaweiCategory> tvPackageCategories;

    private Map<String, Integer> channelCounts = new HashMap<>();

    private void handleCategoryId(String contentId) {
        Integer count = channelCounts.get(contentId);

        if (count == null) {
            count = 0;
        }

        channelCounts.put(contentId, count + 1);
    }

    /**
     * Starts from an empty map each time, so counts reflect only the latest list, and a null or
     * empty list leaves every count at 0. Channels without category ids are skipped, and an id
     * repeated within one channel counts twice. For example, channel A with {"1","2"} and channel
     * B with {"2"} give "1" → 1 and "2" → 2.
     */
    public void countChannels(List<HuaweiChannel> channels) {
        channelCounts.clear();

        if (ServiceTools.isEmpty(channels)) {
            return;
        }

        for (HuaweiChannel channel : channels) {
            if (channel.getCategoryIds() == null) {
                continue;
            }
            for (String id : channel.getCategoryIds()) {
                handleCategoryId(id);
            }
        }
    }

    /**
     * An id that was never counted returns 0 rather than null.
     */
    public int getChannelCount(String contentId) {
        return channelCounts.get(contentId) != null ? channelCounts.get(contentId) : 0;
    }

    public List<HuaweiCategory> getGenreCategories() {
        return genreCategories;
    }

    public List<HuaweiCategory> getTvPackageCategories() {
        return tvPackageCategories;
    }

    public void setGenreCategories(List<HuaweiCategory> genreCategories) {
        this.genreCategories = genreCategories;
    }

    public void setTvPackageCategories(List<HuaweiCategory> tvPackageCategories) {
        this.tvPackageCategories = tvPackageCategories;
    }

}
