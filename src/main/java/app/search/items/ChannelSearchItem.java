/*
 * Search result item for a channel. Its subtitle shows the first genre entry, and its cover shows
 * the channel logo, found by matching the result id against the cached channel list. The logo is
 * loaded only after the view is measured, is padded inside the cover and sits on a fixed
 * background color.
 */
package app.search.items;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import app.core.ServiceLocator;
import app.ui.holder.AssetListItemViewHolder;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResult;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;

import app.resources.ColorIds;
import app.resources.DimenResources;

import java.util.List;

public class ChannelSearchItem extends ModuleItemFactory {

    public ChannelSearchItem(Context context, HuaweiSearchResult result, int index, ItemClickListener clickListener) {
        super(context, result, index, clickListener);
    }

    @Override
    protected void bindSubtitle(TextView textView) {
        super.bindSubtitle(textView);

        List<String> genres = result.getGenres();
        // With no genres the subtitle is hidden. Otherwise only the first entry is shown, with its
        // "  |  " separators turned into commas, so "Drama  |  Crime" reads "Drama, Crime".
        if (AppUtils.isEmptyCollection(genres)) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(genres.get(0).replace("  |  ", ", "));
        }
    }

    @Override
    public void onViewMeasured(AssetListItemViewHolder holder) {
        Resources resources = holder.getContext().getResources();
        int horizontalPadding = resources.getDimensionPixelSize(DimenResources.search_channel_item_padding_horizontal);
        int verticalPadding = resources.getDimensionPixelSize(DimenResources.search_channel_item_padding_vertical);

        holder.coverImage.setBackgroundResource(ColorIds.search_channel_background);
        // The same placeholder drawable is used while loading and if the load fails.
        int res = getPlaceholderRes();

        ImageLoader.load(findChannelLogoUrl())
                .placeholder(res)
                .error(res)
                .into(ChannelHelper.createPaddedImageCallback(holder.coverImage, horizontalPadding, verticalPadding));
    }

    /**
     * Returns the formatted logo URL of the first cached channel whose external code equals the
     * result id, ignoring case. It returns null when the cache is empty or no channel matches.
     */
    private String findChannelLogoUrl() {
        List<HuaweiChannel> channels =
                ServiceLocator.huaweiService.channel().all().getCachedChannelList();

        if (AppUtils.isEmptyCollection(channels)) return null;

        for (HuaweiChannel channel : channels) {
            if (result.getId().equalsIgnoreCase(channel.getExternalCode())) {
                return ChannelHelper.formatText(channel.getChannelLogoUrl());
            }
        }

        return null;
    }
}
