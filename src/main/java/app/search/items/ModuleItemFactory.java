/*
 * Turns a search result into a list row. The static create method picks a subclass by result type.
 * The shared base behaviour binds the badge, title, placeholder and cover image, and hides the row
 * controls that search results do not use. A click first reports the row position to the item
 * click listener, then navigates according to the result type, and finally records the title in
 * search history unless the row is locked or blocked by parental control. The age-rating helpers
 * strip rating-system prefixes so that subclasses can format the rating and compare it with
 * parental settings.
 */
package app.search.items;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core3.SessionApplication;
import app.details.FilmographyFragment;
import app.details.SearchResultsFragment;
import logging.Logger;
import app.modules.BaseListItem;
import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.ui.holder.AssetListItemViewHolder;

import de.meldalio.entertaintv.services.ServiceConstants;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchItemType;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchItemVodType;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResult;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.components.DetailTypeBadgeView;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelAvailabilityChecker;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.DeepLinkHelper;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Navigator;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;
import de.meldalio.entertaintv.smartphone.utils.ParentalControl;
import de.meldalio.entertaintv.smartphone.utils.SearchHistory;

public abstract class ModuleItemFactory extends BaseListItem<HuaweiSearchResult> {
    private static final String LOG_TAG = "n";
    /**
     * Pixel sizes are resolved once in the constructor, but onBindViewHolder applies them only to
     * person rows.
     */
    private final int imageWidth, imageHeight, itemHeight;
    private ItemClickListener itemListener;
    /**
     * Position of the row in its list, passed back unchanged to the item click listener on every
     * click.
     */
    private int listPosition;
    protected final HuaweiSearchResult result;

    public ModuleItemFactory(Context context, HuaweiSearchResult item, int pos, ItemClickListener listener) {
        super(context, item);
        result = item;
        itemListener = listener;
        listPosition = pos;

        // Dimensions come from the application context, so they do not depend on the context
        // passed in. Person results use the cast sizes and every other type uses the asset sizes.
        Resources res = SessionApplication.getAppContext().getResources();
        boolean isCast = item.getType() == HuaweiSearchItemType.PERSON;
        itemHeight = res.getDimensionPixelSize(isCast ? DimenResources.person_list_item_height : DimenResources.asset_list_item_height);
        imageWidth = res.getDimensionPixelSize(isCast ? DimenResources.person_image_width : DimenResources.recording_image_width);
        imageHeight = res.getDimensionPixelSize(isCast ? DimenResources.person_image_height : DimenResources.recording_image_height);
    }

    /**
     * Returns null when the result has no type or its type has no case below, so callers must
     * handle a missing row. The action listener reaches only the locked row.
     */
    public static ModuleItemFactory create(Activity activity, HuaweiSearchResult item, ItemActionListener listener, int pos, ItemClickListener itemListener) {
        if (null == item.getType()) {
            return null;
        }

        // Checked before the switch because a pin-protected GROUP would otherwise become a plain
        // program row. A pin-protected result of any other type still goes through the normal
        // switch.
        if (item.isPinProtected() && item.getType() == HuaweiSearchItemType.GROUP) {
            return new LockedSearchItem(activity, item, pos, itemListener, listener);
        }

        switch (item.getType()) {
            case TV_BROADCAST:
            case GROUP:
                return new ProgramSearchItem(activity, item, pos, itemListener);
            case VOD:
                return new VodSearchItem(activity, item, pos, itemListener);
            case TV_CHANNEL:
                return new ChannelSearchItem(activity, item, pos, itemListener);
            case PERSON:
                return new CastSearchItem(activity, item, pos, itemListener);
        }

        return null;
    }

    /**
     * Both branches cast the context to Activity, so this must be called with an Activity context.
     * Channels are looked up by this result's id, and booking is evaluated before anything is
     * played.
     */
    private void openChannel(Context context) {
        ChannelAvailabilityChecker checker = new ChannelAvailabilityChecker().loadOttAndIptvChannels(item.getId()).evaluateBooking();
        // An unbookable channel is handed to the playback-state handler instead of being played. A
        // bookable one starts playback of its OTT channel.
        if (!checker.isBookable()) {
            ChannelHelper.handlePlaybackState((Activity) context, checker);
        } else {
            ChannelHelper.playChannel((Activity) context, checker.getOttChannel(), checker);
        }
    }

    @Override
    protected void bindBadge(DetailTypeBadgeView badge) {
        // A result without a type gets no badge at all, rather than an empty one.
        if (item.getType() == null) {
            badge.setVisibility(View.GONE);
            return;
        }

        badge.setVisibility(View.VISIBLE);
        switch (item.getType()) {
            case VOD:
                badge.setLeftText(LocalizedText.getResourceText(StringResources.detail_badge_vod));
                badge.setLeftColorResId(ColorIds.description_vod_color);
                break;
            case TV_BROADCAST:
            case GROUP:
                badge.setLeftText(LocalizedText.getResourceText(StringResources.detail_badge_tv));
                badge.setLeftColorResId(ColorIds.description_live_color);
                break;
            case TV_CHANNEL:
                badge.setLeftText(LocalizedText.getResourceText(StringResources.detail_badge_channel));
                badge.setLeftColorResId(ColorIds.description_live_color);
                break;
            case PERSON:
                badge.setLeftText(LocalizedText.getResourceText(StringResources.detail_badge_person));
                badge.setLeftColorResId(ColorIds.search_person);
                break;
        }
        // The right side of the badge is always cleared, so only the type label on the left is
        // shown.
        badge.setRightText(null);
    }

    @Override
    protected void bindRecordingImage(ImageView view) {
        view.setVisibility(View.GONE);
    }

    @Override
    protected void bindActions(AssetListItemViewHolder assetListItemViewHolder) {
        // noop
    }

    @Override
    protected void bindThumbnail(ImageView viewById) {
        // noop
    }

    @Override
    protected void describePlayButton(ImageView viewById) {
        // The base description is still applied before the button is hidden.
        super.describePlayButton(viewById);
        viewById.setVisibility(View.GONE);
    }

    @Override
    protected void bindProgress(ProgressBar viewById) {
        viewById.setVisibility(View.GONE);
    }

    @Override
    protected void bindInfo(AssetListItemViewHolder holder) {
        // Search rows show none of the arrow, error, action or download controls of the shared row
        // layout.
        holder.arrowIcon.setVisibility(View.GONE);
        holder.errorIcon.setVisibility(View.GONE);
        holder.actionImagesLayout.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.GONE);
    }

    @Override
    protected void bindSubtitle(TextView subtitle) {
        // Subclasses call this first, so their subtitle text is limited to one ellipsized line.
        subtitle.setMaxLines(1);
        subtitle.setSingleLine();
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void bindTitle(TextView title) {
        title.setText(item.getTitle());
    }

    /**
     * Results with a null type or an unhandled type fall back to the VOD placeholder. All live-TV
     * kinds share the live placeholder.
     */
    protected int getPlaceholderRes() {
        if (item.getType() == null) {
            return DrawableIds.placeholder_vod;
        }

        switch (item.getType()) {
            case VOD:
                return DrawableIds.placeholder_vod;
            case TV_BROADCAST:
            case GROUP:
            case TV_CHANNEL:
                return DrawableIds.placeholder_live;
            case PERSON:
                return DrawableIds.placeholder_cast;
            default:
                return DrawableIds.placeholder_vod;
        }
    }

    /**
     * An empty rating, or one matching any of the placeholder values, shows the localized
     * "unknown" text. For example, "FSK 12" reaches this method as "12" and is inserted into the
     * rating template under the key "rating".
     */
    protected String getRatingText() {
        String rating = getAgeRating();

        if (TextUtils.isEmpty(rating) || ServiceTools.equalsAnyIgnoreCase(rating, ServiceConstants.PLACEHOLDER_VALUES)) {
            return LocalizedText.getResourceText(StringResources.details_meta_rating_unknown);
        }

        return LocalizedText.getFormattedResource(StringResources.details_meta_rating, KeyValue.ofSingle("rating", rating));
    }

    /**
     * Null or empty ratings are returned unchanged. Otherwise the listed prefixes and suffixes are
     * removed, so "FSK 16" becomes "16", which onClick can parse as a number.
     */
    protected String getAgeRating() {
        String rating = item.getAgeRatingId();
        return TextUtils.isEmpty(rating) ? rating : rating
                .replace("FSK ", "")
                .replace("NEUTRAL ", "")
                .replace("Andere ", "")
                .replace("FSF ", "")
                .replace("_Neu", "")
                .replace("_Alt", "");
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden first because a click usually leaves the search field.
        AppUtils.hideKeyboard(view);

        // The listener is notified before navigation, so it sees the click even when the click
        // opens another screen.
        if (itemListener != null) {
            itemListener.onItemClick(item, listPosition);
        }

        switch (item.getType()) {
            case VOD:
                Navigator.openVodasPage(view.getContext(), DeepLinkHelper.buildDetailUrl(item.getId()), null);
                break;
            case TV_BROADCAST:
                Navigator.openVodasContent(view.getContext(), item.getId());
                break;
            // GROUP and PERSON both require the view's context to be a NavigationHost. They push a
            // nested results or filmography fragment onto its navigation stack.
            case GROUP:
                ((NavigationHost) view.getContext()).getNavigationManager().pushFragment(
                        SearchResultsFragment.newInstance(item),
                        NavigationManager.TransitionType.SLIDE_AUTO
                );
                break;
            case TV_CHANNEL:
                openChannel(view.getContext());
                break;
            case PERSON:
                ((NavigationHost) view.getContext()).getNavigationManager().pushFragment(
                        FilmographyFragment.fromSearchResult(item),
                        NavigationManager.TransitionType.SLIDE_AUTO
                );
                break;
        }

        // do not save locked assets in history
        if (this instanceof LockedSearchItem) {
            Logger.log(LOG_TAG, "NOT saved to history. " + item.getTitle());
        } else if (ParentalControl.getInstance().isAssetBlocked(AppUtils.parseIntOrDefault(getAgeRating(), 0))) {
            Logger.log(LOG_TAG, "NOT saved to history. " + item.getTitle());
        } else {
            // for seasons, save the series title together with the season title
            String name;
            // For example, a season titled "Season 2" whose series title is "Dark" is stored as
            // "Dark - Season 2". If the series title is empty, only the season title is stored.
            if (item.getType() == HuaweiSearchItemType.VOD
                    && item.getVodType() == HuaweiSearchItemVodType.SEASON
                    && !TextUtils.isEmpty(item.getSeriesTitle())) {
                name = item.getSeriesTitle() + " - " + item.getTitle();
            } else {
                name = item.getTitle();
            }
            SearchHistory.getInstance().addSearchTerm(name);
            Logger.log(LOG_TAG, "Saved to history. " + name);
        }
    }

    @Override
    public void onBindViewHolder(AssetListItemViewHolder holder) {
        super.onBindViewHolder(holder);
        boolean isCast = item.getType() == HuaweiSearchItemType.PERSON;

        // Only person rows are resized to the cast dimensions. Other rows keep the layout's own
        // sizes.
        if (isCast) {
            AppUtils.setViewHeight(holder.itemView, itemHeight);
            AppUtils.setViewWidth(holder.coverImage, imageWidth);
            AppUtils.setViewHeight(holder.coverImage, imageHeight);
        }
    }

    @Override
    public void onViewMeasured(AssetListItemViewHolder holder) {
        // Loading waits until the view is measured because the image URL is built from the cover
        // view. The type-specific placeholder shows until the image arrives.
        ImageLoader.load(ImageUrlBuilder.buildViewImageUrl(item.getHeaderImageUrl(), holder.coverImage))
                .placeholder(getPlaceholderRes())
                .into(holder.coverImage);

        holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Receives the clicked result and its list position before the row navigates.
     */
    public interface ItemClickListener {
        void onItemClick(HuaweiSearchResult item, int index);
    }

    /**
     * Callback handed only to locked rows by create.
     */
    public interface ItemActionListener {
        void run();
    }
}
