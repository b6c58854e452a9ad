/*
 * Opens detail screens, usually after an asynchronous load: content details (playbills plus PVR
 * settings), cast filmographies, VODAS pages and VODAS content. A static pendingRequest together
 * with TimedFlag forms a gate: canLoadContent refuses new navigation while a request is stored or
 * the flag is active, which keeps rapid repeated taps from starting parallel loads. Each load
 * cancels any earlier request, activates the flag and stores the new Cancellable. Its callbacks
 * clear pendingRequest and either show a fragment (pushed through a NavigationHost or replaced
 * into the content frame) or a localized snackbar. Content details are loaded in two chained
 * steps: playbills first, then PVR subscriber settings, and a settings failure still shows the
 * playbills.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import logging.Logger;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.general.DtCastDetail;
import de.meldalio.entertaintv.services.model.huawei.general.DtCastImage;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrSettings;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.page.VodasArticlePage;
import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;
import de.meldalio.entertaintv.services.model.vodas.page.VodasStructuredGrid;
import de.meldalio.entertaintv.services.model.vodas.page.VodasUnstructuredGrid;
import de.meldalio.entertaintv.services.util.EpgCache;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.activities.ArticlePagesActivity;
import de.meldalio.entertaintv.smartphone.components.MainSidePanel;
import de.meldalio.entertaintv.smartphone.components.Snackbar;

import app.core.ServiceLocator;
import app.resources.AnimationIds;
import app.resources.ViewIds;

import app.details.AssetDetailsFragment;
import app.details.BaseModuleFragment;
import app.details.GridFragment;
import app.details.LandingFragment;
import app.details.LiveDetailFragment;
import app.details.FilmographyFragment;

import java.util.List;

public class Navigator {

    /**
     * The one request in flight, shared by every activity because it is static. While it is
     * non-null, canLoadContent returns false. The load methods set it; the result handlers and
     * cancelPendingRequest clear it.
     */
    private static hu.sydator.commons.threading.Cancellable pendingRequest;

    public static void openPlayBill(@NonNull Context context, @NonNull HuaweiPlayBill playBill) {
        // Shows the details in the main content area rather than the side panel.
        openPlayBillWithMode(context, playBill, false);
    }

    public static void openPlayBillWithMode(@NonNull Context context, @NonNull HuaweiPlayBill playBill, boolean inSidePanel) {
        if (canLoadContent(context) && playBill != null) {
            // Only the playbill's id is used; the full content detail is loaded again from the EPG
            // service.
            openContentDetail(context, playBill.getId(), inSidePanel);
        }
    }

    public static void openAssetDetails(@NonNull Context context, @NonNull VodasAssetDetails assetDetails) {
        openAssetContent(context, assetDetails.getContent());
    }

    /**
     * Makes no network request. The flag is activated around showFragment and a reset is scheduled
     * afterwards, so canLoadContent refuses further navigation until that reset takes effect.
     */
    public static void openAssetContent(@NonNull Context context, VodasAssetDetailsContent content) {
        if (canLoadContent(context) && content != null) {
            // canLoadContent has already confirmed that context is a FragmentActivity. The same
            // holds for the casts in the other open methods.
            FragmentActivity activity = (FragmentActivity) context;
            TimedFlag.getInstance().activate();
            showFragment(activity, AssetDetailsFragment.createForContent(content));
            TimedFlag.getInstance().scheduleReset();
        }
    }

    public static void openContentDetail(@NonNull Context context, @NonNull String contentDetailId, boolean inSidePanel) {
        if (canLoadContent(context) && !TextUtils.isEmpty(contentDetailId)) {
            loadContentDetail((FragmentActivity) context, contentDetailId, inSidePanel);
        }
    }

    public static void openCastDetail(@NonNull Context context, @NonNull String castDetailId) {
        if (canLoadContent(context) && !TextUtils.isEmpty(castDetailId)) {
            loadCastDetail((FragmentActivity) context, castDetailId);
        }
    }

    public static void openVodasContent(@NonNull Context context, @NonNull String contentId) {
        if (canLoadContent(context) && !TextUtils.isEmpty(contentId)) {
            loadVodasContent((FragmentActivity) context, contentId);
        }
    }

    public static void openVodasPage(@NonNull Context context, @NonNull String pageUrl, String canonicalUrl) {
        if (canLoadContent(context) && !TextUtils.isEmpty(pageUrl)) {
            loadPage((FragmentActivity) context, pageUrl, canonicalUrl);
        }
    }

    /**
     * Does nothing for an activity that is no longer alive. A NavigationHost hides its progress
     * indicator and pushes the fragment with a slide transition. Any other FragmentActivity
     * replaces the content frame with a fade.
     */
    public static void showFragment(@NonNull FragmentActivity activity, @NonNull Fragment fragment) {
        if (AppUtils.isActivityAlive(activity)) {
            if (activity instanceof NavigationHost) {
                NavigationHost navigationHost = (NavigationHost) activity;
                navigationHost.onHideProgress();
                navigationHost.getNavigationManager().pushFragment(fragment, NavigationManager.TransitionType.SLIDE_AUTO);
            } else {
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(AnimationIds.fade_in, AnimationIds.fade_out)
                        .replace(ViewIds.frameLayoutContent, fragment)
                        .commit();
            }
        }
    }

    /*
     * loading pptions
     */

    private static boolean canLoadContent(Context context) {
        // All four must hold: a FragmentActivity, still alive, no active TimedFlag, and no stored
        // request.
        return context instanceof FragmentActivity
               && AppUtils.isActivityAlive((Activity) context)
               && !TimedFlag.getInstance().isActive()
               && pendingRequest == null;
    }

    /**
     * Always schedules a TimedFlag reset, even when nothing is pending. Returns true only when a
     * stored request was actually cancelled and cleared.
     */
    public static boolean cancelPendingRequest() {
        TimedFlag.getInstance().scheduleReset();
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
            return true;
        }
        return false;
    }

    private static void loadPage(@NonNull final FragmentActivity activity, @NonNull final String pageUrl, String canonicalUrl) {
        // Any leftover request is dropped first. The flag is then activated, so open calls are
        // refused while this load runs.
        cancelPendingRequest();
        TimedFlag.getInstance().activate();

        if (activity instanceof NavigationHost) {
            ((NavigationHost) activity).onShowProgress();
        }

        // The Cancellable is kept so that cancelPendingRequest can abort the load. The callbacks
        // capture the activity and both URLs.
        pendingRequest = ServiceLocator.vodasService.async().getPage(
                pageUrl,
                page -> onPageLoaded(activity, pageUrl, canonicalUrl, page),
                exception -> onPageFailed(activity, exception)
        );
    }

    private static void loadCastDetail(@NonNull final FragmentActivity activity, @NonNull final String castDetailId) {
        cancelPendingRequest();
        TimedFlag.getInstance().activate();

        pendingRequest = ServiceLocator.huaweiService.general().async().getDtCastDetail(
                castDetailId,
                castDetail -> showCastDetail(activity, castDetail),
                exception -> onCastDetailFailed(activity, exception)
        );
    }

    private static void loadContentDetail(@NonNull final FragmentActivity activity, @NonNull final String contentDetailId, boolean inSidePanel) {
        cancelPendingRequest();
        TimedFlag.getInstance().activate();

        // Unlike the page and VODAS loads, this shows progress through AppUtils for any activity,
        // not only for a NavigationHost.
        AppUtils.showProgress(activity);

        // First of two steps. The playbills are passed to loadPvrSettingsWithMode, which keeps the
        // side-panel choice for the final display.
        pendingRequest = ServiceLocator.huaweiService.epg().async().getContentDetailWithPlayBill(
                contentDetailId,
                playBill -> loadPvrSettingsWithMode(activity, inSidePanel, playBill),
                exception -> onPlayBillLoadFailed(activity, exception)
        );
    }

    private static void loadVodasContent(@NonNull final FragmentActivity activity, @NonNull final String contentId) {
        cancelPendingRequest();
        TimedFlag.getInstance().activate();

        if (activity instanceof NavigationHost) {
            ((NavigationHost) activity).onShowProgress();
        }

        // The resulting playbills go to loadPvrSettings, which always displays in the main area,
        // never in the side panel.
        pendingRequest = ServiceLocator.huaweiService.epg().async().getContentDetailWithVodas(
                contentId,
                playBill -> loadPvrSettings(activity, playBill),
                exception -> onPlayBillsFailed(activity, exception)
        );
    }

    /*
     * callbacks
     */

    private static void onPageLoaded(@NonNull final FragmentActivity activity, @NonNull String url, String alternateUrl, VodasPage page) {
        showVodasPage(page, activity, url, alternateUrl);
    }

    private static void onPageFailed(@NonNull final FragmentActivity activity, ServiceException exception) {
        // NOT_FOUND maps to message code "1002003"; every other status maps to "1002002".
        String msgCode = ServiceException.StatusCode.NOT_FOUND == exception.statusCode ? "1002003" : "1002002";
        showErrorAndExit(activity, exception, msgCode);
    }

    private static void onCastDetailFailed(@NonNull final FragmentActivity activity, ServiceException exception) {
        showErrorAndExit(activity, exception, "1000000");
    }

    private static void onPlayBillsFailed(@NonNull final FragmentActivity activity, ServiceException exception) {
        showErrorAndExit(activity, exception, "1000000");
    }

    private static void onPlayBillLoadFailed(@NonNull final FragmentActivity activity, ServiceException exception) {
        showErrorAndExit(activity, exception, "1000000");
    }

    private static void onPvrSettingsLoaded(@NonNull final FragmentActivity activity, List<HuaweiPlayBill> playBills, HuaweiPvrSettings settings) {
        showPlayBills(activity, playBills, settings, false);
    }

    /**
     * A settings failure is neither logged nor shown. The playbills are displayed with null
     * settings.
     */
    private static void onPvrSettingsFailed(@NonNull final FragmentActivity activity, List<HuaweiPlayBill> playBills, ServiceException exception) {
        showPlayBills(activity, playBills, null, false);
    }

    private static void loadPvrSettings(@NonNull final FragmentActivity activity, List<HuaweiPlayBill> playBills) {
        // Replaces pendingRequest with the second request, so navigation stays blocked until the
        // PVR step reports back.
        pendingRequest = ServiceLocator.huaweiService.pvr().async().querySubscriberEx(
                settings -> onPvrSettingsLoaded(activity, playBills, settings),
                exception -> onPvrSettingsFailed(activity, playBills, exception)
        );
    }

    private static void onPvrSettingsWithModeLoaded(@NonNull final FragmentActivity activity, List<HuaweiPlayBill> playBills, boolean inSidePanel, HuaweiPvrSettings settings) {
        showPlayBills(activity, playBills, settings, inSidePanel);
    }

    private static void onPvrSettingsWithModeFailed(@NonNull final FragmentActivity activity, List<HuaweiPlayBill> playBills, boolean inSidePanel, ServiceException exception) {
        showPlayBills(activity, playBills, null, inSidePanel);
    }

    private static void loadPvrSettingsWithMode(@NonNull final FragmentActivity activity, boolean inSidePanel, List<HuaweiPlayBill> playBills) {
        pendingRequest = ServiceLocator.huaweiService.pvr().async().querySubscriberEx(
                settings -> onPvrSettingsWithModeLoaded(activity, playBills, inSidePanel, settings),
                exception -> onPvrSettingsWithModeFailed(activity, playBills, inSidePanel, exception)
        );
    }

    /**
     * Shared failure path: clears the stored request, logs the exception, schedules the flag
     * reset, shows the localized message and hides progress.
     */
    private static void showErrorAndExit(Activity activity, Exception ex, String errorCode) {
        pendingRequest = null;
        Logger.logException(ex);

        TimedFlag.getInstance().scheduleReset();
        String userMsg = LocalizedText.getUserText(errorCode);
        Snackbar.message(activity, userMsg);

        AppUtils.hideProgress(activity);
    }

    /**
     * Picks the screen from the page's runtime type, in this order: unstructured grid, structured
     * grid, asset details, then article page only when Settings.articlePagePoc is set. Grid and
     * landing fragments receive the URLs rather than the loaded page. Any other type produces the
     * "1002002" snackbar.
     */
    private static void showVodasPage(@NonNull VodasPage page, @NonNull final FragmentActivity activity, @NonNull String url, String alternateUrl) {
        pendingRequest = null;

        // If the activity died while loading, the result is dropped and only the flag reset is
        // scheduled.
        if (!AppUtils.isActivityAlive(activity)) {
            TimedFlag.getInstance().scheduleReset();
            return;
        }

        if (activity instanceof NavigationHost) {
            ((NavigationHost) activity).onHideProgress();
        }

        BaseModuleFragment moduleFragment = null;
        if (page instanceof VodasUnstructuredGrid) {
            moduleFragment = GridFragment.newInstance(url, alternateUrl);
        } else if (page instanceof VodasStructuredGrid) {
            moduleFragment = LandingFragment.newInstanceWithTitle(url, alternateUrl);
        } else if (page instanceof VodasAssetDetails) {
            moduleFragment = AssetDetailsFragment.create((VodasAssetDetails) page);
        } else if (Settings.articlePagePoc && page instanceof VodasArticlePage) {
            TimedFlag.getInstance().scheduleReset();
            // Article pages open in their own activity. The flag reset is scheduled before
            // returning, because this path skips the common reset at the end.
            ArticlePagesActivity.start(activity, (VodasArticlePage) page);
            return;
        }

        if (moduleFragment != null) {
            Navigator.showFragment(activity, moduleFragment);
        } else {
            String msg = LocalizedText.getUserText("1002002");
            Snackbar.message(activity, msg);
        }

        // Reached for both the fragment outcome and the snackbar outcome.
        TimedFlag.getInstance().scheduleReset();
    }

    private static void showCastDetail(@NonNull final FragmentActivity activity, DtCastDetail dtCastDetail) {
        pendingRequest = null;
        if (dtCastDetail == null) {
            // A null detail is turned into an INVALID_RESPONSE failure, so it takes the same error
            // path as a network failure.
            ServiceException ex = new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE, "CastDetail can not be parsed.");
            onCastDetailFailed(activity, ex);
            return;
        }

        String backgroundUrl = null;
        // Role values are translated through the control metadata before being shown.
        String roles = ServiceLocator.serviceRegistry.getControlMetadata().getVodasCastRoles(dtCastDetail.getRoles());
        String name = dtCastDetail.getFullName();
        if (!ServiceTools.isEmpty(dtCastDetail.getImages())) {
            // Only the first image is used. Its href becomes the background, and a non-empty
            // description replaces the full name as the displayed name.
            DtCastImage image = dtCastDetail.getImages().get(0);
            backgroundUrl = image.getHref();
            if (!TextUtils.isEmpty(image.getDescription())) {
                name = image.getDescription();
            }
        }

        FilmographyFragment searchResultsFragment = FilmographyFragment.newInstance(dtCastDetail.getId(), name, roles, backgroundUrl);

        Navigator.showFragment(activity, searchResultsFragment);
        TimedFlag.getInstance().scheduleReset();
    }

    /**
     * Shows only the first playbill; an empty list shows nothing. The side panel is used only when
     * requested and when the activity is a NavigationHost with a non-null side panel. Unlike the
     * other handlers, the alive path here does not schedule a flag reset.
     */
    private static void showPlayBills(@NonNull final FragmentActivity activity, List<HuaweiPlayBill> playBills, HuaweiPvrSettings settings,
                                      boolean useSidePanelIfPossible) {
        pendingRequest = null;
        if (!AppUtils.isActivityAlive(activity)) {
            TimedFlag.getInstance().scheduleReset();
            return;
        }

        MainSidePanel sidePanel = null;
        if (activity instanceof NavigationHost) {
            // Progress is hidden here only for a NavigationHost, even though loadContentDetail
            // shows it for any activity.
            AppUtils.hideProgress(activity);
            sidePanel = ((NavigationHost) activity).getSidePanel();
        }

        if (!AppUtils.isEmptyCollection(playBills)) {
            HuaweiPlayBill entry = playBills.get(0);
            // The EPG cache entry's picture is updated from this playbill before the detail screen
            // is built.
            EpgCache.getInstance().updatePicture(entry);

            if (useSidePanelIfPossible && sidePanel != null) {
                sidePanel.show(LiveDetailFragment.newInstance(entry, settings, true));
            } else {
                Navigator.showFragment(activity, LiveDetailFragment.newInstance(entry, settings, false));
            }
        }
    }
}
