/*
 * Turns a navigation label into a screen change. createFragment resolves the label to a
 * NavigationAction, a URL or a module-provided fragment, and navigate pushes the result onto the
 * host's NavigationManager with a slide transition. Some actions act directly instead of returning
 * a fragment: they open detail or web pages, select a tab, or show a PIN or package overlay. When
 * AppUtils reports the settings host enabled, settings actions build a SettingsHostFragment that
 * carries an integer code; otherwise they build a standalone settings fragment. A passed PIN check
 * re-enters navigate with passed set, so the parental case then builds its fragment instead of the
 * overlay.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.core.ServiceLocator;
import app.details.ChannelManagementFragment;
import app.details.DownloadsListFragment;
import app.details.LandingFragment;
import app.details.MoreMenuFragment;
import app.details.MyContentFragment;
import app.details.MyVideosFragment;
import app.details.RecordingsListFragment;
import app.details.SearchFragment;
import app.details.PlaceholderFragment;
import app.player.PinOverlay;
import app.resources.StringResources;
import app.settings.ClearBookmarksFragment;
import app.settings.DataPrivacyFragment;
import app.settings.DownloadSettingsScreen;
import app.settings.MyAccountFragment;
import app.settings.ParentalControlFragment;
import app.settings.SettingsHostFragment;
import app.settings.StreamingQualitySettingsFragment;
import app.settings.ThemeChannelsFragment;

import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.activities.SimplePageActivity;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;

import epg.EpgFragment;

/**
 * Helps one navigate from one fragment to another
 */
public class NavigationHelper {

    /**
     * Returns null when the action is handled without a push: TV detail, URL labels, the package
     * or parental PIN overlay, REMOTE_CONTROL inside MainActivity, or when the same screen is already on top.
     * Otherwise the result is never null because of the placeholder fallback.
     */
    public static Fragment createFragment(Context context, String label, String title, boolean passed) {
        // Any path that leaves this null falls to the placeholder below.
        Fragment fragment = null;

        // If the navigation should trigger a well known action internally we use this
        NavigationAction action = NavigationAction.fromName(label);

        // Labels that are not a known action are handled below as URLs or module fragments.
        if (action != null) {
            // Actions without a case here leave fragment null.
            switch (action) {
                case TV_DETAIL:
                    // The title argument, which navigate fills with its param, goes to Navigator;
                    // no fragment is pushed.
                    Navigator.openVodasContent(context, title);
                    return null;
                case EPG:
                    ServiceLocator.analyticsService.trackEvent(EventHit.TAB_EPG);
                    fragment = EpgFragment.newInstance();
                    break;

                case WATCHLIST:
                // Both labels open the same screen and record the same analytics event.
                case SETTINGS_CONTINUE_WATCHING:
                    ServiceLocator.analyticsService.trackEvent(EventHit.MY_WATCHLIST);
                    fragment = new MyContentFragment();
                    break;

                case MY_VIDEOS:
                    ServiceLocator.analyticsService.trackEvent(EventHit.MY_VIDEOS);
                    fragment = new MyVideosFragment();
                    break;

                case SETTINGS_MY_ACCOUNT:
                    fragment = new MyAccountFragment();
                    break;

                case MY_RECORDINGS:
                case MOBILE_RECORDINGS:
                case STB_RECORDINGS:
                    ServiceLocator.analyticsService.trackEvent(EventHit.OPEN_MY_RECORDINGS);
                    fragment = new RecordingsListFragment();
                    Bundle bundle = new Bundle();
                    // Only STB_RECORDINGS sets EXTRA_IS_MOBILE to false; MY_RECORDINGS and
                    // MOBILE_RECORDINGS set true.
                    bundle.putBoolean("EXTRA_IS_MOBILE", action != NavigationAction.STB_RECORDINGS);
                    fragment.setArguments(bundle);
                    break;

                case SEARCH:
                    ServiceLocator.analyticsService.trackEvent(EventHit.TAB_SEARCH);
                    fragment = new SearchFragment();
                    break;

                case MORE:
                    fragment = new MoreMenuFragment();
                    break;

                case SETTINGS_PARENTAL_CONTROL_AGE_LOCK:
                case SETTINGS_PARENTAL_CONTROL_PURCHASE_LOCK:
                case SETTINGS_PARENTAL_CONTROL_COMFORT_FEATURE:
                    // passed is false when called from open and true when called from the PIN
                    // overlay's pass callback.
                    if (passed) {
                        if (AppUtils.isSettingsHostEnabled()) {
                            // createSettingsFragment stores the integer under
                            // EXTRA_SETTING_TO_PUSH; each settings case passes its own code.
                            fragment = createSettingsFragment(10);
                        } else {
                            fragment = new ParentalControlFragment();
                        }

                    } else {
                        // A context that is not an Activity cannot host the overlay, so fragment
                        // stays null and the placeholder is returned.
                        if (context instanceof Activity) {
                            showParentalControlOverlay((Activity) context, label, title);
                            return null;
                        }
                    }
                    break;

                case SETTINGS_USAGE_DATA:
                    if (AppUtils.isSettingsHostEnabled()) {
                        fragment = createSettingsFragment(4);
                    } else {
                        fragment = new DataPrivacyFragment();
                    }
                    break;

                case CUSTOM_DATA_PRIVACY_OPT_IN:
                    if (AppUtils.isSettingsHostEnabled()) {
                        fragment = createSettingsFragment(41);
                    } else {
                        // Unlike SETTINGS_USAGE_DATA, this path uses the factory method rather
                        // than the constructor.
                        fragment = DataPrivacyFragment.newInstance();
                    }
                    break;

                case SETTINGS_PACKAGE_MANAGEMENT:
                    if (ServiceLocator.sessionManager.canPurchaseVod()) {
                        // The landing page opens the booking info URL from the VOD bootstrap data.
                        fragment = LandingFragment.newInstanceForHref(ServiceLocator.vodasService.getBootstrap().getBookingInfoArticleUrl());
                    } else {
                        // If the context is not alive, nothing is shown and the placeholder
                        // follows.
                        if (AppUtils.isContextAlive(context)) {
                            showPackageManagementOverlay((Activity) context);
                            return null;
                        }
                    }
                    break;

                case SETTINGS_CACHE_CLEARING:
                    if (AppUtils.isSettingsHostEnabled()) {
                        fragment = createSettingsFragment(5);
                    } else {
                        fragment = new ClearBookmarksFragment();
                    }
                    break;

                case DOWNLOADS:
                    fragment = new DownloadsListFragment();
                    break;

                case SETTINGS_HUB:
                    // Opens the settings hub without any EXTRA_SETTING_TO_PUSH argument, unlike
                    // the individual settings cases.
                    ServiceLocator.analyticsService.trackEvent(EventHit.SETTINGS);
                    fragment = new SettingsHostFragment();
                    break;

                case SETTINGS_DOWNLOAD_QUALITY:
                    if (AppUtils.isSettingsHostEnabled()) {
                        fragment = createSettingsFragment(6);
                    } else {
                        fragment = new DownloadSettingsScreen();
                    }
                    break;

                case SETTINGS_STREAMING:
                    if (AppUtils.isSettingsHostEnabled()) {
                        fragment = createSettingsFragment(7);
                    } else {
                        fragment = new StreamingQualitySettingsFragment();
                    }
                    break;

                case SETTINGS_CHANNEL_MANAGEMENT:
                    if (AppUtils.isSettingsHostEnabled()) {
                        fragment = createSettingsFragment(2);
                    } else {
                        fragment = new ChannelManagementFragment();
                    }
                    break;

                case SETTINGS_THEME_CHANNELS:
                    if (AppUtils.isSettingsHostEnabled()) {
                        fragment = createSettingsFragment(11);
                    } else {
                        fragment = new ThemeChannelsFragment();
                    }
                    break;

                case REMOTE_CONTROL:
                    // Outside MainActivity this case falls through to the placeholder.
                    if (context instanceof MainActivity) {
                        ((MainActivity)context).selectPreviousTab();
                        // In this step we just propagate the right action, we do not navigate anywhere
                        return null;
                    }
                    break;
            }
        } else {
            // A null label skips both branches and ends in the placeholder, whose text then ends
            // in "null".
            if (label != null) {
                // A URL opens a page with the label as its address. Any other label goes to the
                // module loader, and a null from it falls to the placeholder.
                if (ServiceTools.isUrl(label)) {
                    Navigator.openVodasPage(context, label, title);
                    return null;
                }
                fragment = ServiceLocator.moduleLoader.createFragment(label);
            }
        }

        if (null == fragment) {
            // Example: an unknown label "x" with no module fragment yields a placeholder showing
            // the fixed text followed by x.
            fragment = PlaceholderFragment.newInstance("Not implemented yet. It will open\n\n" + label);
        }

        // Without a host or a manager, the duplicate check is skipped and the fragment is
        // returned.
        NavigationHost navigationHost = AppUtils.getProgressContext(context);
        if (navigationHost != null) {
            final NavigationManager navigationManager = navigationHost.getNavigationManager();
            if (navigationManager != null) {
                Fragment current = navigationManager.getCurrentFragment();
                // Only the class is compared, so two EpgFragment pushes in a row return null the
                // second time and nothing is pushed twice.
                if (current != null && fragment.getClass().equals(current.getClass())) {
                    // Check landing pages:
                    //   fragment: LandingFragment (the one being opened), current: LandingFragment (the one currently opened)
                    // Two landing pages only count as the same if their targets match.
                    if (fragment instanceof LandingFragment && !isSameTarget(fragment, current)) {
                        // This is the case when:
                        // We are opening a new landing page and we are already on a landing page
                        // But the targets are not the same
                    } else {
                        // The current fragment is already of the same class, probably the same navigation called twice
                        // so nothing is pushed
                        return null;
                    }
                }
            }
        }

        return fragment;
    }

    /**
     * Open a Fragment from a navigation push
     *
     * @param context The context to navigate from
     * @param action  The action to tie to the navigation item
     * @param param   The parameter of the navigation item (if any)
     */
    public static void open(Context context, String action, String param) {
        // Always sends passed as false, so with an Activity context parental settings first go
        // through the PIN overlay.
        navigate(context, action, param, false);
    }

    public static void navigate(Context context, String action, String param, boolean passed) {
        // The host is looked up first; if none exists, the fragment path is never taken.
        NavigationHost navigationHost = AppUtils.getProgressContext(context);

        // Without a navigation host, fall back to a standalone page for known actions
        if (null == navigationHost) {
            NavigationAction navigationAction = NavigationAction.fromName(action);
            if (navigationAction != null) {
                // Unknown actions are dropped silently in this case, and param and passed are not
                // used.
                SimplePageActivity.start(context, navigationAction);
            }
            return;
        }

        // createFragment may already have navigated, shown an overlay or changed tab, in which
        // case it returns null.
        Fragment fragment = createFragment(context, action, param, passed);

        // The options event is tracked from param whether or not anything is pushed.
        if ("optionen".equalsIgnoreCase(param)) {
            ServiceLocator.analyticsService.trackEvent(EventHit.OPTIONS);
        }

        // Decorate with fragment if possible
        if (null != fragment) {
            // SLIDE_AUTO is the only transition this helper uses.
            navigationHost.getNavigationManager().pushFragment(fragment, NavigationManager.TransitionType.SLIDE_AUTO);
        }
    }

    private static boolean isSameTarget(Fragment fragment, Fragment current) {
        // Returns true only for two LandingFragments with equal hrefs, where the opening one's
        // href is non-empty; an empty or null href on the opening page gives false.
        if (fragment instanceof LandingFragment) {
            // The opening is a landing page
            if (!TextUtils.isEmpty(((LandingFragment) fragment).getHref()) && current instanceof LandingFragment) {
                // The currently opened fragment is also a landing page
                // Check the hrefs
                return ((LandingFragment) fragment).getHref().equals(((LandingFragment) current).getHref());
            }
        }

        return false;
    }

    private static void dismissOverlay(FullScreenOverlay overlay, boolean actionButtonClicked) {
        // Hides the overlay whichever button was clicked.
        overlay.hide();
    }

    private static Fragment createSettingsFragment(int settingToPush) {
        // Each call makes a new host fragment with a Bundle holding just this code.
        Fragment fragment = new SettingsHostFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_SETTING_TO_PUSH", settingToPush);
        fragment.setArguments(bundle);
        return fragment;
    }

    private static void showParentalControlOverlay(Activity activity, String label, String title) {
        // The overlay checks the PIN. On pass it re-enters navigate with the same label and title
        // and passed true, which then builds the parental fragment.
        new PinOverlay(activity)
                .setMessage(LocalizedText.getResourceText(StringResources.parental_control_overlay_menu_blocked))
                .checkPin(activity, new NoOpCallback() {
                    @Override
                    public void pass() {
                        navigate(activity, label, title, true);
                    }
                });
    }

    public static void showPackageManagementOverlay(Activity activity) {
        // Any click reported to the listener hides the overlay through dismissOverlay. The close
        // icon is shown and the status bar stays visible.
        new FullScreenOverlay.Builder(activity)
                .title(LocalizedText.getResourceText(StringResources.settings_package_management_title))
                .content(LocalizedText.getSubscriberFormattedResource(StringResources.settings_package_management_message))
                .buttonCancelText(LocalizedText.getResourceText(StringResources.settings_package_management_button_text))
                .clickListener((overlay, actionButtonClicked) -> dismissOverlay(overlay, actionButtonClicked))
                .statusBarHiddenOnOpen(false)
                .showClose(true)
                .show();
    }

}
