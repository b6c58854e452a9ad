/*
 * Turns a video-on-demand asset into a player launch. start() loads the details page, returns OK
 * for a downloaded asset, plays My Movies titles directly, and otherwise fetches product
 * suggestions. checkProductSuggestions then plays on existing usage rights, silently buys a free
 * offer and reloads the details, or finishes with a Reason saying why playback is impossible.
 * playFromPartner picks the first feature with a player href, and loadPlayerPage fetches that page
 * and hands it to PlayerLauncher. The content field is replaced on every details reload, and task
 * holds the most recently started asynchronous step, so cancel() stops whichever is pending.
 */
package de.meldalio.entertaintv.smartphone.utils.player;

import android.app.Activity;
import android.text.TextUtils;

import de.meldalio.entertaintv.services.definition.AuthSession;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasFeature;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasOffer;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasRepresentation;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayer;
import app.core.ServiceLocator;
import de.meldalio.entertaintv.smartphone.utils.AppPreferences;
import de.meldalio.entertaintv.smartphone.utils.DeepLinkParser;
import de.meldalio.entertaintv.smartphone.utils.DeviceProfile;
import de.meldalio.entertaintv.smartphone.utils.PurchaseHelper;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.Tools;
import de.meldalio.entertaintv.smartphone.utils.download.DownloadChecker;

import logging.Logger;

import i.a.a.f.b;
import i.a.a.g.c;

import java.lang.ref.WeakReference;
import java.util.List;

public class VodPlaybackInitiator implements b {

    private static final String TAG = VodPlaybackInitiator.class.getSimpleName();

    public enum Reason {
        OK,
        UNKNOWN,
        NOT_PURCHASED,
        DRM_GEO_BLOCKED,
        FOR_DOWNLOAD
    }

    /**
     * Either passed in or derived from content in start(); each reload of details after a purchase
     * derives the href from content again.
     */
    private String detailsHref;
    private VodasAssetDetailsContent content;
    private c<Reason> callback;
    private c<PlayerStream> playerCallback;
    private WeakReference<Activity> activityRef;
    private b task;
    /**
     * Set only by markForDownload; it makes playFromPartner finish with FOR_DOWNLOAD instead of
     * loading the player page.
     */
    private boolean forDownload;

    /**
     * With this constructor the details href is derived from the content's information when
     * start() runs.
     */
    public VodPlaybackInitiator(Activity activity, VodasAssetDetailsContent content, c<Reason> callback) {
        this.activityRef = new WeakReference<>(activity);
        this.content = content;
        this.callback = callback;
    }

    /**
     * With this constructor content stays null until the details page has loaded, so getContent()
     * returns null before then.
     */
    public VodPlaybackInitiator(Activity activity, String detailsHref, c<Reason> callback) {
        this.activityRef = new WeakReference<>(activity);
        this.detailsHref = detailsHref;
        this.callback = callback;
    }

    private void notifyOk() {
        if (callback != null) {
            callback.a(Reason.OK);
        }
    }

    /**
     * Every terminal outcome other than OK passes through here and is logged at error level,
     * including FOR_DOWNLOAD.
     */
    private void finish(Reason reason) {
        Logger.error(TAG, reason.name());
        if (callback != null) {
            callback.a(reason);
        }
    }

    private void failWithException(Exception e) {
        Logger.logException(TAG, e);
        finish(Reason.UNKNOWN);
    }

    private void failWithMessage(String msg) {
        Logger.error(TAG, msg);
        finish(Reason.UNKNOWN);
    }

    /**
     * If the page is not a player page, or the activity is gone, the callback receives OK and no
     * player is launched. The launcher then replaces task, so a later cancel() reaches the launch
     * step.
     */
    private void loadPlayerPage(String playerUrl, final PlayerStream.Type type, final VodasAssetDetailsContent content, final VodasPartnerInformation partnerInformation) {

        task = ServiceLocator.vodasService.async().getPage(playerUrl, page -> {
            if (page instanceof VodasPlayer && AppUtils.isActivityAlive(activityRef.get())) {

                // Low-end devices always get SD; others use the stored quality preference.
                String quality = DeviceProfile.isLowEnd() ? "SD" : AppPreferences.getQuality();

                VodasPlayer player = (VodasPlayer) page;
                PlayerRequestBuilder builder = new PlayerRequestBuilder(activityRef.get());
                builder.setPlayer(player);
                builder.setContent(content);
                builder.setQuality(quality);
                builder.setType(type);
                builder.setHref(playerUrl);
                builder.setInformation(partnerInformation);
                builder.setCallback(playerCallback);
                // Tells the builder whether anyone listens for the Reason, independently of
                // playerCallback.
                builder.setHasCallback(callback != null);
                task = new PlayerLauncher(builder).launch();
            } else {
                notifyOk();
            }
        }, error -> failWithException(error));
    }

    /**
     * Falls back to a deep-link href built from the content id when the details page href is
     * empty. content and its information must not be null.
     */
    public static String getDetailsHref(VodasAssetDetailsContent content) {
        String detailsHref = content.getContentInformation().getDetailPageHref();
        if (TextUtils.isEmpty(detailsHref)) {
            detailsHref = DeepLinkParser.buildHref(content.getContentInformation().getId());
        }

        return detailsHref;
    }

    private void playFromPartner() {

        // The download flag is checked before any partner lookup. The callback therefore learns
        // only that playback would have been allowed, and no player page is requested.
        if (forDownload) {
            finish(Reason.FOR_DOWNLOAD);
            return;
        }

        if (!AppUtils.isEmptyCollection(content.getPartnerInformation())) {
            // Partners and their features are scanned in order, and the first feature with a
            // non-empty player href wins. The type is EPISODE only for content type "episode" and
            // MOVIE for everything else.
            for (VodasPartnerInformation info : content.getPartnerInformation()) {

                if (!AppUtils.isEmptyCollection(info.getFeatures())) {
                    for (VodasFeature feature : info.getFeatures()) {
                        if (!TextUtils.isEmpty(feature.getPlayerHref())) {

                            PlayerStream.Type type = PlayerStream.Type.MOVIE;
                            if ("episode".equals(content.getType())) {
                                type = PlayerStream.Type.EPISODE;
                            }

                            // The resume href wins whenever it is not empty.
                            loadPlayerPage(TextUtils.isEmpty(feature.getPlayerResumeHref()) ? feature.getPlayerHref() : feature.getPlayerResumeHref(), type, content, info);
                            return;
                        }
                    }
                }
            }
        }

        // Reached when no partner has any feature with a player href, including when the partner
        // list is empty.
        failWithMessage("No Partner information or feature found!");
    }

    /**
     * Used after a silent purchase. On success the details page is fetched again and content is
     * replaced before playing, so playFromPartner sees the refreshed partner features. A failed
     * purchase ends as UNKNOWN.
     */
    private c<Boolean> purchaseCallback() {
        return success -> {
            if (success) {
                // Retrieve content again to refresh available actions etc.
                task = ServiceLocator.vodasService.async().getPage(getDetailsHref(content), page -> {
                    if (page instanceof VodasAssetDetails) {
                        VodasAssetDetails details = (VodasAssetDetails) page;

                        // Store content again
                        content = details.getContent();

                        // Play from partner
                        playFromPartner();
                    }
                }, ex->failWithException(ex));
            } else {
                failWithMessage("Silent purchase process failed");
            }
        };
    }

    /**
     * Representations are checked in order, and the first one with usage rights plays immediately.
     * A preferred one without offers fails at once, and one with a free offer starts a purchase. A
     * preferred one with only paid offers lets the loop continue, and a non-preferred one is only
     * scanned for a geo restriction.
     */
    private void checkProductSuggestions(List<VodasProductSuggestion> productSuggestions) {

        boolean geoBlocked = false;
        boolean productSuggestionsFound = false;
        boolean offerFound = false;

        for (VodasProductSuggestion productSuggestion : productSuggestions) {

            productSuggestionsFound = true;

            for (VodasRepresentation representation : productSuggestion.getRepresentations()) {

                // The flag is set per representation, not per offer. For example, one suggestion
                // with zero representations leaves offerFound false and ends as UNKNOWN, not
                // NOT_PURCHASED.
                offerFound = true;

                Logger.debug(TAG, "VodasRepresentation quality: " + representation.getQuality() + ", type: " + representation.getType());

                // Has UR
                if (representation.isUsageRightsAvailable()) {
                    playFromPartner();
                    return;
                }

                // Doesn't have UR, check the offers of the preferred representation
                if (representation.isPreferred()) {

                    if (AppUtils.isEmptyCollection(representation.getOffers())) {
                        failWithMessage("There is no available available offer");
                        return;
                    }

                    // We should try to purchase it
                    for (VodasOffer offer : representation.getOffers()) {

                        if (offer.isFree()) {

                            task = PurchaseHelper.purchase(offer, purchaseCallback());
                            return;
                        }
                    }
                } else {
                    // No purchase possible, let's check why
                    for (VodasOffer offer : representation.getUnavailableOffers()) {
                        // The unavailable offers of non-preferred representations are the only
                        // source of DRM_GEO_BLOCKED.
                        if (offer.getReason().equalsIgnoreCase("InvalidTrsRestriction")) {
                            geoBlocked = true;
                        }
                    }
                }
            }
        }

        // If we get this far, we can't do much
        Reason reason = Reason.UNKNOWN;

        // Geo-blocking outranks everything else. Otherwise NOT_PURCHASED needs at least one
        // representation to have been seen, and an empty suggestion list gives UNKNOWN.
        if (geoBlocked) {
            reason = Reason.DRM_GEO_BLOCKED;
        } else if (productSuggestionsFound && offerFound) {
            reason = Reason.NOT_PURCHASED;
        }

        // Lets finish
        finish(reason);
    }

    @Override
    public void cancel() {
        Tools.cancelIfNotNull(task);
    }

    public VodasAssetDetailsContent getContent() {
        return content;
    }

    /**
     * Returns this so the caller can keep the instance for cancel(). A logged-out user gets OK and
     * the splash deep-link handling, just as in the recording flow.
     */
    public VodPlaybackInitiator start() {

        if (activityRef.get() == null) {
            return this;
        }

        AuthSession authSession = ServiceLocator.huaweiService.auth();
        if (!authSession.isLoggedIn()) {
            notifyOk();
            if (AppUtils.isActivityAlive(activityRef.get())) {
                AppUtils.handleSplashDeepLink(activityRef.get());
            }
            return this;
        }

        if (TextUtils.isEmpty(detailsHref)) {
            detailsHref = getDetailsHref(content);
        }

        if (TextUtils.isEmpty(detailsHref)) {
            String msg = "Empty detailsPageHref !!! --------==========------------ !!!";
            failWithMessage(msg);
            return this;
        }

        Logger.debug(TAG, "detailsPageHref: " + detailsHref);

        task = ServiceLocator.vodasService.async().getPage(detailsHref, page -> {
            if (page instanceof VodasAssetDetails) {

                VodasAssetDetails details = (VodasAssetDetails) page;
                content = details.getContent();

                // The download check uses the id from the freshly loaded content, not from the
                // content passed to the constructor.
                boolean isDownloaded = DownloadChecker.isDownloaded(activityRef.get(), content.getContentInformation().getId());
                if (isDownloaded) {
                    notifyOk();
                    return;
                }

                // Content in My Movies is played directly
                if (ServiceLocator.vodasService.bookmark().isPartOfMyMoviesIds(content.getContentInformation().getId())) {
                    playFromPartner();

                } else {

                    task = ServiceLocator.vodasService.async().getAllProductSuggestions(content, productSuggestions -> {
                        checkProductSuggestions(productSuggestions);

                    }, ex -> failWithException(ex));
                }
            } else {
                failWithMessage("Details page is not an asset details page");
            }

        }, error -> failWithException(error));

        return this;
    }

    /**
     * Needs content from the constructor or an earlier load. It skips the login, details and
     * purchase checks and goes straight to the partner lookup.
     */
    public void checkDownloadedAndStart() {
        if (activityRef.get() == null) {
            return;
        }

        boolean isDownloaded = DownloadChecker.isDownloaded(activityRef.get(), content.getContentInformation().getId());
        if (isDownloaded) {
            notifyOk();
            return;
        }

        playFromPartner();
    }

    /**
     * Marks this VOD item as to-be downloaded
     *
     * @return this instance
     */
    public VodPlaybackInitiator markForDownload() {
        this.forDownload = true;
        return this;
    }

    /**
     * Setup the callback that will be used when preparing the playback object
     *
     * @param playerCallback the callback to be assigned
     * @return this instance
     */
    public VodPlaybackInitiator setPlayerCallback(c<PlayerStream> playerCallback) {
        this.playerCallback = playerCallback;
        return this;
    }
}
