package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.huawei.HuaweiInit;
import de.meldalio.entertaintv.services.model.vodas.VodasBootstrap;
import de.meldalio.entertaintv.services.model.vodas.VodasPurchaseTransaction;
import de.meldalio.entertaintv.services.model.vodas.VodasThemeChannelOverview;
import de.meldalio.entertaintv.services.model.vodas.VodasThemeSubscriptions;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasTeaser;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasOffer;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.services.model.vodas.dcam.VodasDcamException;
import de.meldalio.entertaintv.services.model.vodas.menu.VodasMenu;
import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayer;
import de.meldalio.entertaintv.services.model.vodas.preview.TrickPlayIndex;

import app.core3.Callback;

import rest.HttpRequest;

import hu.sydator.commons.threading.Cancellable;

import java.util.List;

/**
 * Entry point to the VODAS backend. It also hands out the bookmark, download and DCAM
 * sub-services.
 */
public interface VodasService {

    String getBootstrapUrl();

    /**
     * Builds bootstrap state from the Huawei init data and the given user agent.
     */
    void initializeBootstrap(HuaweiInit huaweiInit, String userAgent) throws ServiceException;

    /**
     * Blocking call that may throw ServiceException. nextHref is the link to the next seasons for
     * the given asset.
     */
    void addNextSeasons(VodasAssetDetailsContent asset, String nextHref) throws ServiceException;

    /**
     * Async variants. Each returns a Cancellable that cancels the scheduled request.
     */
    interface VodasServiceAsync {

        /**
         * Get all bootstrap, menu and subscriptions overview.
         *
         * @param onSuccess Success callback with a {@link Void} as result.
         * @param onError   Error callback with a {@link ServiceException} as result.
         *
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable preFetchMenu(Callback<Void> onSuccess, Callback<ServiceException> onError);

        /**
         * Get all TVSD items.
         *
         * @param pageUrl   Url from contentPageId in menu. e.g.
         *                  {@code VodasMenu getBootstrapResponse().getMenu().get(0).getLink()}
         * @param onSuccess Success callback with a {@link VodasPage} as result.
         * @param onError   Error callback with a {@link ServiceException} as result.
         *
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable getPage(String pageUrl, Callback<VodasPage> onSuccess, Callback<ServiceException> onError);

        /**
         * @param asset          The current asset.
         * @param vodasUrlMapper Maps the url before it is requested.
         * @param onSuccess      Success callback with a {@link VodasAssetDetailsContent} as result.
         * @param onError        Error callback with a {@link ServiceException} as result.
         *
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable getNextEpisode(VodasAssetDetailsContent asset, UrlMapper vodasUrlMapper, Callback<VodasAssetDetailsContent>
                onSuccess, Callback<ServiceException> onError);

        /**
         * Get the VodasPlayer.
         *
         * @param asset     The asset that will be played.
         * @param onSuccess Success callback with a {@link VodasPlayer} as result.
         * @param onError   Error callback with a {@link ServiceException} as result.
         *
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable getPlayer(VodasAssetDetailsContent asset, Callback<VodasPlayer> onSuccess, Callback<ServiceException> onError);

        /**
         * Make a generic request to vodas. The response content will be discarded.
         *
         * @param url               Full qualified VODAS Url. The host is provided by the bootstrap
         *                          response.
         * @param method            Method.
         * @param onSuccess Success callback with a {@link Void} as result.
         * @param onError Error callback with a {@link ServiceException} as result.
         *
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable executeGeneralRequest(String url, HttpRequest.HttpMethod method,
                                          Callback<Void> onSuccess, Callback<ServiceException> onError);

        /**
         * Get the smil xml string.
         *
         * @param redirectUrl         Full qualified SMIL Url. The host is provided by the selected
         *                          media from {@link VodasPlayer#getSelectedMedia()}.
         * @param processingRequested Sent as the download query param of the url. Use <code>true</code>
         *                          for default.
         * @param onSuccess Success callback with a {@link String} as result.
         * @param onError Error callback with a {@link VodasDcamException} as result.
         *
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable getPlayerSmilXml(String redirectUrl, boolean processingRequested, Callback<String> onSuccess,
                                     Callback<VodasDcamException> onError);

        /**
         * Get trickplay preview file and convert it into a TrickPlayIndex object.
         *
         * @param url URL from the {@link de.meldalio.entertaintv.services.model.vodas
         *            .asset.details.VodasMediaFile}.
         * @param onSuccess Success callback with a {@link TrickPlayIndex} as result.
         * @param onError Error callback with a {@link ServiceException} as result.
         *
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable getTrickPlayIndex(String url, Callback<TrickPlayIndex> onSuccess,
                                      Callback<ServiceException> onError);

        /**
         * Unlike silentPurchase, this takes a productId and yields a VodasPurchaseTransaction
         * instead of a boolean.
         */
        Cancellable purchase(VodasOffer offer, String productId, Callback<VodasPurchaseTransaction> onSuccess,
                             Callback<ServiceException> onError);

        /**
         * Silent purchase.
         *
         * @param offer     Offer to purchase.
         * @param onSuccess Success callback with a {@link Boolean} as result.
         * @param onError   Error callback with a {@link ServiceException} as result.
         *
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable silentPurchase(VodasOffer offer, Callback<Boolean> onSuccess, Callback<ServiceException> onError);

        /**
         * Vodas claim.
         *
         * @param href      full qualified href url.
         * @param onSuccess Success callback with a {@link Boolean} as result.
         * @param onError   Error callback with a {@link ServiceException} as result.
         *
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable claim(String href, Callback<Boolean> onSuccess, Callback<ServiceException> onError);

        /**
         * get all product suggestions for upsales content.
         *
         * @param asset     Vodas asset.
         * @param onSuccess Success callback with a {@link List<VodasProductSuggestion>} as result.
         * @param onError   Error callback with a {@link ServiceException} as result.
         *
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable getAllProductSuggestions(VodasAssetDetailsContent asset,
                                             Callback<List<VodasProductSuggestion>> onSuccess, Callback<ServiceException> onError);
    }

    /**
     * Entry point to the async variants declared above.
     */
    VodasService.VodasServiceAsync async();

    /**
     * Menu data that preFetchMenu loads together with the bootstrap.
     */
    VodasMenu getMenu();

    VodasBootstrap getBootstrap();

    /**
     * Returns a player URL derived from the given one for usage rights checking. The input string
     * itself is not modified, since Java strings are immutable.
     */
    String applyCheckUsageRightsForPlayerUrl(String playerUrl);

    /**
     * Blocking counterpart of the async getPlayer, for the same asset type.
     */
    VodasPlayer getPlayer(VodasAssetDetailsContent asset) throws ServiceException;

    VodasPage getPage(String pageUrl) throws ServiceException;

    /**
     * Same input as getPage. Use it where cached page data must not be returned.
     */
    VodasPage getPageWithoutCache(String pageUrl) throws ServiceException;

    VodasTeaser getVodasTeaserFromLink(String vodasUrl) throws ServiceException;

    /**
     * Sub-service accessors. Callers reach bookmarks, downloads and DCAM streams through this
     * service.
     */
    BookmarkService bookmark();

    DownloadRightsService cmrs();

    DcamStreamService dcam();

    /**
     * Rewrites a URL before it is requested; getNextEpisode takes one.
     */
    interface UrlMapper {
        /**
         * Receives the URL about to be requested and returns the URL to use in its place.
         */
        String map(String url);
    }

    VodasThemeChannelOverview getThemeChannelOverview() throws ServiceException;

    /**
     * Booked subscriptions for the given user ID.
     */
    VodasThemeSubscriptions getBookedSubscriptions(String url) throws ServiceException;

    /**
     * Blocking counterpart of the async getAllProductSuggestions.
     */
    List<VodasProductSuggestion> getAllProductSuggestions(VodasAssetDetailsContent content);
}
