/*
 * Implements the VOD content service: it builds request URLs with the query parameters each
 * endpoint expects, then fetches and parses pages, menus, players, product suggestions, trick-play
 * indexes and purchase flows. Each blocking method also has a callback form that runs it in a
 * CallbackTask and returns a Cancellable. A bootstrap and a menu are kept in memory and in an
 * ObjectFileStore file, and the bootstrap supplies the device token, theme, license profile and
 * several endpoint URLs. So initializeBootstrap, or a bootstrap already in the file store, must
 * come before most requests carry full parameters. Most page requests go through
 * getPageredirectUrl and are checked by a ServiceErrorHandler bound to this service, while SMIL
 * downloads use SmilResponseChecker.
 */
package de.meldalio.entertaintv.services.implementation;

import android.util.Pair;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core3.Callback;
import app.core3.SessionApplication;
import rest.HttpRequest;
import rest.HttpResponse;
import app.storage.ObjectFileStore;
import app.url.UrlBuilder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.DownloadRightsService;
import de.meldalio.entertaintv.services.definition.DcamStreamService;
import de.meldalio.entertaintv.services.definition.BookmarkService;
import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.definition.ServiceConfig;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.ServiceErrorHandler;
import de.meldalio.entertaintv.services.model.Authentication;
import de.meldalio.entertaintv.services.model.huawei.HuaweiInit;
import de.meldalio.entertaintv.services.model.vodas.VodasBootstrap;
import de.meldalio.entertaintv.services.model.vodas.VodasClaim;
import de.meldalio.entertaintv.services.model.vodas.VodasPurchaseTransaction;
import de.meldalio.entertaintv.services.model.vodas.VodasRedirect;
import de.meldalio.entertaintv.services.model.vodas.VodasThemeChannelOverview;
import de.meldalio.entertaintv.services.model.vodas.VodasThemeSubscriptions;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasTeaser;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasFeature;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasMultiAssetInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasOffer;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestions;
import de.meldalio.entertaintv.services.model.vodas.dcam.VodasDcamException;
import de.meldalio.entertaintv.services.model.vodas.menu.VodasMenu;
import de.meldalio.entertaintv.services.model.vodas.menu.VodasMenuItem;
import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayer;
import de.meldalio.entertaintv.services.model.vodas.preview.TrickPlayIndex;
import de.meldalio.entertaintv.services.parser.SimpleParser;
import de.meldalio.entertaintv.services.parser.VsonParser;
import de.meldalio.entertaintv.services.util.AuthUtils;
import de.meldalio.entertaintv.services.util.Joiner;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.Utils;

import lombok.SneakyThrows;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves both the blocking and the async interface from one object, so both share the same cached
 * bootstrap and menu fields.
 */
public class VodasServiceImpl implements VodasService, VodasService.VodasServiceAsync {

    private static final String TAG = VodasServiceImpl.class.getSimpleName();

    /**
     * Default paging values for grid, lane and asset-detail URLs, appended only when the path has
     * no size= or offset= of its own.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;
    private static final int DEFAULT_PAGE_OFFSET = 0;

    /**
     * Read timeout used only for teaser links, paired with the shared
     * Utils.NETWORK_CONNECT_TIMEOUT in setTimeouts.
     */
    private static final int NETWORK_READ_TIMEOUT_TEASER_LINK = 150;
    /**
     * Value of the $profile parameter, added only in the grid and lane branch of getPagePathUrl.
     */
    private static final String PROFILE_STAGE_EXT = "stageExt";

    /**
     * Key for the serialized menu; writeObject in prefetchMenu and readObject in getMenu must use
     * the same key.
     */
    private static final String FILE_MENU = "MENU";
    /**
     * Key for the serialized bootstrap, written by initializeBootstrap and read back lazily by
     * getBootstrap.
     */
    private static final String FILE_BOOTSTRAP = "BOOTSTRAPFILECACHE";

    /**
     * Assigned only inside the preFetchMenu task; the blocking prefetchMenu returns its menu
     * through a local variable of the same name and never sets this field.
     */
    private VodasMenu vodasMenu = null; //in memory menu cache

    /**
     * Null until initializeBootstrap runs; it is not restored from the file store.
     */
    private String bootstrapUrl;
    /**
     * In-memory bootstrap. getDeviceToken and getLicenseProfile read this field directly and do
     * not consult the file store, which is why several methods call getBootstrap before building a
     * request.
     */
    private VodasBootstrap bootstrap;
    private final EntertainTvServices huaweiService;
    private final BookmarkService bookmark;
    private final DcamStreamService dcamService;
    private final DownloadRightsService cmrsService;
    private final ServiceConfig config;

    /**
     * All three sub-services are built around the same huaweiService; config supplies the client
     * id used as $deviceModel and the input for the bootstrap URL setup.
     */
    public VodasServiceImpl(final EntertainTvServices huaweiService, ServiceConfig config) {
        this.huaweiService = huaweiService;
        // The bookmark service also decides, through shouldCheckUsageRights, whether asset-detail
        // URLs get checkUsageRights=true.
        this.bookmark = new VodasNgtvServiceImpl(huaweiService);
        this.dcamService = new VodasDcamServiceImpl(huaweiService);
        this.cmrsService = new VodasCmrsServiceImpl(huaweiService);
        this.config = config;
    }

    /**
     * Percent-encodes '@' and '$' in the url.
     */
    private static String fixUrl(String url) {
        // Under UTF-8, URLEncoder turns "@" into "%40" and "$" into "%24", so "a$b@c" becomes
        // "a%24b%40c". The parameters appended later by getPagePathUrl are added after this step
        // and are not rewritten. On any exception the url is returned unchanged, because the
        // assignment only happens after both replaces succeed.
        try {
            url = url.replace("@", URLEncoder.encode("@", StandardCharsets.UTF_8.name()))
                    .replace("$", URLEncoder.encode("$", StandardCharsets.UTF_8.name()));
        } catch (Exception ignored) {

        }
        return url;
    }

    private String getDeviceToken() {
        // Returns null while no bootstrap is in memory, so requests are then built without a
        // device token.
        return (bootstrap != null) ? bootstrap.getSts().getDeviceToken() : null;
    }

    private String getLicenseProfile() {
        // Returns an empty string rather than null when no bootstrap is in memory, so the purchase
        // bodies then carry an empty licenseProfile.
        return (bootstrap == null) ? "" : bootstrap.getSettings().getLicenseProfile();
    }

    /**
     * Append tailing request parameters to the API endpoint url.
     *
     * @param path api url
     * @return final api url
     */
    private UrlBuilder getPagePathUrl(final String path) {
        // A null or empty path is wrapped as is, with no parameters and without touching auth or
        // the bootstrap.
        if (TextUtils.isEmpty(path)) {
            return new UrlBuilder(path);
        } else {
            // Auth may be null, for example before login; the subscriberType pair is then null and
            // skipped by the loop at the end.
            Authentication auth = huaweiService.auth().getAuthentication();
            UrlBuilder url = UrlBuilder.parse(fixUrl(path));
            // This local variable shadows the field and goes through getBootstrap, so a bootstrap
            // kept only in the file store is loaded here.
            VodasBootstrap bootstrap = getBootstrap();

            // Without a bootstrap the theme pair is null and no $theme parameter is sent.
            Pair theme = (bootstrap != null) ? new Pair<>("$theme", bootstrap.getSettings().getThemeId()) : null;
            Pair deviceModel = new Pair<>("$deviceModel", config.getClientId());
            Pair subscriberType = auth != null ? new Pair<>("$subscriberType", auth.getHuaweiDTAuthenticate().getProvisioningType()) : null;

            Pair limitClientPrincipal = new Pair<>("$limitClientPrincipal", "18");
            Pair size = new Pair<>("size", "" + DEFAULT_PAGE_SIZE);
            Pair offset = new Pair<>("offset", "" + DEFAULT_PAGE_OFFSET);
            Pair hideUnrated = new Pair<>("$hideUnrated", "false");
            Pair hideAdult = new Pair<>("$hideAdult", "false");
            Pair checkUsageRights = new Pair<>("checkUsageRights", "true");
            Pair profile = new Pair<>("$profile", PROFILE_STAGE_EXT);
            // Added first for every non-empty path, whichever branch matches below; a null id
            // drops it in the final loop.
            Pair partnerMap = new Pair<>("$partnerMap", AuthUtils.INSTANCE.getPartnerMapId(huaweiService.auth()));

            // Query parameters are appended in list order. For example, "…/StageLane/x" gets
            // $partnerMap, $hideAdult=false, $hideUnrated=false, $limitClientPrincipal=18, $theme,
            // $deviceModel, $subscriberType, $profile=stageExt, size=20 and offset=0.
            List<Pair> params = new ArrayList<>();
            params.add(partnerMap);

            // Branches are tested in this order and only the first match applies. A path
            // containing both "ArticlePage" and "StageLane" therefore gets only the ArticlePage
            // parameters, without paging or profile.
            if (path.contains("ArticlePage")) {
                params.add(limitClientPrincipal);
                params.add(theme);
                params.add(deviceModel);
                params.add(subscriberType);
            } else if (path.contains("DocumentGroupRedirect")) {
                params.add(theme);
                params.add(deviceModel);
                params.add(subscriberType);
            } else if (path.contains("PersonLane")) {
                params.add(hideAdult);
                params.add(hideUnrated);
                params.add(limitClientPrincipal);
                params.add(theme);
                params.add(deviceModel);
                params.add(subscriberType);
            } else if (ServiceTools.containsAny(path, "UnstructuredGrid", "PersonLane", "StructuredGrid", "UnstructuredGridLane", "StageLane")) {
                params.add(hideAdult);
                params.add(hideUnrated);
                params.add(limitClientPrincipal);
                params.add(theme);
                params.add(deviceModel);
                params.add(subscriberType);
                params.add(profile);

                // if page already has params then avoid adding new ones
                if (!path.contains("size=")) {
                    params.add(size);
                }

                if (!path.contains("offset=")) {
                    params.add(offset);
                }
            } else if (path.contains("assetdetails") || path.contains("assetDetails")) {
                params.add(hideAdult);
                params.add(hideUnrated);
                params.add(limitClientPrincipal);
                params.add(theme);
                params.add(deviceModel);
                params.add(subscriberType);
                if (shouldCheckUsageRights(path)) {
                    params.add(checkUsageRights);
                }

                // if page already has params then avoid adding new ones
                if (!path.contains("size=")) {
                    params.add(size);
                }

                if (!path.contains("offset=")) {
                    params.add(offset);
                }
            } else {
                // Any other endpoint gets only the theme, device model and subscriber type on top
                // of the partner map.
                params.add(theme);
                params.add(deviceModel);
                params.add(subscriberType);
            }

            for (Pair param : params) {
                // Null pairs and pairs with a null value are skipped, so a missing auth, bootstrap
                // or partner map id omits that parameter instead of sending an empty or "null"
                // value.
                if (param != null && param.first != null && param.second != null) {
                    url.addQueryParam((String) param.first, (String) param.second);
                }
            }

            return url;
        }
    }

    /**
     * Maps the status of a SMIL request to a VodasDcamException. 200, 201 and 204 pass, 403 is
     * read from its JSON errorCode, -1 means a connection timeout, and any other status is a
     * general error.
     */
    private static class SmilResponseChecker implements HttpRequest.ErrorHandler<VodasDcamException> {

        /**
         * Lombok's SneakyThrows lets this method throw the checked VodasDcamException although
         * throwIfNecessary does not declare it.
         */
        @SneakyThrows
        @Override
        public void throwIfNecessary(HttpResponse response) {
            switch (response.getStatusCode()) {
                case 200: //OK
                case 201: //CREATED
                    //NOOP
                    break;
                case 204: //NO CONTENT - nothing to do
                    break;
                case 403:
                    String errorResponse = response.getBody();
                    logging.Logger.error(TAG, "SMIL: " + errorResponse);

                    int errorCode = -1;

                    // A 403 with an empty body cannot be classified and is reported as
                    // INVALID_RESPONSE.
                    if (TextUtils.isEmpty(errorResponse)) {
                        throw new VodasDcamException(VodasDcamException.StatusCode.INVALID_RESPONSE);
                    }

                    try {
                        // A body that is not valid JSON raises JsonSyntaxException, which the
                        // catch below maps to INVALID_RESPONSE.
                        JsonObject errorJson = new Gson().fromJson(response.getBody(), JsonObject.class);
                        if (errorJson.has("errorCode")) {
                            String errorCodeString = errorJson.get("errorCode").getAsString();

                            // A 403 whose JSON lacks "errorCode", or has it empty, becomes
                            // GENERAL_ERROR below.
                            if (!TextUtils.isEmpty(errorCodeString)) {
                                // The five known error strings become codes 0 to 4, which are then
                                // grouped: 0 or 1 gives NO_INSTANCE_AVAILABLE, 2 or 3 gives
                                // NO_REMAINING_DOWNLOAD_INSTANCE, and 4 gives
                                // MAXIMUM_DOWNLOADS_REACHED. For example,
                                // "DownloadNotAllowedForThisItem" gives 1, which gives
                                // NO_INSTANCE_AVAILABLE. An unknown string leaves -1 and ends as
                                // GENERAL_ERROR.
                                switch (errorCodeString) {
                                    case "NoProductInstanceAvailableForContent":
                                        errorCode = 0;
                                        break;
                                    case "DownloadNotAllowedForThisItem":
                                        errorCode = 1;
                                        break;
                                    case "NoDownloadAvailableForContentWithinSubscription":
                                        errorCode = 2;
                                        break;
                                    case "NoProductInstanceWithRemainingDownloadInstanceAvailableForContent":
                                        errorCode = 3;
                                        break;
                                    case "MaximumDownloadsWithinSubscriptionReached":
                                        errorCode = 4;
                                        break;
                                    default:
                                        break;
                                }

                                if (errorCode == 0 || errorCode == 1) {
                                    throw new VodasDcamException(VodasDcamException.StatusCode.NO_INSTANCE_AVAILABLE);
                                } else if (errorCode == 2 || errorCode == 3) {
                                    throw new VodasDcamException(VodasDcamException.StatusCode.NO_REMAINING_DOWNLOAD_INSTANCE);
                                } else if (errorCode == 4) {
                                    throw new VodasDcamException(VodasDcamException.StatusCode.MAXIMUM_DOWNLOADS_REACHED);
                                } else {
                                    throw new VodasDcamException(VodasDcamException.StatusCode.GENERAL_ERROR);
                                }
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        throw new VodasDcamException(VodasDcamException.StatusCode.INVALID_RESPONSE);
                    }
                    // This throw ends the 403 case. Without it, control would fall through into
                    // case -1 and report a connection timeout.
                    throw new VodasDcamException(VodasDcamException.StatusCode.GENERAL_ERROR);
                case -1:
                    // A status of -1 from HttpResponse is reported as CONNECTION_TIMEOUT.
                    throw new VodasDcamException(VodasDcamException.StatusCode.CONNECTION_TIMEOUT);
                default:
                    throw new VodasDcamException(VodasDcamException.StatusCode.GENERAL_ERROR);
            }
        }
    }

    /**
     * Uses the ngtv myMovies ids to decide whether checkUsageRights is added. The myMovies are refreshed first
     * when not called from the main thread.
     */
    private boolean shouldCheckUsageRights(String path) {
        // The id is the last path segment before any '?'. For ".../assetDetails/ABC?x=1",
        // lastIndexOf searches backwards from the '?', start points just past the last slash, and
        // the id is "ABC". A path ending in '/' gives start equal to the length and the method
        // returns false.
        int start = path.lastIndexOf("/", path.indexOf("?") < 0 ? path.length() : path.indexOf("?")) + 1;
        if (start < path.length()) {
            int end = path.indexOf("?");
            // Without a query string, indexOf returns -1, which is below start, so the id runs to
            // the end of the path.
            String id = (end >= start) ? path.substring(start, end) : path.substring(start);

            try {
                // On the main thread the refresh is skipped and the check uses whatever ids the
                // bookmark service already holds. A failed refresh is only logged, and the check
                // still runs against the current ids.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    bookmark.refreshMyMovies(false);
                }
            } catch (ServiceException e) {
                logging.Logger.logException(e);
            }

            return bookmark.isPartOfMyMoviesIds(id);
        }

        return false;
    }

    @Override
    public String applyCheckUsageRightsForPlayerUrl(String playerUrl) {
        // A null or empty URL is returned unchanged, without decoration.
        if (TextUtils.isEmpty(playerUrl)) {
            return playerUrl;
        }
        // Unlike getPageredirectUrl, the result is not resolved as a DocumentGroupRedirect; it
        // only gets taggedOnly=false and the endpoint parameters.
        return getPagePathUrl(playerUrl.replace("taggedOnly=true", "taggedOnly=false")).toString();
    }

    @Override
    public VodasServiceAsync async() {
        return this;
    }

    @Override
    public BookmarkService bookmark() {
        return this.bookmark;
    }

    public boolean claim(@NonNull final String url) throws ServiceException {
        // POSTs to the raw url without getPagePathUrl parameters and without the checked error
        // handler. The result is true only when the parsed claim's type equals
        // "purchase-confirmation" ignoring case, and a null parse gives false.
        HttpResponse response = Utils.getVodasRestClient(url, getDeviceToken(), huaweiService)
                .setMethod(HttpRequest.HttpMethod.POST)
                .execute();

        logging.Logger.debug(TAG, response.getBody());

        VodasClaim vodasClaim = response.parse(new VsonParser<VodasClaim>() {
        });
        return (vodasClaim != null && "purchase-confirmation".equalsIgnoreCase(vodasClaim.getType()));
    }

    @Override
    public DownloadRightsService cmrs() {
        return this.cmrsService;
    }

    @Override
    public DcamStreamService dcam() {
        return this.dcamService;
    }

    // ********************************************************************************************
    // PUBLIC METHODS
    // ********************************************************************************************

    public void executeGeneralRequest(String redirectUrl, HttpRequest.HttpMethod method) throws ServiceException {
        // The response body is discarded; only the error handler can affect the caller, by
        // throwing.
        HttpRequest request = Utils.getVodasRestClientWithCache(getPageredirectUrl(redirectUrl), Utils.getCacheDir(), getDeviceToken(), huaweiService);
        request.setMethod(method).executeChecked(new ServiceErrorHandler(this));
    }

    @Override
    public List<VodasProductSuggestion> getAllProductSuggestions(@NonNull final VodasAssetDetailsContent vodasAssetDetailsContent) {
        // Issues one product-suggestion request per partner entry that has product suggestions,
        // and tags each non-null result with that partner entry. getProductSuggestions throws
        // undeclared through SneakyThrows, so a missing bootstrap or template URL aborts the whole
        // list rather than skipping one entry.
        List<VodasProductSuggestion> vodasProductSuggestionList = new ArrayList<>();
        if (!ServiceTools.isEmpty(vodasAssetDetailsContent.getPartnerInformation())) {
            for (VodasPartnerInformation partnerInfo : vodasAssetDetailsContent.getPartnerInformation()) {
                VodasProductInformation productInformation = partnerInfo.getProductInformation();
                if (productInformation != null && productInformation.getProductSuggestions() != null) {
                    VodasProductSuggestions properties = productInformation.getProductSuggestions();
                    String movieNumber = properties.getMovieNumber();
                    boolean workOnlyWithStandardProfile = properties.isCheckForExistingRights();
                    boolean workOnlyWithInstantProductBundles = properties.isBundlesOnly();
                    String featureTypeString = Joiner.join(partnerInfo.getFeatures(), ",", VodasFeature::getFeatureType);
                    // When Joiner yields an empty string, the feature type falls back to "Main
                    // Movie". The string is passed on as aPartnerId and replaces {featuretype} in
                    // the suggestion URL.
                    if (TextUtils.isEmpty(featureTypeString)) {
                        featureTypeString = "Main Movie";
                    }
                    VodasProductSuggestion vodasProductSuggestion = getProductSuggestions(movieNumber, featureTypeString, workOnlyWithStandardProfile, workOnlyWithInstantProductBundles);
                    if (vodasProductSuggestion != null) {
                        vodasProductSuggestion.setPartnerInformation(partnerInfo);
                        vodasProductSuggestionList.add(vodasProductSuggestion);
                    }
                }
            }
        }
        return vodasProductSuggestionList;
    }

    @Override
    public VodasThemeSubscriptions getBookedSubscriptions(@NonNull final String url) throws ServiceException {
        // Uses the same URL path as getPage: taggedOnly flip, endpoint parameters, redirect
        // resolution, then the cached client.
        HttpRequest request = Utils.getVodasRestClientWithCache(getPageredirectUrl(url), Utils.getCacheDir(), getDeviceToken(), huaweiService);
        return request.executeChecked(new ServiceErrorHandler(this)).parse(new VsonParser<VodasThemeSubscriptions>() {
        });
    }

    @Nullable
    @Override
    public VodasBootstrap getBootstrap() {
        // Loads the bootstrap from the file store on first use and keeps it in memory. If nothing
        // is stored, it stays null and is read again on the next call.
        if (bootstrap == null) {
            bootstrap = (VodasBootstrap) ObjectFileStore.readObject(SessionApplication.getAppContext(), FILE_BOOTSTRAP);
        }

        return bootstrap;
    }

    @Override
    public String getBootstrapUrl() {
        return this.bootstrapUrl;
    }

    @Nullable
    @Override
    public VodasMenu getMenu() {
        // A menu read from the file is not assigned to the field, so each call made while the
        // field is null reads the file again.
        return vodasMenu == null ? (VodasMenu) ObjectFileStore.readObject(SessionApplication.getAppContext(), FILE_MENU) : vodasMenu;
    }

    /**
     * Resolves the episode following the given one through the 'next' link of its player.
     */
    public VodasAssetDetailsContent getNextEpisode(final VodasAssetDetailsContent vodasAssetDetailsContent, final UrlMapper transformer) throws ServiceException {
        // Basic validations
        if (vodasAssetDetailsContent == null || !vodasAssetDetailsContent.isEpisode() || transformer == null) {
            // Only episodes can have a next episode; null content or a null mapper is rejected the
            // same way.
            throw new ServiceException(ServiceException.StatusCode.INVALID_PARAMETERS);
        }
        if (vodasAssetDetailsContent.getMultiAssetInformation() == null) {
            // Content without multi-asset information returns null without any request.
            return null;
        }
        VodasPlayer player;

        player = getPlayer(vodasAssetDetailsContent);
        // Loads the player of the episode and follows its "next" link. The result is null when
        // there is no player or the link is empty.
        if (player != null && !TextUtils.isEmpty(player.getContent().getNext())) {
            VodasPage page = getPage(player.getContent().getNext());
            // The next link may lead to asset details, which are returned directly, or to a
            // player, whose feature cmlsId is mapped through the transformer to a details URL that
            // is then fetched. Any other page type gives null.
            if (page instanceof VodasAssetDetails) {
                return ((VodasAssetDetails) page).getContent();
            } else if (page instanceof VodasPlayer) {
                // the details are looked up by the cmls id of the player's feature
                return getVodasAssetDetailsContent(transformer.map(((VodasPlayer) page).getContent().getFeature().getMetadata().getCmlsId()));
            }
        }

        return null;
    }

    private VodasAssetDetailsContent getVodasAssetDetailsContent(String link) throws ServiceException {
        // Returns null when the page is not asset details, for example a player or a lane.
        VodasPage vodasPage = getPage(link);
        if (vodasPage instanceof VodasAssetDetails) {
            return ((VodasAssetDetails) vodasPage).getContent();
        }
        return null;
    }

    @Override
    public VodasPage getPage(@NonNull final String pageUrl) throws ServiceException {
        // VsonParser decides the concrete VodasPage subclass, so callers test the result with
        // instanceof.
        HttpRequest request = Utils.getVodasRestClientWithCache(getPageredirectUrl(pageUrl), Utils.getCacheDir(), getDeviceToken(), huaweiService);
        return request.executeChecked(new ServiceErrorHandler(this)).parse(new VsonParser<VodasPage>() {
        });
    }

    @Override
    public VodasPage getPageWithoutCache(@NonNull final String pageUrl) throws ServiceException {
        // Same URL building as getPage, but through the client without cache, so a fresh response
        // is always fetched.
        HttpRequest request = Utils.getVodasRestClient(getPageredirectUrl(pageUrl), getDeviceToken(), huaweiService);
        return request.executeChecked(new ServiceErrorHandler(this)).parse(new VsonParser<VodasPage>() {
        });
    }

    @Override
    public VodasPlayer getPlayer(@NonNull final VodasAssetDetailsContent vodasAssetDetailsContent) throws ServiceException {
        // Walks partner entries and their features in order, and only the first feature with a
        // valid player URL is requested. If that page is not a player, null is returned without
        // trying later features.
        VodasPlayer result = null;
        if (!ServiceTools.isEmpty(vodasAssetDetailsContent.getPartnerInformation())) {
            for (VodasPartnerInformation vodasPartnerInformation : vodasAssetDetailsContent.getPartnerInformation()) {
                if (!ServiceTools.isEmpty(vodasPartnerInformation.getFeatures())) {
                    for (VodasFeature vodasFeature : vodasPartnerInformation.getFeatures()) {
                        if (ServiceTools.isUrl(vodasFeature.getPlayerHref())) {
                            // only the first feature with a player url is requested
                            VodasPage vodasPage = getPage(vodasFeature.getPlayerHref());
                            if (vodasPage instanceof VodasPlayer) {
                                result = (VodasPlayer) vodasPage;
                            }
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }

    public String getPlayerSmilXml(@NonNull final String redirectUrl, final boolean processingRequested) throws VodasDcamException {
        // Uses getPagePathUrl directly, so there is no taggedOnly flip and no redirect resolution,
        // then adds download=true or download=false. The raw response body is returned after
        // SmilResponseChecker accepts the status.
        HttpRequest httpRequest = Utils.getVodasRestClientWithCache(getPagePathUrl(redirectUrl).addQueryParam("download", "" + processingRequested).toString(), Utils.getCacheDir(), getDeviceToken(), huaweiService);
        return httpRequest.executeChecked(new SmilResponseChecker()).getBody();
    }

    @SneakyThrows
    public VodasProductSuggestion getProductSuggestions(String aMovieNumber, String aPartnerId, boolean workOnlyWithStandardProfile, boolean workOnlyWithInstantProductBundles) {
        // Loads the bootstrap if needed. Settings and sts must be present, and the
        // ServiceException is thrown undeclared through SneakyThrows.
        if (bootstrap == null) {
            bootstrap = getBootstrap();
        }
        if (bootstrap == null || bootstrap.getSettings() == null || bootstrap.getSts() == null) {
            throw new ServiceException(ServiceException.StatusCode.INVALID_PARAMETERS);
        }
        String productSuggestionUrl = bootstrap.getSettings().getProductSuggestionsUrl();
        if (TextUtils.isEmpty(productSuggestionUrl)) {
            throw new ServiceException(ServiceException.StatusCode.INVALID_PARAMETERS);
        }
        // For a template ".../{movienumber}/{featuretype}" with "M1" and "Main Movie", the URL
        // becomes ".../M1/Main%20Movie". Only spaces are encoded before validOnly=false and
        // checkforexistingUsageRights are added.
        productSuggestionUrl = productSuggestionUrl.replace("{movienumber}", aMovieNumber).replace("{featuretype}", aPartnerId);
        UrlBuilder builder = new UrlBuilder(productSuggestionUrl.replace(" ", "%20"))
                .addQueryParam("validOnly", "false")
                .addQueryParam("checkforexistingUsageRights", workOnlyWithStandardProfile ? "true" : "false");
        // bundlesOnly is sent only when true; otherwise it is left out rather than sent as false.
        if (workOnlyWithInstantProductBundles) {
            builder.addQueryParam("bundlesOnly", "true");
        }
        // Executed without the checked error handler, so an error status reaches the parser
        // instead of becoming a ServiceException here.
        HttpRequest httpRequest = Utils.getVodasRestClient(builder.toString(), getDeviceToken(), huaweiService);
        return httpRequest.execute().parse(new VsonParser<VodasProductSuggestion>() {
        });
    }


    @Override
    public VodasThemeChannelOverview getThemeChannelOverview() throws ServiceException {
        // This goes through getBootstrap, so a bootstrap kept in the file store is loaded when
        // memory is empty.
        HttpRequest request = Utils.getVodasRestClientWithCache(getPageredirectUrl(getBootstrap().getThemeChannelSelectionUrl()), Utils.getCacheDir(), getDeviceToken(), huaweiService);
        return request.executeChecked(new ServiceErrorHandler(this)).parse(new VsonParser<VodasThemeChannelOverview>() {
        });
    }

    public TrickPlayIndex getTrickPlayIndex(@NonNull final String finalUrl) throws ServiceException {
        // Only spaces are encoded and no endpoint parameters are added; the URL is used as given.
        HttpRequest httpRequest = Utils.getVodasRestClient(new UrlBuilder(finalUrl.replace(" ", "%20")).toString(), getDeviceToken(), huaweiService);
        return httpRequest.execute().parse(new VsonParser<TrickPlayIndex>() {
        });
    }

    @Override
    public VodasTeaser getVodasTeaserFromLink(@NonNull final String vodasUrl) throws ServiceException {
        // Uses the page URL path and cached client, but with the shorter teaser read timeout.
        return Utils.getVodasRestClientWithCache(getPageredirectUrl(vodasUrl), Utils.getCacheDir(), getDeviceToken(), huaweiService)
                .setTimeouts(Utils.NETWORK_CONNECT_TIMEOUT, NETWORK_READ_TIMEOUT_TEASER_LINK)
                .executeChecked(new ServiceErrorHandler(this))
                .parse(new VsonParser<VodasTeaser>() {
                });
    }


    @Override
    public void initializeBootstrap(HuaweiInit huaweiInit, String userAgent) throws ServiceException {
        // Replaces both the in-memory and the file-stored bootstrap. Request failures are reported
        // with the BOOTSTRAP_FAILED status instead of the handler's default, and in that case
        // neither copy is overwritten.
        bootstrapUrl = Utils.setupBootstrapUrl(huaweiInit.getBootstrapUrl(), config);
        bootstrap = new HttpRequest(bootstrapUrl)
                .setMethod(HttpRequest.HttpMethod.GET)
                .addHeader("Content-Type", "application/json")
                .setHeader("User-Agent", userAgent)
                .setTimeouts(Utils.NETWORK_CONNECT_TIMEOUT, Utils.NETWORK_READ_TIMEOUT)
                .setLogLevel(Utils.logLevel)
                .executeChecked(new ServiceErrorHandler(this).setErrorStatus(ServiceException.StatusCode.BOOTSTRAP_FAILED))
                .parse(new VsonParser<VodasBootstrap>() {
                });
        ObjectFileStore.writeObject(SessionApplication.getAppContext(), bootstrap, FILE_BOOTSTRAP);
    }

    @Override
    public hu.sydator.commons.threading.Cancellable preFetchMenu(final Callback<Void> callback, Callback<ServiceException> errorCallback) {
        // Runs prefetchMenu in a task. The field is updated only on success; on failure the
        // previous menu stays, and the exception reaches errorCallback through processOfflineMenu.
        return new hu.sydator.commons.threading.CallbackTask<Void, ServiceException>(callback, errorCallback) {
            @Override
            public Void call(Void... voids) throws ServiceException {
                try {
                    vodasMenu = prefetchMenu();
                } catch (ServiceException e) {
                    processOfflineMenu(e);
                }
                return null;
            }
        }.executeAndReturn();
    }

    private void processOfflineMenu(ServiceException e) throws ServiceException {
        // Rethrows the exception unchanged, so the task fails with the original status.
        throw e;
    }

    @SneakyThrows
    public VodasMenu prefetchMenu() throws ServiceException {
        // Called before the bootstrap check and before the try, so anything it throws is not
        // rewrapped as MENU_UNAVAILABLE_OR_EMPTY.
        ConnectivityService.throwIfNeeded();
        if (getBootstrap() == null) {
            // Thrown outside the try, so the caller sees BOOTSTRAP_FAILED and not the menu status.
            throw new ServiceException(ServiceException.StatusCode.BOOTSTRAP_FAILED, new Exception());
        }
        try {
            // The home URL does not go through getPagePathUrl. It gets $deviceModel, plus
            // $subscriberType only when logged in, and is sent with a plain HttpRequest that has
            // no device token.
            UrlBuilder url = new UrlBuilder(getBootstrap().getSettings().getHomeUrl());
            Pair deviceModel = new Pair<>("$deviceModel", config.getClientId());
            url.addQueryParam((String) deviceModel.first, (String) deviceModel.second);
            if (huaweiService.auth().isLoggedIn()) {
                Pair subscriberType = new Pair<>("$subscriberType", huaweiService.auth().getAuthentication().getHuaweiDTAuthenticate().getProvisioningType());
                url.addQueryParam((String) subscriberType.first, (String) subscriberType.second);
            }
            logging.Logger.debug(TAG, "HomeMenu: " + url.toString());
            VodasMenu vodasMenu = new HttpRequest(url.toString())
                    .setTimeouts(Utils.NETWORK_CONNECT_TIMEOUT, Utils.NETWORK_READ_TIMEOUT)
                    .executeChecked(new ServiceErrorHandler(this))
                    .parse(new VsonParser<VodasMenu>() {
                    });
            // An empty menu is thrown here and caught by the catch below, so it ends as
            // MENU_UNAVAILABLE_OR_EMPTY wrapping this exception.
            if (vodasMenu == null || ServiceTools.isEmpty(vodasMenu.getMenuItems())) {
                throw new ServiceException(ServiceException.StatusCode.MENU_UNAVAILABLE_OR_EMPTY, "Empty menu");
            }
            // The file copy is written only after the empty check, so an empty menu never replaces
            // a stored one.
            ObjectFileStore.writeObject(SessionApplication.getAppContext(), vodasMenu, FILE_MENU);
            // Each top-level sub-item whose title equals the bootstrap's start entry has its page
            // fetched and the result discarded. If that fetch fails, the whole prefetch fails
            // although the menu file was already written.
            String startMenuEntry = getBootstrap().getStartMenuEntry();
            if (startMenuEntry != null && vodasMenu.getTopMenu() != null && !ServiceTools.isEmpty(vodasMenu.getTopMenu().getSubItems())) {
                for (VodasMenuItem vodasmenuitem : vodasMenu.getTopMenu().getSubItems()) {
                    if (startMenuEntry.equals(vodasmenuitem.getTitle())) {
                        // Preload the page of the start menu entry
                        VodasServiceImpl.this.getPage(vodasmenuitem.getScreenHref());
                    }
                }
            }
            return vodasMenu;
        } catch (Exception e) {
            logging.Logger.logException(e);
            throw new ServiceException(ServiceException.StatusCode.MENU_UNAVAILABLE_OR_EMPTY, e);
        }
    }

    public VodasPurchaseTransaction purchase(@NonNull final VodasOffer vodasOffer, @NonNull final String webCompletionUrl) throws ServiceException {
        logging.Logger.debug(TAG,"Purchase: \n" +
                "purchaseHref: \t" + vodasOffer.getPurchaseHref() + "\n" +
                "movieNumber: \t" + vodasOffer.getPurchaseHints().getMovieNumber() + "\n" +
                "productUrn: \t" + vodasOffer.getPurchaseHints().getProductNumber());
        // Loads the bootstrap first so that getDeviceToken and getLicenseProfile, which read only
        // the field, see a file-stored bootstrap.
        bootstrap = getBootstrap();
        JsonObject object = new JsonObject();
        object.addProperty("movieNumber", vodasOffer.getPurchaseHints().getMovieNumber());
        object.addProperty("productUrn", vodasOffer.getPurchaseHints().getProductNumber());
        object.addProperty("platformClass", "IPTV");
        object.addProperty("licenseProfile", getLicenseProfile());
        object.addProperty("webCompletionUrl", webCompletionUrl);
        // Step one POSTs the JSON order to the offer's purchase URL and parses a redirect. Neither
        // step uses the checked error handler.
        VodasRedirect vodasRedirect =
                Utils.getVodasRestClient(vodasOffer.getPurchaseHref(), getDeviceToken(), huaweiService)
                        .setMethod(HttpRequest.HttpMethod.POST)
                        .setBody(object.toString())
                        .addHeader("Content-Type", "application/json")
                        .execute()
                        .parse(new SimpleParser<VodasRedirect>() {
                        });

        VodasPurchaseTransaction vodasPurchaseTransaction = null;

        // Step two runs only for a redirect response and GETs the transaction from the redirect
        // URL. Otherwise the method returns null.
        if (vodasRedirect != null && vodasRedirect.isRedirect()) {
            vodasPurchaseTransaction = Utils.getVodasRestClient(vodasRedirect.getRedirectUrl(), getDeviceToken(), huaweiService)
                    .setMethod(HttpRequest.HttpMethod.GET)
                    .execute()
                    .parse(new VsonParser<VodasPurchaseTransaction>() {
                    });
        }
        return vodasPurchaseTransaction;
    }

    public boolean silentPurchase(@NonNull final VodasOffer vodasOffer) {
        // Same order body as purchase, but with a fixed completion URL and no redirect step.
        bootstrap = getBootstrap();
        JsonObject billingRequestJson = new JsonObject();
        billingRequestJson.addProperty("movieNumber", vodasOffer.getPurchaseHints().getMovieNumber());
        billingRequestJson.addProperty("productUrn", vodasOffer.getPurchaseHints().getProductNumber());
        billingRequestJson.addProperty("platformClass", "IPTV");
        billingRequestJson.addProperty("licenseProfile", getLicenseProfile());
        billingRequestJson.addProperty("webCompletionUrl", "magentatv://paymentDone");

        HttpRequest request =
                Utils.getVodasRestClient(vodasOffer.getPurchaseHref(), getDeviceToken(), huaweiService)
                        .setMethod(HttpRequest.HttpMethod.POST)
                        .setBody(billingRequestJson.toString())
                        .addHeader("Content-Type", "application/json");
        HttpResponse httpResponse = request.execute();

        // Success means exactly status 200; any other status, including 201, yields false, and the
        // body is ignored.
        return httpResponse.getStatusCode() == 200;
    }

    @Override
    public hu.sydator.commons.threading.Cancellable executeGeneralRequest(String redirectUrl, HttpRequest.HttpMethod method, Callback<Void> callback, Callback<ServiceException> errorCallback) {
        // Each callback form below wraps the blocking method of the same name in a CallbackTask.
        // executeAndReturn starts it and returns the Cancellable, with results going to callback
        // and exceptions to errorCallback.
        return new hu.sydator.commons.threading.CallbackTask<Void, ServiceException>(callback, errorCallback) {
            @Override
            public Void call(Void... params) throws ServiceException {
                executeGeneralRequest(redirectUrl, method);
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public hu.sydator.commons.threading.Cancellable getPage(@NonNull final String pageUrl, Callback<VodasPage> callback, Callback<ServiceException> errorCallback) {
        return new hu.sydator.commons.threading.CallbackTask<VodasPage, ServiceException>(callback, errorCallback) {
            @Override
            public VodasPage call(Void... voids) throws ServiceException {
                return getPage(pageUrl);
            }
        }.executeAndReturn();
    }

    @Override
    public hu.sydator.commons.threading.Cancellable getPlayerSmilXml(@NonNull final String redirectUrl, final boolean processingRequested, Callback<String> callback, Callback<VodasDcamException> errorCallback) {
        return new hu.sydator.commons.threading.CallbackTask<String, VodasDcamException>(callback, errorCallback) {
            @Override
            public String call(Void... voids) throws VodasDcamException {
                return getPlayerSmilXml(redirectUrl, processingRequested);
            }
        }.executeAndReturn();
    }

    @Override
    public hu.sydator.commons.threading.Cancellable getTrickPlayIndex(@NonNull final String finalUrl, Callback<TrickPlayIndex> callback, Callback<ServiceException> errorCallback) {
        return new hu.sydator.commons.threading.CallbackTask<TrickPlayIndex, ServiceException>(callback, errorCallback) {
            @Override
            public TrickPlayIndex call(Void... voids) throws ServiceException {
                return getTrickPlayIndex(finalUrl);
            }
        }.executeAndReturn();
    }

    public hu.sydator.commons.threading.Cancellable getVodasTeaserFromLink(@NonNull final String vodasUrl, Callback<VodasTeaser> callback, Callback<ServiceException> errorCallback) {
        return new hu.sydator.commons.threading.CallbackTask<VodasTeaser, ServiceException>(callback, errorCallback) {
            @Override
            public VodasTeaser call(Void... voids) throws ServiceException {
                return getVodasTeaserFromLink(vodasUrl);
            }
        }.executeAndReturn();
    }

    @Override
    public hu.sydator.commons.threading.Cancellable claim(@NonNull final String url, Callback<Boolean> callback, Callback<ServiceException> errorCallback) {
        return new hu.sydator.commons.threading.CallbackTask<Boolean, ServiceException>(callback, errorCallback) {
            @Override
            public Boolean call(Void... params) throws ServiceException {
                return claim(url);
            }
        }.executeAndReturn();
    }

    @Override
    public hu.sydator.commons.threading.Cancellable getPlayer(@NonNull final VodasAssetDetailsContent vodasAssetDetailsContent, Callback<VodasPlayer> callback, Callback<ServiceException> errorCallback) {
        return new hu.sydator.commons.threading.CallbackTask<VodasPlayer, ServiceException>(callback, errorCallback) {
            @Override
            public VodasPlayer call(Void... voids) throws ServiceException {
                return getPlayer(vodasAssetDetailsContent);
            }
        }.executeAndReturn();
    }

    @Override
    public void addNextSeasons(final VodasAssetDetailsContent content, final String href) throws ServiceException {
        // Returns without a request when the content has no multi-asset information or there is no
        // href to follow.
        if (content == null || !(content.getMultiAssetInformation() != null) || TextUtils.isEmpty(href)) {
            return;
        }

        // Basic validations
        VodasPage page = getPage(href);

        // The href must lead to asset details; any other page type is reported as
        // INVALID_RESPONSE.
        if (!(page instanceof VodasAssetDetails)) {
            throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE);
        }

        VodasAssetDetails details = (VodasAssetDetails) page;

        if (details.getContent() == null || !(details.getContent().getMultiAssetInformation() != null)) {
            return;
        }

        VodasMultiAssetInformation multi = details.getContent().getMultiAssetInformation();

        List<VodasAssetDetailsContent> subAssets = multi.getSubAssetDetails();
        if (!ServiceTools.isEmpty(subAssets)) {
            // Appends the page's sub-assets to the original content's list in page order, so the
            // content is changed in place.
            content.getMultiAssetInformation().getSubAssetDetails().addAll(subAssets);
        }
        if (!TextUtils.isEmpty(multi.getNextPageHref())) {
            // Follows nextPageHref recursively with one request per page until a page has no next
            // link. For example, three pages give three getPage calls and three appended batches.
            addNextSeasons(content, multi.getNextPageHref());
        }
    }

    @Override
    public hu.sydator.commons.threading.Cancellable getNextEpisode(final VodasAssetDetailsContent content, final VodasService.UrlMapper mapper, Callback<VodasAssetDetailsContent> callback, Callback<ServiceException> errorCallback) {
        return new hu.sydator.commons.threading.CallbackTask<VodasAssetDetailsContent, ServiceException>(callback, errorCallback) {
            @Override
            public VodasAssetDetailsContent call(Void... voids) throws ServiceException {
                return getNextEpisode(content, mapper);
            }
        }.executeAndReturn();
    }

    @Override
    public hu.sydator.commons.threading.Cancellable silentPurchase(@NonNull final VodasOffer vodasOffer, Callback<Boolean> callback, Callback<ServiceException> errorCallback) {
        return new hu.sydator.commons.threading.CallbackTask<Boolean, ServiceException>(callback, errorCallback) {
            @Override
            public Boolean call(Void... voids) {
                return silentPurchase(vodasOffer);
            }
        }.executeAndReturn();
    }

    @Override
    public hu.sydator.commons.threading.Cancellable getAllProductSuggestions(@NonNull final VodasAssetDetailsContent vodasAssetDetailsContent, Callback<List<VodasProductSuggestion>> callback, Callback<ServiceException> errorCallback) {
        return new hu.sydator.commons.threading.CallbackTask<List<VodasProductSuggestion>, ServiceException>(callback, errorCallback) {
            @Override
            public List<VodasProductSuggestion> call(Void... voids) {
                return getAllProductSuggestions(vodasAssetDetailsContent);
            }
        }.executeAndReturn();
    }

    public hu.sydator.commons.threading.Cancellable getProductSuggestions(final String aMovieNumber, final String aPartnerId, final boolean workOnlyWithStandardProfile, final boolean workOnlyWithInstantProductBundles, Callback<VodasProductSuggestion> callback, Callback<ServiceException> errorCallback) {
        return new hu.sydator.commons.threading.CallbackTask<VodasProductSuggestion, ServiceException>(callback, errorCallback) {
            @Override
            public VodasProductSuggestion call(Void... voids) {
                return getProductSuggestions(aMovieNumber, aPartnerId, workOnlyWithStandardProfile, workOnlyWithInstantProductBundles);
            }
        }.executeAndReturn();
    }

    @Override
    public hu.sydator.commons.threading.Cancellable purchase(@NonNull final VodasOffer vodasOffer, @NonNull final String webCompletionUrl, Callback<VodasPurchaseTransaction> callback, Callback<ServiceException> errorCallback) {
        return new hu.sydator.commons.threading.CallbackTask<VodasPurchaseTransaction, ServiceException>(callback, errorCallback) {
            @Override
            public VodasPurchaseTransaction call(Void... voids) throws ServiceException {
                return purchase(vodasOffer, webCompletionUrl);
            }
        }.executeAndReturn();
    }

    private String getPageredirectUrl(String pageUrl) {
        // Turns taggedOnly=true into taggedOnly=false, then adds the endpoint parameters. A
        // DocumentGroupRedirect URL keeps its parameters and is then resolved through
        // Utils.getRedirectedUrl, and the resolved URL is what gets requested. For example,
        // ".../DocumentGroupRedirect/x?taggedOnly=true" gets taggedOnly=false plus $partnerMap,
        // $theme, $deviceModel and $subscriberType before being resolved.
        String url = getPagePathUrl(pageUrl.replace("taggedOnly=true", "taggedOnly=false")).toString();
        return url.contains("DocumentGroupRedirect") ? Utils.getRedirectedUrl(url, null).getUrl() : url;
    }
}
