package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.vodas.VodasBootstrap;
import de.meldalio.entertaintv.services.model.vodas.VodasWatchlistLaneContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasHttpAction;
import de.meldalio.entertaintv.services.model.vodas.bookmark.LocalPlayerBookmarkItem;
import de.meldalio.entertaintv.services.model.vodas.bookmark.VodasBookmarkItem;
import de.meldalio.entertaintv.services.model.vodas.page.VodasUrlMappingTable;

import app.core3.Callback;

import hu.sydator.commons.threading.Cancellable;

import java.util.List;

/**
 * Bookmarks, watchlist and my-movies. Most async calls have a blocking counterpart further down.
 */
public interface BookmarkService {

    BookmarkServiceAsync async();

    /**
     * Every call returns a Cancellable that cancels the scheduled request. Errors arrive as
     * ServiceException.
     */
    interface BookmarkServiceAsync {
        /**
         * Initialize the service data.
         *
         * @param onSuccess Success callback with a {@link Void} as result.
         * @param onError   Error callback with a {@link ServiceException} as result.
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable initData(Callback<Void> onSuccess, Callback<ServiceException> onError);

        /**
         * Get bookmarks services used for: <ul> <li>resume function</li> <li>my-tv functionality</li> </ul>
         *
         * @param force fetch even before the cached list expires
         * @param onSuccess Success callback with a {@link List<VodasBookmarkItem>} as result.
         * @param onError   Error callback with a {@link ServiceException} as result.
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable getBookmarks(boolean force, Callback<List<VodasBookmarkItem>> onSuccess, Callback<ServiceException> onError);

        /**
         * @param onSuccess Success callback with a {@link Boolean} as result.
         * @param onError   Error callback with a {@link ServiceException} as result.
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable setBookmarkWithHttpAction(VodasHttpAction bookmarkSet, LocalPlayerBookmarkItem localPlayerBookmarkItem, Callback<Boolean> onSuccess, Callback<ServiceException> onError);

        /**
         * @param onSuccess Success callback with a {@link Void} as result.
         * @param onError   Error callback with a {@link ServiceException} as result.
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable removeWatchlist(List<VodasAssetDetailsContent> assetList, Callback<Void> onSuccess, Callback<ServiceException> onError);

        /**
         * @param onSuccess Success callback with a {@link Void} as result.
         * @param onError   Error callback with a {@link ServiceException} as result.
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable removeTagForAsset(String assetId, String href, Callback<Void> onSuccess, Callback<ServiceException> onError);

        /**
         * Method will add the tag to an existing asset. Used for adding assets to
         * the watchlist.
         *
         * @param assetId The ID of the asset (usually the media asset ID). Note that the media
         *                asset is preferred as the product specific media asset cannot be transferred from one
         *                product to another.
         * @param href     URL of the tag to add.
         * @param onSuccess Success callback with a {@link Void} as result.
         * @param onError   Error callback with a {@link ServiceException} as result.
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable addTagForAsset(String assetId, String href, Callback<Void> onSuccess, Callback<ServiceException> onError);

        /**
         * Get watch list items.
         *
         * @param onSuccess Success callback with a {@link VodasWatchlistLaneContent} as result.
         * @param onError   Error callback with a {@link ServiceException} as result.
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable getMyMovies(Callback<VodasWatchlistLaneContent> onSuccess, Callback<ServiceException> onError);

        /**
         * Get watchlist lane content.
         *
         * @param onSuccess Success callback with a {@link VodasWatchlistLaneContent} as result.
         * @param onError   Error callback with a {@link ServiceException} as result.
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable getWatchList(Callback<VodasWatchlistLaneContent> onSuccess, Callback<ServiceException> onError);

        /**
         * Get watchlist ID list.
         *
         * @param onSuccess Success callback with a {@link List<String>} as result.
         * @param onError   Error callback with a {@link ServiceException} as result.
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable getWatchListIds(Callback<List<String>> onSuccess, Callback<ServiceException> onError);

        /**
         * Get my movies ID.
         *
         * @param force Set to <code>true</code> if a server request should be made even the current
         *                cache is still valid.
         * @param onSuccess Success callback with a {@link List<String>} as result.
         * @param onError   Error callback with a {@link ServiceException} as result.
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable getMyMoviesIds(boolean force, Callback<List<String>> onSuccess, Callback<ServiceException> onError);
    }

    /**
     * Takes its URLs from the bootstrap. This is the synchronous setup, separate from the async
     * initData.
     */
    void initUrls(VodasBootstrap bootstrap);

    /**
     * Blocking variant of the async setBookmarkWithHttpAction. The boolean is returned directly
     * instead of through a callback.
     */
    boolean setBookmarkWithHttpAction(VodasHttpAction bookmarkSet, LocalPlayerBookmarkItem localPlayerBookmarkItem) throws ServiceException;

    /**
     * Blocking list fetch. Unlike the async variant it takes no force flag.
     */
    List<VodasBookmarkItem> getBookmarks();

    /**
     * Looks up the local player bookmark for a single asset ID.
     */
    LocalPlayerBookmarkItem getBookmark(String assetId);

    /**
     * Method used to refresh my-movies / watchlist ID cache.
     *
     * @param forceRefresh Set to <code>true</code> to fetch even before the cached IDs expire. Set
     *                     to <code>false</code> for default.
     */
    void refreshMyMovies(boolean forceRefresh) throws ServiceException;

    /**
     * Per-asset watchlist membership test.
     */
    boolean isAddedToWatchlist(String assetId);

    /**
     * Blocking form of getMyMoviesIds. It has no refresh flag, unlike the async call.
     */
    List<String> getMyMoviesIds();

    List<String> getInstantUsagePartners();

    /**
     * Membership test against the list returned by getInstantUsagePartners.
     */
    boolean isInInstantUsagePartners(String partnerId);

    /**
     * Per-asset test against the my-movies ID list.
     */
    boolean isPartOfMyMoviesIds(String assetId);

    VodasUrlMappingTable getUrlMappingTable();

    /**
     * Resets the stored bookmark cache time. This is separate from clearCache, which has its own
     * entry point.
     */
    void invalidateBookmarkCacheTime();

    /**
     * Both this and getWatchlistLaneContent take an explicit bookmark URL rather than one set
     * through initUrls.
     */
    VodasWatchlistLaneContent fetchMyMovies(String bookmarkUrl) throws ServiceException;

    VodasWatchlistLaneContent getWatchlistLaneContent(String bookmarkUrl) throws ServiceException;

    /**
     * Blocking counterpart of the async removeTagForAsset. Success is reported as a boolean.
     */
    boolean removeTagForAsset(String assetId, String href) throws ServiceException;

    void clearCache();

    /**
     * Guards the next check: only ask for a denial decision when this returns true.
     */
    boolean isMobileNetworkInfoAvailable();

    /**
     * Per-asset decision on whether playback over a mobile network is denied.
     */
    boolean isMobileNetworkPlaybackDenied(String mcc);
}
