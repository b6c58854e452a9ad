/*
 * Static helpers for a TV and video app, covering icons, dates, text, views, storage, launcher
 * shortcuts and session teardown. Icon lookup runs in two stages: iconNameMap, then
 * iconResourceMap, joined by getIconDrawables through getDrawableByName. Each date helper builds
 * its own SimpleDateFormat or Calendar, so no formatter is shared between threads. The ISO parser
 * parseIsoDate feeds getYear, formatAvailability and formatDayTime. logoutUser tears down auth,
 * caches and downloads, sends broadcasts, then calls updateShortcutsAsync to rebuild launcher
 * shortcuts off the calling thread. Shared mutable state is only the public pendingValue and the
 * private userAgentCache; many helpers read the application context from SessionApplication.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.FontRes;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import module.adapter.ModuleAdapter;

import cast.CastPlaybackTracker;
import cast.PlaybackType;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.core3.Callback;
import app.core3.SessionApplication;

import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasContentInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasMultiAssetInformation;
import de.meldalio.entertaintv.services.util.EpgCache;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.services.utils.BaseSettings;
import de.meldalio.entertaintv.smartphone.VikiApplication;
import de.meldalio.entertaintv.smartphone.activities.BaseActivity;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.activities.SplashActivity;
import de.meldalio.entertaintv.smartphone.components.FlexibleGridModuleLayout;
import de.meldalio.entertaintv.smartphone.components.Snackbar;

import app.downloads.BookmarkManager;
import app.downloads.DownloadNotifications;

import hu.sydator.commons.threading.CallbackTask;
import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.CancellableAsyncTask;
import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import app.modules.BaseListItem;

import app.lanes.HeroPagerModule;

import de.meldalio.entertaintv.smartphone.modules.modules.loaders.ModuleLoader;

import app.core.ServiceLocator;

import logging.Logger;

import app.resources.AnimationIds;
import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.StringResources;

import app.storage.ObjectFileStore;

import time.Clock;

import app.di.ClimigTokenStore;

import app.model.ErrorInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AppUtils {
    /**
     * Tag passed to Logger by the storage, file-deletion and icon-span helpers of this class.
     */
    private static final String logTag = "P2";

    private static final List<String> qualityLevels = Arrays.asList(
            "UHD",
            "HD",
            "SD",
            "settings_video_quality_low"
    );

    /**
     * mapping used for drawable resource ids (iconName <=> iconResourceName).
     * added by: iconResourceName, iconResourceName_selected
     */
    public static final HashMap<String, String> iconNameMap;
    /**
     * Second stage of icon lookup: icon name, optionally with a "_selected" suffix, to drawable
     * resource id. getDrawableByName reads only this map, so any name reaching it without an entry
     * here resolves to null.
     */
    private static final HashMap<String, Integer> iconResourceMap;

    static {
        // Keys are "icon_" followed by the name callers pass to getIconDrawables. Values are
        // looked up in iconResourceMap, and a value with no entry there makes getIconDrawables
        // return null for that key.
        iconNameMap = new HashMap<>();

        // navigations icon ids from contentModel (navigate, ftu,...)
        iconNameMap.put("icon_ftu.more.downloads", "iconFtuMoreItem1");
        iconNameMap.put("icon_ftu.more.recordings", "iconFtuMoreItem2");
        iconNameMap.put("icon_ftu.more.settings", "iconFtuMoreItem3");
        iconNameMap.put("icon_ftu.more.videos", "iconFtuMoreItem4");
        iconNameMap.put("icon_navigate.epg", "iconMenuTvGuideMobile");
        iconNameMap.put("icon_navigate.mycontent.downloads", "iconMoreMenuDownloads");
        iconNameMap.put("icon_navigate.mycontent.recording.mobile", "iconMoreMenuRecordingsCloud");
        iconNameMap.put("icon_navigate.mycontent.recording.stb", "iconMoreMenuRecordingsStb");
        iconNameMap.put("icon_navigate.mycontent.videos", "iconMoreMenuVideos");
        iconNameMap.put("icon_navigate.mycontent.watchlist", "iconMoreMenuWatchlist");
        iconNameMap.put("icon_navigate.remote", "iconMenuRemoteMobile");
        iconNameMap.put("icon_navigate.search", "iconMenuSearchMobile");
        iconNameMap.put("icon_navigate.settingHub", "iconMoreMenuSettings");
        iconNameMap.put("icon_navigate.settings.myaccount", "iconMoreMenuMyAccount");
        iconNameMap.put("icon_navigate.settings.packageManagement", "iconMoreMenuOptions");
        iconNameMap.put("icon_navigate.start", "iconMenuIconHome");

        // Positional keys; several indices may share one icon name, e.g. iconIndex4 and iconIndex6
        // both give the film icon.
        iconNameMap.put("iconIndex1", "iconMenuStartMobile");
        iconNameMap.put("iconIndex2", "iconMenuSearchMobile");
        iconNameMap.put("iconIndex3", "iconMenuTvGuideMobile");
        iconNameMap.put("iconIndex4", "iconMenuFilmMobile");
        iconNameMap.put("iconIndex5", "iconMenuSeriesMobile");
        iconNameMap.put("iconIndex6", "iconMenuFilmMobile");
        iconNameMap.put("iconIndex7", "iconMenuKidsMobile");
        iconNameMap.put("iconIndex8", "iconMenuSportMobile");
        iconNameMap.put("iconIndex9", "iconMenuMusicMobile");
    }

    static {
        // Keys ending in "_selected" are the highlighted variants. getIconDrawables builds that
        // key by appending the suffix to the plain name and reuses the plain drawable when no such
        // key exists.
        iconResourceMap = new HashMap<>();

        iconResourceMap.put("iconMoreMenuMyAccount", DrawableIds.ic_account);
        iconResourceMap.put("iconMoreMenuDownloads", DrawableIds.ic_download);
        iconResourceMap.put("iconMoreMenuWatchlist", DrawableIds.ic_pin_inactive);
        iconResourceMap.put("iconMenuTvGuideMobile", DrawableIds.ic_menu_epg_grey);
        iconResourceMap.put("iconMenuTvGuideMobile_selected", DrawableIds.ic_menu_epg_white);
        iconResourceMap.put("iconMoreMenuRecordingsCloud", DrawableIds.ic_cloud_rec_white);
        iconResourceMap.put("iconMoreMenuVideos", DrawableIds.ic_film_series);
        iconResourceMap.put("iconMenuSearchMobile", DrawableIds.ic_search_menu_grey);
        iconResourceMap.put("iconMenuSearchMobile_selected", DrawableIds.ic_search_menu_white);

        iconResourceMap.put("iconFtuMoreItem1", DrawableIds.ic_cloud_rec_white);
        iconResourceMap.put("iconFtuMoreItem2", DrawableIds.ic_film_series);
        iconResourceMap.put("iconFtuMoreItem3", DrawableIds.ic_download);
        iconResourceMap.put("iconFtuMoreItem4", DrawableIds.ic_player_settings);

        iconResourceMap.put("iconMoreMenuRecordingsStb", DrawableIds.ic_stb_rec_white);

        iconResourceMap.put("iconMenuRemoteMobile", DrawableIds.ic_remote);
        iconResourceMap.put("iconMenuRemoteMobile_selected", DrawableIds.ic_remote_white);
        iconResourceMap.put("iconMoreMenuSettings", DrawableIds.ic_player_settings);

        iconResourceMap.put("iconMenuMoreMobile", DrawableIds.ic_menu_more);
        iconResourceMap.put("iconMenuMoreMobile_selected", DrawableIds.ic_menu_more_selected);
        iconResourceMap.put("iconMenuIconHome_selected", DrawableIds.ic_menu_home_selected);
        iconResourceMap.put("iconMenuIconHome", DrawableIds.ic_menu_home);
        iconResourceMap.put("iconDeviceRegistrationTrash", DrawableIds.ic_delete);
        iconResourceMap.put("iconMenuFilmMobile", DrawableIds.ic_film_tap_board);
        iconResourceMap.put("iconMenuSeriesMobile", DrawableIds.ic_film_series);
        iconResourceMap.put("iconMoreMenuOptions", DrawableIds.ic_cart);
    }

    public static String pendingValue = "";

    /**
     * Empty means the user agent has not been loaded yet; getUserAgent fills it on the first
     * successful WebSettings call and returns it from then on.
     */
    private static String userAgentCache = "";

    /**
     * Indexed by the power of 1024 that formatFileSize computes: 0 for bytes up to 4 for
     * terabytes.
     */
    private static final String[] fileSizeUnits = new String[]{"B", "KB", "MB", "GB", "TB"};

    public static Spanned fromHtml(String html) {
        // Legacy mode puts a blank line (two newlines) between block-level elements instead of the
        // single newline of the compact modes.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts as available; read-only, removed or unmounted states are
        // logged and return false, which sends getStorageDirectory to internal storage.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            Logger.debug(logTag, "External storage not available");
            return false;
        }
    }

    /**
     * Used to transform a label from content model to a referrable object identifier.
     *
     * @param label The label or identifier to convert
     * @return A referrable object identifier without special characters
     */
    public static String toIdentifier(String label) {
        // Null passes through. The rest is a pipeline: camel-case the words, drop characters above
        // 0xFF, then drop everything except ASCII letters, digits, underscore and parentheses.
        // Example: "Top Filme (Neu)" becomes "topFilme(neu)". In "Mein Konto Übersicht!", the Ü
        // survives the first filter because it is within 0xFF but is removed by the second, giving
        // "meinKontobersicht".
        if (label == null) {
            return null;
        }

        // convert to camel case
        String camelCaseStr = toCamelCase(label);

        // remove non latin-1 characters
        String noCanadaStr = camelCaseStr.replaceAll("[^\\x00-\\xFF]", "");

        // remove all special characters
        String whiteListedStr = noCanadaStr.replaceAll("[^a-zA-Z0-9_()]", "");

        return whiteListedStr;
    }


    private static String toCamelCase(String label) {
        if (TextUtils.isEmpty(label)) {
            return label;
        }

        // The split runs on whitespace runs, so inner tokens are never empty. Leading whitespace
        // yields an empty first token: " a b" becomes "", "A", "B", and the result is "AB".
        String[] divided = label.split("\\s+");
        StringBuilder camelCase = new StringBuilder(divided[0].toLowerCase());

        for (int index = 1; index < divided.length; index++) {
            camelCase.append(capitalizeWord(divided[index]));
        }

        return camelCase.toString();
    }


    private static String capitalizeWord(String word) {
        // Needs a non-empty word; the tokens toCamelCase passes here come after the first, which
        // the whitespace split keeps non-empty. The rest of the word is lowercased, so "tOP"
        // becomes "Top".
        return word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
    }

    public static boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        Context context = SessionApplication.getAppContext();
        // Any status other than SUCCESS, such as update required or disabled, counts as
        // unavailable.
        final int result = gApi.isGooglePlayServicesAvailable(context);
        return result == ConnectionResult.SUCCESS;
    }

    @ColorInt
    public static int getBackgroundColor() {
        return SessionApplication.getAppContext().getColor(ColorIds.background);
    }

    public static boolean isHuawei() {
        // Case-insensitive match of the fixed brand string against Build.BRAND or
        // Build.MANUFACTURER; a match in either one is enough.
        return ServiceTools.equalsAnyIgnoreCase("huawei", Build.BRAND, Build.MANUFACTURER);
    }

    public static NetworkRequest buildInternetRequest() {
        // Asks only for the INTERNET capability, not VALIDATED, so a network matches as soon as it
        // declares internet access.
        return new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
    }

    public static boolean isMultiWindow() {
        return WindowInsetsManager.getInstance().isMultiWindow();
    }

    public static FrameLayout getContentFrameLayout(Activity activity) {
        // android.R.id.content is the framework container that holds the layout set by
        // setContentView.
        return activity.findViewById(android.R.id.content);
    }

    public static boolean isLandscape() {
        return WindowInsetsManager.getInstance().isLandscape();
    }

    public static boolean isAppDefaultLinkHandler() {
        // Below API 31 the method returns true without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true; // for < 31 skipping this check
        }

        final Context context = SessionApplication.getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.tvapp.example"));
        // MATCH_DEFAULT_ONLY resolves to the activity the system would launch directly. When no
        // default is set and several apps match, that is the system chooser, whose package
        // differs, so the result is false.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return resolveInfo != null
                && "de.meldalio.entertaintv.smartphone".equals(resolveInfo.activityInfo.packageName);
    }

    public static CustomTabsIntent buildCustomTabsIntent(final Activity activity) {
        // Only a BaseActivity supplies the CustomTabsSession the builder binds to; any other
        // activity gets null, which callers must handle. Enter and exit both use the same
        // fade-in/fade-out pair.
        if (activity instanceof BaseActivity) {
            CustomTabsIntent.Builder builder;
            CustomTabsIntent intent;

            builder = new CustomTabsIntent.Builder(((BaseActivity) activity).getCustomTabsSession());

            builder.setStartAnimations(activity, AnimationIds.fade_in, AnimationIds.fade_out);
            builder.setExitAnimations(activity, AnimationIds.fade_in, AnimationIds.fade_out);
            intent = builder.build();

            // On the matching brand without Play services, the intent is pinned to that vendor's
            // browser package instead of letting the system pick a browser.
            if (!isGooglePlayServicesAvailable() && isHuawei()) {
                intent.intent.setPackage("com.huawei.browser");
            }

            return intent;
        } else {
            Logger.warn("getCustomTabsIntent needs MainActivity");
            return null;
        }
    }

    public static boolean isPortrait(Activity activity) {
        // A null, finishing or destroyed activity reports false, the same as landscape.
        return isActivityAlive(activity) && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static Date parseIsoDate(String dateText) throws ParseException {
        // The pattern expects seven fraction digits and a literal Z and reads the text as UTC. The
        // input first passes through ServiceTools.processUnsafeDateFormat, so that step decides
        // which other shapes of input reach the parser.
        SimpleDateFormat target = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", Locale.GERMAN);
        target.setTimeZone(TimeZone.getTimeZone("UTC"));
        return target.parse(ServiceTools.processUnsafeDateFormat(dateText));
    }

    public static boolean isTablet() {
        return WindowInsetsManager.getInstance().isTablet();
    }

    /**
     * A TV device (leanback UI).
     */
    public static boolean isLeanback() {
        return SessionApplication.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * Tablets show the settings screens inside SettingsHostFragment, beside their list.
     */
    public static boolean isSettingsHostEnabled() {
        return isTablet();
    }

    private static String getWeekdayName(int weekday) {
        // Calendar numbers weekdays SUNDAY=1 to SATURDAY=7, so epg_day_1 is the Sunday label; any
        // other value also falls back to Sunday.
        switch (weekday) {
            case Calendar.SUNDAY:
                return LocalizedText.getResourceText(StringResources.epg_day_1);
            case Calendar.MONDAY:
                return LocalizedText.getResourceText(StringResources.epg_day_2);
            case Calendar.TUESDAY:
                return LocalizedText.getResourceText(StringResources.epg_day_3);
            case Calendar.WEDNESDAY:
                return LocalizedText.getResourceText(StringResources.epg_day_4);
            case Calendar.THURSDAY:
                return LocalizedText.getResourceText(StringResources.epg_day_5);
            case Calendar.FRIDAY:
                return LocalizedText.getResourceText(StringResources.epg_day_6);
            case Calendar.SATURDAY:
                return LocalizedText.getResourceText(StringResources.epg_day_7);
        }

        return LocalizedText.getResourceText(StringResources.epg_day_1);
    }

    public static boolean isNextDay(Calendar calendar1, Calendar calendar2) {
        // True when calendar2 falls on the day after calendar1, as decided by isSameDayOffset with
        // offset 1.
        return isSameDayOffset(calendar1, calendar2, 1);
    }

    public static String formatEpgDate(Date date) {
        // Uses the device's default time zone for the fields, the same zone DateUtils.isToday
        // applies below.
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTime(date);

        int day = localCalendar.get(Calendar.DAY_OF_MONTH);
        int weekday = localCalendar.get(Calendar.DAY_OF_WEEK);
        int month = localCalendar.get(Calendar.MONTH);

        // Today gets the single localized "today" label. Any other date gets weekday, day and
        // month name, e.g. the localized form of "Friday 3. May".
        if (DateUtils.isToday(date.getTime())) {
            return LocalizedText.getResourceText(StringResources.epg_today);
        } else {
            return String.format(Locale.getDefault(), "%s %d. %s", getWeekdayName(weekday), day, getMonthName(month));
        }
    }

    public static String formatFileSize(long size) {
        // Zero or negative returns a bare "0" with no unit. Otherwise digitGroups is
        // floor(log1024(size)). Example: 1,572,864 bytes gives log10 ≈ 6.197 / 3.010 ≈ 2.06, so 2,
        // and 1,572,864 / 1024² = 1.5, printed "1.5 MB". DecimalFormat uses the default locale's
        // separators.
        if (size <= 0) return "0";
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + fileSizeUnits[digitGroups];
    }

    public static boolean isPreviousDay(Calendar calendar1, Calendar calendar2) {
        // True when calendar2 falls on the day before calendar1.
        return isSameDayOffset(calendar1, calendar2, -1);
    }

    @Nullable
    public static CharSequence firstNonEmpty(CharSequence... values) {
        // Null and empty entries are skipped. Returns null when the array is null, empty, or holds
        // only null or empty values.
        if (values != null) {
            for (CharSequence s : values) {
                if (!TextUtils.isEmpty(s)) {
                    return s;
                }
            }
        }
        return null;
    }

    private static void resetAdapterIfDetached(Fragment fragment, ModuleView moduleView) {
        // Runs after the delay set in resetAdapterDelayed. Only a fragment that is no longer added
        // gets an empty ModuleAdapter on its ModuleView, which drops the old modules. Any
        // exception is swallowed, so the posted runnable cannot crash the main thread.
        try {
            if (!fragment.isAdded()) {
                moduleView.setAdapter(new ModuleAdapter());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Collects, for every channel, the bills from the one on air onward (at most {@code max} of them)
     * that have no cached picture yet.
     *
     * @param playBills lists of PlayBill, one per channel
     * @param max       max number of bills looked at per channel
     * @return reduced list of bills
     */
    public static List<HuaweiPlayBill> collectUpcomingBills(Collection<List<HuaweiPlayBill>> playBills, int max) {
        // Null or empty input returns null rather than an empty list. Otherwise a list is always
        // returned, possibly empty. Channels with null or empty bill lists contribute nothing, and
        // each channel contributes at most max bills.
        if (isEmptyCollection(playBills)) {
            return null;
        }

        List<HuaweiPlayBill> result = new ArrayList<>();

        for (List<HuaweiPlayBill> bills : playBills) {
            List<HuaweiPlayBill> reducedList = selectBillsWithoutPicture(bills, max);

            if (reducedList != null) {
                result.addAll(reducedList);
            }
        }

        return result;
    }

    private static void pressBack(Activity activity) {
        // Private entry point used by the delayed runnable in pressBackDelayed; liveness is
        // rechecked at run time.
        AppUtils.pressBackIfAlive(activity);
    }

    private static List<HuaweiPlayBill> selectBillsWithoutPicture(List<HuaweiPlayBill> allBills, int maxNumber) {
        if (isEmptyCollection(allBills)) {
            return null;
        }

        List<HuaweiPlayBill> selectedBills = new ArrayList<>();

        // we get rid of the old playbills
        int startIndex = 0;
        // Every bill before the first on-air one is skipped, whatever its times. If no bill is on
        // air, startIndex ends equal to the list size and nothing is selected.
        for (HuaweiPlayBill bill : allBills) {
            if (bill.isOnAir()) {
                break;
            }

            startIndex++;
        }

        // Example: six bills with the third on air and maxNumber 3 gives startIndex 2 and endIndex
        // min(5, 6) = 5, so indices 2 to 4 are examined. Any of those that already has a cached
        // picture is dropped, so fewer than maxNumber can come back. maxNumber of zero or less
        // selects nothing.
        int endIndex = Math.min(startIndex + maxNumber, allBills.size());

        for (int i = startIndex; i < endIndex; i++) {
            HuaweiPlayBill bill = allBills.get(i);

            if (!EpgCache.getInstance().hasPicture(bill.getId())) {
                selectedBills.add(bill);
            }
        }

        return selectedBills;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public static void applyOrientationLock(Activity activity) {
        // The USER_ variants allow both landscape (tablets) or both portrait (phones) directions,
        // following the user's rotation setting within that pair.
        if (isTablet()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
    }

    public static int getImmersiveUiFlags() {
        // The layout flags let content draw under both bars, and the FULLSCREEN and
        // HIDE_NAVIGATION flags hide them. With IMMERSIVE, ordinary touches don't bring the bars
        // back; only an edge swipe does.
        return View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    public static void logout() {
        // Full logout: true also clears ClimigTokenStore in logoutUser.
        logoutUser(true);
    }

    public static Typeface loadFont(Context context, @FontRes int fontResId) {
        Typeface result;

        // A font lookup that throws is logged and replaced by Typeface.DEFAULT, so a bad resource
        // id does not propagate an exception.
        try {
            result = ResourcesCompat.getFont(context, fontResId);
        } catch (Exception e) {
            Logger.error(e);
            result = Typeface.DEFAULT;
        }

        return result;
    }

    public static void logoutUser(boolean isLogout) {
        // Order of teardown: the service registry is marked inactive and not ready first. Then
        // token prefetching stops before the refresh token and dfcc are cleared, and the three
        // named token slots in AppSettings are nulled.
        ServiceLocator.serviceRegistry.setActive(false);
        ServiceLocator.setReady(false);

        final AuthService authService = ServiceLocator.authManager;

        authService.getTokenPrefetching().stop();
        authService.clearRefreshToken();
        authService.clearDfcc();

        AppSettings.setSam3Tokens("rtl_hd", null);
        AppSettings.setSam3Tokens("openid", null);
        AppSettings.setSam3Tokens("ngtvepg", null);

        // Calls optOut on the helper, clears session settings, and broadcasts EPG cache
        // invalidation to local receivers before the service caches are cleared.
        MoEngageHelper.getInstance().optOut();
        Settings.clearSessionData();
        LocalBroadcastManager.getInstance(SessionApplication.getAppContext())
                .sendBroadcast(new Intent("broadcast.epg.cache.invalidated"));

        ServiceLocator.clearCaches();

        // Local state tied to the account is reset next: bookmarks, download notifications, paused
        // downloads, and the analytics id token. The device helper is restarted with false.
        BookmarkManager.getInstance().reset();

        DownloadNotifications.getInstance().clearAll();

        ServiceLocator.downloadManager.pauseAll();

        ServiceLocator.analyticsService.setIdToken(null);
        ServiceLocator.deviceHelper.start(false, null);

        Settings.clearSessionData();

        // User and session ids are read after all the clearing above, so this broadcast carries
        // whatever the auth service still reports at that point.
        LocalBroadcastManager.getInstance(SessionApplication.getAppContext())
                .sendBroadcast(new Intent("broadcast.sqm.data")
                        .putExtra("sqm_subscriber_id", authService.getUserId())
                        .putExtra("sqm_session_id", authService.getSessionId()));

        Logger.info("ThirdPartyTokenManager", "logout with deleteThirdPartyTokens: " + isLogout);

        // Only true clears ClimigTokenStore; with false those tokens are kept, as the log line
        // above records.
        if (isLogout) {
            ClimigTokenStore.clear();
        }
        // Runs in the background with isAppLaunch false. updateShortcuts then removes all
        // shortcuts if the auth manager no longer reports a login; otherwise it leaves only the
        // downloads shortcut.
        updateShortcutsAsync(false);
    }

    public static String getTitleForDisplay(VodasAssetDetailsContent vodasAssetDetailsContent) {
        VodasContentInformation vodasContentInformation = vodasAssetDetailsContent == null ? null : vodasAssetDetailsContent.getContentInformation();
        String title;

        // The base title is the content title, or "" when the content or its information is null.
        // Movies keep it unchanged.
        title = vodasContentInformation != null ? vodasContentInformation.getTitle() : "";

        if (vodasContentInformation != null) {
            VodasMultiAssetInformation vodasMultiAssetInformation = vodasAssetDetailsContent.getMultiAssetInformation();

            // Non-movies fill a series slot and a season slot. The asset's own title goes into the
            // slot matching its kind, and the multi-asset info fills any slot still null. Only
            // when both are non-empty is the title replaced by "series - season". Example: a
            // season titled "Staffel 2" with multi-asset series title "Serie X" gives "Serie X -
            // Staffel 2". An episode, being neither series nor season, takes both slots from the
            // multi-asset info.
            if (!vodasAssetDetailsContent.isMovie()) {
                String seriesTitle = vodasAssetDetailsContent.isSeries() ? title : null;
                String seasonTitle = vodasAssetDetailsContent.isSeason() ? title : null;

                if ((TextUtils.isEmpty(seasonTitle) || TextUtils.isEmpty(seriesTitle)) && null != vodasMultiAssetInformation) {
                    if (null == seriesTitle && !TextUtils.isEmpty(vodasMultiAssetInformation.getSeriesTitle())) {
                        seriesTitle = vodasMultiAssetInformation.getSeriesTitle();
                    }

                    if (null == seasonTitle && !TextUtils.isEmpty(vodasMultiAssetInformation.getSeasonTitle())) {
                        seasonTitle = vodasMultiAssetInformation.getSeasonTitle();
                    }
                }

                if (!TextUtils.isEmpty(seasonTitle) && !TextUtils.isEmpty(seriesTitle)) {
                    title = seriesTitle + " - " + seasonTitle;
                }
            }
        }

        return title;
    }

    /**
     * This method combines the RGB from {@code color} and the {@code alpha} values passed to
     * build a new color. The {@code alpha} value is a float between 0 and 1 (e.g. 0.5 for 50 percent alpha)
     *
     * @param color {@link ColorInt}
     * @param alpha the alpha between 0 - 1
     * @return {@link ColorInt}
     */
    @ColorInt
    public static int withAlpha(@ColorInt int color, float alpha) {
        // The cast truncates: alpha 0.5 gives 127 (0x7F), so withAlpha(0xFF336699, 0.5f) returns
        // 0x7F336699. The input color's own alpha is discarded.
        return Color.argb((int) (alpha * 255f), Color.red(color), Color.green(color), Color.blue(color));
    }


    public static String getHotfixMessage() {
        // The key is "hotfix_message_android_" plus the embedded version string with dots turned
        // into underscores. The variant with "_" and the session id appended is tried first, then
        // the plain key. A message is returned only while the last shown version differs from the
        // embedded one; otherwise, or when neither key exists, the result is null.
        final Map<String, String> importantMessages = ServiceLocator.serviceRegistry.getControlMetadata().getTextMobile();
        final String lastShowTime = Settings.getLastShownHotfixVersionMessage();
        final String defaultKey = String.format("hotfix_message_android_%s", "3.15.0".replace(".", "_"));
        final String sessionKeySuffix = "_" + ServiceLocator.authManager.getSessionId();

        String hotfixKey = defaultKey + sessionKeySuffix;

        if (!importantMessages.containsKey(hotfixKey)) {
            hotfixKey = defaultKey;
        }

        if (importantMessages.containsKey(hotfixKey)) {
            if (!"3.15.0".equals(lastShowTime)) {
                return importantMessages.get(hotfixKey);
            }
        }

        return null;
    }

    public static Uri replaceQueryParameter(Uri uri, String name, String value) {
        // Any null argument returns null. The query is rebuilt in the order the names come back
        // from getQueryParameterNames, with value replacing the first value of name. A name not
        // already present is not added. Repeated keys collapse to one entry carrying their first
        // value, e.g. "a=1&a=2" becomes "a=1". Example: "?q=x&page=2" with page=3 becomes
        // "?q=x&page=3".
        if (uri == null || name == null || value == null) {
            return null;
        }

        Set<String> queryParameterNames = uri.getQueryParameterNames();
        Uri.Builder builder = uri.buildUpon().clearQuery();

        for (String key : queryParameterNames) {
            String resolvedValue = key.equals(name) ? value : uri.getQueryParameter(key);
            builder = builder.appendQueryParameter(key, resolvedValue);
        }

        return builder.build();
    }

    /**
     * @param date "2019-08-14 18:15:00"
     * @return "HH:mm"
     */
    public static String formatTimeOfDay(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // parseLocalDateTimeMillis returns 0 for unparseable text, so such input formats as the
        // epoch's time of day in the local zone instead of failing. "2019-08-14 18:15:00" gives
        // "18:15".
        calendar.setTimeInMillis(parseLocalDateTimeMillis(date));
        return dateFormat.format(calendar.getTimeInMillis());
    }

    /**
     * Calculates area reduction
     *
     * @param input image to reduce to calculated aspect ratio
     * @return downscaled image input
     */
    public static Bitmap downscaleBitmap(Bitmap input) {
        // The pixel budget depends on screen density, not on the input size: density 2.0 gives
        // maxPixels 10,000.
        final float fixedDentials = 5000f;
        final Context context = SessionApplication.getAppContext();
        final int maxPixels = (int) (fixedDentials * context.getResources().getDisplayMetrics().density);
        final int imageWidth = input.getWidth();
        final int imageHeight = input.getHeight();
        final double imageLongerSide = Math.max(imageWidth, imageHeight);
        final double imageShortSide = Math.min(imageWidth, imageHeight);

        /*
         * Square images get half of the pixel budget, elongated images nearly all of it
         */
        final double pow = Math.pow((imageShortSide / imageLongerSide), 3);
        final double reductionRatio = 1 - pow * .5;
        final double scaledPixels = maxPixels * reductionRatio;

        // Height comes from area divided by aspect ratio, and width from the area left over. Both
        // are truncated to int, so the product lands slightly under scaledPixels and the aspect
        // ratio is kept. An input smaller than the target is scaled up.
        final int h = (int) Math.sqrt(scaledPixels / ((double) imageWidth / imageHeight));
        final int w = (int) (scaledPixels / h);

        return Bitmap.createScaledBitmap(input, w, h, true);
    }


    public static List<Drawable> getIconDrawables(String iconName, boolean withSelectedState) {
        // Example: "navigate.search" becomes "icon_navigate.search", then "iconMenuSearchMobile",
        // then the grey and white search drawables. The result is null when iconName is empty or
        // unmapped, or when no drawable exists for the mapped name.
        String navigationKey = "icon_" + iconName;
        List<Drawable> result = null;

        if (TextUtils.isEmpty(iconName) || iconNameMap.get(navigationKey) == null) {
            return null;
        }

        final Drawable unselectedDrawable = getDrawableByName(iconNameMap.get(navigationKey));

        if (unselectedDrawable == null) {
            return null;
        }

        result = new ArrayList<>();
        result.add(unselectedDrawable);

        // With the selected state the list always has two entries, [unselected, selected]. A
        // missing "_selected" entry repeats the unselected drawable, so callers can index 1
        // without checking.
        if (withSelectedState) {
            final Drawable selectedDrawable = getDrawableByName(iconNameMap.get(navigationKey) + "_selected");

            if (selectedDrawable == null) {
                result.add(unselectedDrawable);
            } else {
                result.add(selectedDrawable);
            }
        }

        return result;
    }

    public static float parseFloatOrDefault(String floatAsString, float defaultValue) {
        // The pattern is an optional sign, optional digits with a dot, then at least one digit.
        // "1.5", "-.5" and "+3" parse; "1.", "1e3", " 2" and null give defaultValue.
        if (floatAsString != null && floatAsString.matches("^[+-]?([0-9]*[.])?[0-9]+$")) {
            return Float.parseFloat(floatAsString);
        }

        return defaultValue;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public static Drawable getDrawableByName(String resourceName) {
        // Only names in iconResourceMap resolve; anything else gives null. The drawable loads
        // through the application context, so theme attributes resolve against the app theme, not
        // an activity theme.
        Integer resourceId = iconResourceMap.get(resourceName);

        if (resourceId == null) {
            return null;
        }

        return SessionApplication.getAppContext().getDrawable(resourceId);
    }

    public static int parseInt(String intAsString) {
        // Null, empty and non-numeric strings give 0.
        return parseIntOrDefault(intAsString, 0);
    }

    public static String getLanguageName(String code) {
        // "audio_description" and "mis" both give German's display name plus the audio-description
        // label. Other codes go through Locale and are named in German, so "en" gives "Englisch".
        // A code Locale does not know comes back as the code itself.
        switch (code) {
            case "audio_description":
            case "mis":
                Locale deLocale = new Locale("de");
                return deLocale.getDisplayLanguage(Locale.GERMAN) + ", " + LocalizedText.getResourceText(StringResources.audio_type_audiodescription);
            case "org":
                return LocalizedText.getResourceText(StringResources.audio_type_org);
            case "subtitles_off":
                return LocalizedText.getResourceText(StringResources.subtitles_off);
            default:
                return new Locale(code).getDisplayLanguage(Locale.GERMAN);
        }
    }

    public static int parseIntOrDefault(String intAsString, int defaultValue) {
        int result = defaultValue;

        // Sign and digits only: " 7", "7.0" and "" return defaultValue.
        if (intAsString != null && intAsString.matches("^[+-]?[0-9]+$")) {
            result = Integer.parseInt(intAsString);
        }

        return result;
    }

    public static String getServiceNumber(PlayerActivity activity) {
        // One of three fixed codes: live IR is checked first, then live TS, otherwise the default.
        // These are the same codes and order as getNumberForStream.
        if (activity.isLiveIrStream()) {
            return "4002200";
        } else if (activity.isLiveTsStream()) {
            return "4002100";
        } else {
            return "4002000";
        }
    }

    public static long parseLongOrZero(String longAsString) {
        long defaultValue = 0L;
        long result = defaultValue;

        // Same pattern as parseIntOrDefault, but with a fixed default of 0 and a long result.
        if (longAsString != null && longAsString.matches("^[+-]?[0-9]+$")) {
            result = Long.parseLong(longAsString);
        }

        return result;
    }

    public static String getNumberForStream(CastPlaybackTracker castPlaybackTracker) {
        String liveIrNumber = "4002200";
        String liveTsNumber = "4002100";
        String defaultNumber = "4002000";

        // Cast-session counterpart of getServiceNumber, keyed by the tracker's PlaybackType
        // instead of the player activity.
        if (castPlaybackTracker.getPlaybackType() == PlaybackType.LIVE_IR) {
            return liveIrNumber;
        }

        if (castPlaybackTracker.getPlaybackType() == PlaybackType.LIVE_TS) {
            return liveTsNumber;
        }

        return defaultNumber;
    }

    public static void recordChannelAccess(HuaweiChannel channel) {
        // A null channel changes nothing. Otherwise a fresh ErrorInfo carrying only the channel
        // name is handed to the cache service.
        if (channel == null) {
            return;
        }

        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setName(channel.getName());
        ServiceLocator.cacheService.setErrorInfo(errorInfo);
    }

    /**
     * @param dateTimeInMillis "2018-10-25 00:00:00"
     * @return time in millis
     */
    public static long parseLocalDateTimeMillis(String dateTimeInMillis) {
        // Needs at least one space; only the first two space-separated tokens, date and time, are
        // kept, so any trailing text is ignored. Parsing uses the device zone. Failure returns 0,
        // which callers cannot tell apart from the epoch itself.
        String localDataTime = dateTimeInMillis.split(" ")[0] + " " + dateTimeInMillis.split(" ")[1];
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(formatter.parse(localDataTime));
            return calendar.getTimeInMillis();
        } catch (ParseException | IllegalArgumentException e) {
            Logger.error(e);
            return 0;
        }
    }

    public static void refreshUserSettings() {
        AuthService authService = ServiceLocator.authManager;
        // BaseSettings gets the logged-in user's id as prefix, or null when no one is logged in.
        String userId = authService.isLoggedIn() ? authService.getUserId() : null;
        BaseSettings.setPrefix(userId);
        BaseSettings.setPrefix(userId);
    }

    private static String getMonthName(int month) {
        // Calendar months are zero-based (JANUARY = 0), so epg_month_1_ipad is January; unknown
        // values fall back to January too.
        switch (month) {
            case Calendar.JANUARY:
                return LocalizedText.getResourceText(StringResources.epg_month_1_ipad);
            case Calendar.FEBRUARY:
                return LocalizedText.getResourceText(StringResources.epg_month_2_ipad);
            case Calendar.MARCH:
                return LocalizedText.getResourceText(StringResources.epg_month_3_ipad);
            case Calendar.APRIL:
                return LocalizedText.getResourceText(StringResources.epg_month_4_ipad);
            case Calendar.MAY:
                return LocalizedText.getResourceText(StringResources.epg_month_5_ipad);
            case Calendar.JUNE:
                return LocalizedText.getResourceText(StringResources.epg_month_6_ipad);
            case Calendar.JULY:
                return LocalizedText.getResourceText(StringResources.epg_month_7_ipad);
            case Calendar.AUGUST:
                return LocalizedText.getResourceText(StringResources.epg_month_8_ipad);
            case Calendar.SEPTEMBER:
                return LocalizedText.getResourceText(StringResources.epg_month_9_ipad);
            case Calendar.OCTOBER:
                return LocalizedText.getResourceText(StringResources.epg_month_10_ipad);
            case Calendar.NOVEMBER:
                return LocalizedText.getResourceText(StringResources.epg_month_11_ipad);
            case Calendar.DECEMBER:
                return LocalizedText.getResourceText(StringResources.epg_month_12_ipad);
        }

        return LocalizedText.getResourceText(StringResources.epg_month_1_ipad);
    }

    public static void setSystemUiFlags(Activity activity, int flags) {
        // Replaces the decor view's whole flag set rather than adding to it. Does nothing for a
        // null, finishing or destroyed activity.
        if (AppUtils.isActivityAlive(activity)) {
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    public static NavigationHost getProgressContext(Context context) {
        if (context instanceof NavigationHost) {
            return (NavigationHost) context;
        }

        // The framework and AppCompat ContextThemeWrapper types are unrelated classes, so each
        // gets its own check. Only one level of wrapping is unwrapped; a host wrapped twice gives
        // null.
        if (context instanceof ContextThemeWrapper && (((ContextThemeWrapper) context).getBaseContext() instanceof NavigationHost)) {
            return (NavigationHost) ((ContextThemeWrapper) context).getBaseContext();
        }

        if (context instanceof androidx.appcompat.view.ContextThemeWrapper
                && (((androidx.appcompat.view.ContextThemeWrapper) context).getBaseContext() instanceof NavigationHost)) {
            return (NavigationHost) ((androidx.appcompat.view.ContextThemeWrapper) context).getBaseContext();
        }

        return null;
    }

    private static void setupFadingText(TextView textView, int fadingEdgeLength) {
        // The fade takes over from the ellipsis. Ellipsize is cleared and the text forced onto one
        // line, so overflow fades at the edge instead of ending in "…".
        textView.setHorizontalFadingEdgeEnabled(true);
        textView.setFadingEdgeLength(fadingEdgeLength);
        textView.setEllipsize(null);
        textView.setSingleLine();
    }

    public static Calendar getServerCalendar() {
        // Device-zone calendar set from Clock's current time instead of System.currentTimeMillis,
        // so it follows whatever time source Clock uses.
        Clock clock = Clock.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(clock.currentTimeMillis());
        return calendar;
    }

    public static void applyStatusBarPadding(Toolbar toolbar) {
        // Only the top padding changes, to the inset from WindowInsetsHolder. Repeated calls set
        // rather than add, so the padding doesn't grow.
        if (toolbar != null) {
            toolbar.setPadding(
                    toolbar.getPaddingLeft(),
                    WindowInsetsHolder.getInstance().getTopInset(),
                    toolbar.getPaddingRight(),
                    toolbar.getPaddingBottom()
            );
        }
    }

    public static String getStreamingQualityLabel(int quality) {
        int resId;
        // Only 0, 1 and 2 have labels; any other value gives "".
        switch (quality) {
            case 0:
                resId = StringResources.settings_streaming_preferred_quality_option_maximum_quality;
                break;
            case 1:
                resId = StringResources.settings_streaming_preferred_quality_option_save_data;
                break;
            case 2:
                resId = StringResources.settings_streaming_preferred_quality_option_disallow;
                break;
            default:
                resId = -1;
        }
        return resId == -1 ? "" : LocalizedText.getResourceText(resId);
    }

    public static void setToolbarTitleFading(Toolbar toolbar, int fadingEdgeLength) {
        // The first TextView child of the toolbar gets the fade; a toolbar without one is left
        // unchanged.
        TextView titleTextView = findToolbarTextView(toolbar);
        if (titleTextView != null) {
            setupFadingText(titleTextView, fadingEdgeLength);
        }
    }

    private static File getAppMoviesDirectory(Context context) {
        // Subdirectory of the app-specific external Movies folder. The File is returned whether
        // mkdirs succeeded or not, and the final debug line is logged on both paths.
        File directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "magentaTv");
        if (directory.exists()) {
            Logger.debug(logTag, "Directory 'magentaTv' - already exists");
            return directory;
        }
        if (!directory.mkdirs()) {
            Logger.debug(logTag, "Directory  -> magentaTv <- not created");
        }
        Logger.debug(logTag, "Directory 'magentaTv' - created");
        return directory;
    }

    public static void makeStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        // Clearing TRANSLUCENT_STATUS and adding DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // The layout flags let content draw behind the now-transparent bar; this replaces any
        // other system UI flags set earlier.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void pressBackIfAlive(Activity activity) {
        if (AppUtils.isActivityAlive(activity)) {
            activity.onBackPressed();
        }
    }

    public static String getDownloadOptionLabel(String downloadOption) {
        int resId;
        // Known option keys and the quality codes UHD, HD, SD and the low-quality key map to
        // localized labels. Any other string is returned unchanged, so an already localized or
        // unknown value passes through.
        switch (downloadOption) {
            case "settings_download_option_ask_always":
                resId = StringResources.settings_download_option_ask_always;
                break;
            case "settings_download_option_max_quality":
                resId = StringResources.settings_download_option_maximum_quality;
                break;
            case "settings_download_option_save_space":
                resId = StringResources.settings_download_option_save_space;
                break;
            case "HD":
                resId = StringResources.settings_video_quality_hd;
                break;
            case "SD":
                resId = StringResources.settings_video_quality_sd;
                break;
            case "UHD":
                resId = StringResources.settings_video_quality_uhd;
                break;
            case "settings_video_quality_low":
                resId = StringResources.settings_video_quality_low;
                break;
            default:
                resId = -1;
        }
        return (resId == -1 ? downloadOption : LocalizedText.getResourceText(resId));
    }

    public static void setViewHeight(View view, int height) {
        // A null view is ignored, but a non-null view must already have layout params, since
        // getLayoutParams is changed in place. setLayoutParams then requests the relayout.
        if (view == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    public static SpannableString appendIcon(Context context, CharSequence content, int drawableResId) {
        // One trailing space is appended and covered by the ImageSpan at [length, length + 1), so
        // the icon follows the text.
        SpannableString result = new SpannableString(content + " ");
        Drawable drawable = AppCompatResources.getDrawable(context, drawableResId);

        if (drawable != null) {
            // ImageSpan draws using the drawable's bounds, which are zero until set, so the
            // intrinsic size is applied here.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            result.setSpan(imageSpan, content.length(), content.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            Logger.debug(logTag, "Failed to get drawable resource for resourceId: %d !!!", drawableResId);
            // Without a drawable, the plain text comes back without the trailing space.
            result = new SpannableString(content);
        }

        return result;
    }

    public static String getQueryParameterValue(Uri deepLink, String name) {
        // Exact, case-sensitive match on the name. Returns the first value for that name, null
        // when it is absent, and null for a null uri or name.
        if (deepLink == null || name == null) {
            return null;
        }

        Set<String> parameterNames = deepLink.getQueryParameterNames();

        for (String parameterName : parameterNames) {
            if (parameterName.equals(name)) {
                return deepLink.getQueryParameter(parameterName);
            }
        }

        return null;
    }

    public static void setViewWidth(View view, int width) {
        if (view == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    public static void setMargins(View view, int margin) {
        // The cast requires the parent to give the view margin-capable params. All four sides get
        // the same margin.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(layoutParams);
    }

    public static void broadcastError(String errorMessages) {
        // In-process broadcast: only receivers registered with LocalBroadcastManager for
        // "broadcast.error" get the text under "errorMessage".
        Intent intent = new Intent("broadcast.error");
        intent.putExtra("errorMessage", errorMessages);

        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(SessionApplication.getAppContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    public static String formatRecordingExpiry(long millis) {
        // Above 90 days the count is days / 30 with integer division: 100 days gives 3 months.
        // Otherwise whole days, truncated: 36 hours gives 1, and anything under 24 hours gives 0.
        if (millis > TimeUnit.DAYS.toMillis(90)) {
            return LocalizedText.getFormattedResource(
                    StringResources.recording_options_months,
                    KeyValue.ofSingle("months", String.valueOf(TimeUnit.MILLISECONDS.toDays(millis) / 30))
            );
        } else {
            return LocalizedText.getFormattedResource(
                    StringResources.recording_options_days,
                    KeyValue.ofSingle("days", String.valueOf(TimeUnit.MILLISECONDS.toDays(millis)))
            );
        }
    }

    /**
     * Login is read first, but below API 29 nothing is changed. Logged out: all dynamic shortcuts
     * are removed. Logged in: the set depends on isAppLaunch.
     */
    private static void updateShortcuts(boolean isAppLaunch) {
        final Context context = SessionApplication.getAppContext();
        final boolean isUserLoggedIn = ServiceLocator.authManager.isLoggedIn();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        final ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return;
        }

        if (!isUserLoggedIn) {
            manager.setDynamicShortcuts(Collections.emptyList());
            return;
        }

        // All four shortcuts open SplashActivity with ACTION_VIEW and a NavigationAction name
        // extra, so shortcut launches go through the splash flow. Only id, label, icon and action
        // differ between them.
        final ShortcutInfo megathek = ShortcutBuilders
                .newShortcutBuilder(context, "magentatvplus")
                .setShortLabel(LocalizedText.getResourceText(StringResources.shortcut_item_megathek))
                .setIcon(Icon.createWithResource(context, DrawableIds.ic_menu_home))
                .setIntent(
                        new Intent(SessionApplication.getAppContext(), SplashActivity.class)
                                .setAction(Intent.ACTION_VIEW)
                                .putExtra("INTENT_EXTRA_SHORTCUT_ACTION", NavigationAction.MAGENTATVPLUS.getActionName())
                )
                .build();

        final ShortcutInfo epg = ShortcutBuilders
                .newShortcutBuilder(context, "epg")
                .setShortLabel(LocalizedText.getResourceText(StringResources.shortcut_item_epg))
                .setIcon(Icon.createWithResource(context, DrawableIds.ic_menu_epg_grey))
                .setIntent(
                        new Intent(SessionApplication.getAppContext(), SplashActivity.class)
                                .setAction(Intent.ACTION_VIEW)
                                .putExtra("INTENT_EXTRA_SHORTCUT_ACTION", NavigationAction.EPG.getActionName())
                )
                .build();

        final ShortcutInfo downloads = ShortcutBuilders
                .newShortcutBuilder(context, "downloads")
                .setShortLabel(LocalizedText.getResourceText(StringResources.shortcut_item_downloads))
                .setIcon(Icon.createWithResource(context, DrawableIds.ic_download_grey))
                .setIntent(
                        new Intent(SessionApplication.getAppContext(), SplashActivity.class)
                                .setAction(Intent.ACTION_VIEW)
                                .putExtra("INTENT_EXTRA_SHORTCUT_ACTION", NavigationAction.DOWNLOADS.getActionName())
                )
                .build();

        final ShortcutInfo search = ShortcutBuilders
                .newShortcutBuilder(context, "search")
                .setShortLabel(LocalizedText.getResourceText(StringResources.shortcut_item_search))
                .setIcon(Icon.createWithResource(context, DrawableIds.ic_search_menu_grey))
                .setIntent(
                        new Intent(SessionApplication.getAppContext(), SplashActivity.class)
                                .setAction(Intent.ACTION_VIEW)
                                .putExtra("INTENT_EXTRA_SHORTCUT_ACTION", NavigationAction.SEARCH.getActionName())
                )
                .build();

        // setDynamicShortcuts replaces the whole dynamic set. App launch publishes search,
        // downloads, EPG and home in that order; any other call leaves only downloads.
        if (isAppLaunch) {
            manager.setDynamicShortcuts(Arrays.asList(search, downloads, epg, megathek));
        } else {
            manager.setDynamicShortcuts(Collections.singletonList(downloads));
        }
    }

    public static void broadcastProgress(boolean showProgress) {
        // Local broadcast; receivers read the boolean under "showProgress".
        Intent intent = new Intent("broadcast.progress");
        intent.putExtra("showProgress", showProgress);

        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(SessionApplication.getAppContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    public static String formatBadgeTime(long millis) {
        // Strictly-greater tiers: above 90 days the count is months (days / 30); above 1 day,
        // days; above 1 hour, hours; above 1 minute, minutes. Exactly one day (86,400,000 ms)
        // falls into the hours tier and shows 24. Example: 5,400,000 ms (90 min) gives hours = 1.
        if (millis > TimeUnit.DAYS.toMillis(90)) {
            return LocalizedText.getFormattedResource(
                    StringResources.detail_badge_still_months,
                    KeyValue.ofSingle("months", String.valueOf(TimeUnit.MILLISECONDS.toDays(millis) / 30))
            );
        } else if (millis > TimeUnit.DAYS.toMillis(1)) {
            return LocalizedText.getFormattedResource(
                    StringResources.detail_badge_still_days,
                    KeyValue.ofSingle("days", String.valueOf(TimeUnit.MILLISECONDS.toDays(millis)))
            );
        } else if (millis > TimeUnit.HOURS.toMillis(1)) {
            return LocalizedText.getFormattedResource(
                    StringResources.detail_badge_still_hours,
                    KeyValue.ofSingle("hours", String.valueOf(TimeUnit.MILLISECONDS.toHours(millis)))
            );
        } else if (millis > TimeUnit.MINUTES.toMillis(1)) {
            return LocalizedText.getFormattedResource(
                    StringResources.detail_badge_still_minutes,
                    KeyValue.ofSingle("minutes", String.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis)))
            );
        } else if (millis > 0) {
            return LocalizedText.getFormattedResource(
                    StringResources.detail_badge_still_minute,
                    KeyValue.ofSingle("minutes", String.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis)))
            );
        }

        return LocalizedText.getResourceText(StringResources.detail_badge_expired);
    }

    public static void updateShortcutsAsync(final boolean isAppLaunch) {
        // Built with two null arguments; the result is ignored. The work itself is the
        // updateShortcuts call in call().
        new CallbackTask<Void, Exception>(null, null) {
            @Nullable
            @WorkerThread
            @Override
            public Void call(Void... phases) {
                updateShortcuts(isAppLaunch);
                return null;
            }
        }.executeAndReturn();
    }

    public static void cancelTask(@Nullable Cancellable task) {
        // Null-safe wrapper, so callers can pass a field that may never have been assigned.
        if (task != null) {
            task.cancel();
        }
    }

    @SuppressLint("DiscouragedApi")
    public static int getResourceId(@Nullable Context context, String resName, String resType) {
        // getIdentifier returns 0 for unknown names, the same value as for a null context, so 0
        // means "not found" in both cases.
        if (context != null) {
            return context.getResources().getIdentifier(resName, resType, context.getPackageName());
        }
        return 0;
    }

    public static void showKeyboard(View view) {
        // SHOW_IMPLICIT is a soft request the system may decline, and the view has to hold input
        // focus for the keyboard to attach.
        InputMethodManager imm = (InputMethodManager) SessionApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void cancelAllTasks(ModuleAdapter adapter) {
        if (adapter != null) {
            // A null adapter is ignored. The count is taken once at entry, and modules are visited
            // by index.
            int end = adapter.getItemCount();

            for (int index = 0; index < end; index++) {
                Module module = adapter.getModule(index);

                // A module that is both Cancellable and a ModuleLoader is cancelled once, through
                // Cancellable. Stopping a HeroPagerModule is checked separately, so a module can
                // be both cancelled and stopped.
                if (module instanceof Cancellable) {
                    ((Cancellable) module).cancel();
                } else if (module instanceof ModuleLoader) {
                    ((ModuleLoader) module).cancel();
                }

                if (module instanceof HeroPagerModule) {
                    ((HeroPagerModule) module).onPause();
                }
            }
        }
    }

    /**
     * @param input date
     * @return same day but at 00:00.000 in the respective TimeZone.
     */
    public static Date startOfDay(Date input) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(input);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static void setImmersiveMode(Activity activity) {
        // Sets only layout flags: content extends under the bars, but neither bar is hidden.
        // Skipped for a dead activity.
        if (AppUtils.isActivityAlive(activity)) {
            int flags;
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    public static String capitalize(String input) {
        // The whole string is lowercased before the first character is uppercased: "hELLO wORLD"
        // gives "Hello world". capitalizeFirst, by contrast, leaves the rest untouched.
        if (TextUtils.isEmpty(input)) {
            return input;
        }

        input = input.toLowerCase();
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    public static File getStorageDirectory(Context context) {
        File appDirectory;

        // With mounted media the external Movies subdirectory is always returned as a File.
        // Otherwise a same-named subdirectory of the internal files dir is used, created with
        // mkdir, which adds one level under the existing files dir. Null comes back only when that
        // internal directory neither exists nor can be created.
        if (isExternalStorageMounted()) {
            return getAppMoviesDirectory(context);
        } else {
            File internalDirectory = new File(context.getFilesDir(), "magentaTv");

            if (internalDirectory.exists()) {
                Logger.debug(logTag, "Using internal storage with existing directory: magentaTv");

                appDirectory = internalDirectory;
            } else {
                if (internalDirectory.mkdir()) {
                    Logger.debug(logTag, "Using internal storage with new directory: magentaTv");

                    appDirectory = internalDirectory;
                } else {
                    Logger.debug(logTag, "can't use any storage");

                    appDirectory = null;
                }
            }
        }

        return appDirectory;
    }

    public static void handleSplashDeepLink(Activity hostActivity) {
        // When LoginGate calls pass, a SplashActivity host starts MainActivity with the resolved
        // deep link, if any, and finishes itself; other hosts do nothing. CLEAR_TOP removes
        // activities above an existing MainActivity.
        final LoginGate loginGate = new LoginGate(hostActivity);

        loginGate.requireLogin(hostActivity, new NoOpCallback() {
            @Override
            public void pass() {
                if (hostActivity instanceof SplashActivity) {
                    String deepLink = DeepLinkHelper.resolveDeepLink(hostActivity.getIntent().getData());
                    Intent intent = new Intent(hostActivity, MainActivity.class);

                    if (!TextUtils.isEmpty(deepLink)) {
                        intent.putExtra("EXTRA_DEEP_LINK", deepLink);
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    hostActivity.startActivity(intent);
                    hostActivity.finish();
                }
            }
        });
    }

    public static boolean isSameDayOffset(Calendar calendar1, Calendar calendar2, int dayOffset) {
        // The clone keeps the caller's calendar unchanged. add() rolls the year when needed, and
        // the result is compared with calendar2 on the DAY_OF_YEAR field. Example: Dec 31 with
        // offset 1 becomes Jan 1, day 1, which matches a calendar2 on Jan 1.
        Calendar calendar = (Calendar) calendar1.clone();
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        return calendar2.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * @param context Context
     * @return {@link FlexibleGridModuleLayout }
     */
    public static FlexibleGridModuleLayout createGridModuleLayout(final Context context) {
        Resources resources = context.getResources();
        int maxPosterWidth = resources.getDimensionPixelSize(DimenResources.list_module_view_width);
        // Centers a column of the poster width: each side gets (screen width − width) / 2. For
        // example, a 1,080 px screen and a 600 px dimension give 240 px per side.
        int rightAndLeftPadding = (resources.getDisplayMetrics().widthPixels - maxPosterWidth) / 2;
        return new FlexibleGridModuleLayout().setPaddingStart(rightAndLeftPadding).setPaddingEnd(rightAndLeftPadding);
    }

    public static boolean setTextOrHide(TextView textView, CharSequence text) {
        // Null text hides the view with GONE and returns false. Non-null text, even empty, is set
        // and returns true, but a view hidden earlier is not made visible again.
        if (textView == null) {
            return false;
        }

        if (text == null) {
            textView.setVisibility(View.GONE);
            return false;
        } else {
            textView.setText(text);
            return true;
        }
    }

    public static TextView findToolbarTextView(Toolbar toolbar) {
        // Toolbar creates its title TextView only once a title is set, so before that this can
        // return null. Otherwise it returns the first TextView child in child order.
        if (toolbar != null) {
            int childCount = toolbar.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View childAt = toolbar.getChildAt(i);

                if (childAt instanceof TextView) {
                    return (TextView) childAt;
                }
            }
        }
        return null;
    }

    public static boolean hasPlaceholderItem(ModuleAdapter adapter) {
        // True as soon as any module is a BaseListItem; iteration goes through ModuleAdapter's own
        // iterator.
        if (adapter != null) {
            for (Module module : adapter) {
                if (module instanceof BaseListItem) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * @return WebView user agent
     */
    public static String getUserAgent() {
        // Empty cache means not loaded. A successful WebSettings call is cached for later calls.
        // On failure the JVM "http.agent" property is returned without caching, so the next call
        // tries WebSettings again.
        if (TextUtils.isEmpty(userAgentCache)) {
            try {
                userAgentCache = WebSettings.getDefaultUserAgent(SessionApplication.getAppContext());
            } catch (Exception e) {
                Logger.error(e);
                return System.getProperty("http.agent");
            }
        }

        return userAgentCache;
    }

    public static String toSafeKey(String str) {
        // Lowercase, single spaces to underscores, umlauts to plain vowels, ß to "ss", then
        // everything outside a-z, 0-9 and underscore removed. Example: "Größe Ärger" gives
        // "grosse_arger". Tabs and other whitespace are dropped rather than turned into
        // underscores.
        return str.toLowerCase()
                .replace(" ", "_")
                .replace("ä", "a")
                .replace("ö", "o")
                .replace("ü", "u")
                .replace("ß", "ss")
                .replaceAll("[^a-z0-9_]", "");
    }

    public static void logCrashMessage(String message) {
        Logger.crash("CrashManager", message);
    }

    /**
     * @return ((externalVersion::appVersion::Manufacturer model::sessionId))
     */
    public static String buildUserAgentSuffix() {
        // Example output: "((1.00A_AOS::3.15.0::Maker X1::s1))". The manufacturer's first letter
        // is uppercased, and a null session id leaves the last field empty, giving "...::Maker
        // X1::))".
        final String externalVersion = "1.00A_AOS";
        final String appVersion = "3.15.0";
        final String manufacturer = capitalizeFirst(Build.MANUFACTURER);
        final String androidModel = manufacturer + " " + Build.MODEL;
        final String appSession = ServiceLocator.authManager.getSessionId();
        return "((" + TextUtils.join("::", new String[]{
                externalVersion,
                appVersion,
                androidModel,
                appSession != null ? appSession : ""
        }) + "))";
    }

    private static void deleteFile(File path) {
        // A failed delete, such as a directory that still has entries, is only logged;
        // deleteRecursively goes on.
        if (!path.delete()) {
            Logger.info(logTag, "ignored: " + path);
        }
    }

    public static GradientDrawable createGradient(@ColorInt int startColor, @ColorInt int endColor) {
        // Two-stop gradient: startColor at the top, endColor at the bottom.
        final int[] colors = new int[]{startColor, endColor};
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * @return {user-agent and suffix}
     */
    public static String getFullUserAgent() {
        // WebView user agent, one space, then the double-parenthesised suffix from
        // buildUserAgentSuffix.
        return getUserAgent() + " " + buildUserAgentSuffix();
    }

    public static void hideProgress(Context context) {
        // Only a live context that itself implements NavigationHost is handled. Theme-wrapped
        // contexts, which getProgressContext unwraps, are ignored here.
        if (isContextAlive(context) && context instanceof NavigationHost) {
            ((NavigationHost) context).onHideProgress();
        }
    }

    /**
     * @return the year, or null if the date can't be parsed
     */
    public static String getYear(String productionYear) {
        try {
            // Parsing reads the text as UTC through parseIsoDate, while the year is formatted in
            // the device's default zone.
            Date date = parseIsoDate(productionYear);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.GERMAN);
            return sdf.format(date);
        } catch (ParseException | IllegalArgumentException e) {
            Logger.error(e);
            return null;
        }
    }

    public static void pressBackDelayed(final Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Posts to the main looper after 450 ms. pressBack checks liveness at run time, so an
        // activity finished during the delay is left alone.
        handler.postDelayed(() -> AppUtils.pressBack(activity), 450);
    }

    public static void showProgress(Context context) {
        // Counterpart of hideProgress, with the same liveness and direct NavigationHost checks.
        if (isContextAlive(context) && context instanceof NavigationHost) {
            ((NavigationHost) context).onShowProgress();
        }
    }

    /**
     * @param start date
     * @return "(ab dd.MM.yyyy)" if the date lies in the future, else "(dd.MM.yyyy | HH:mm)";
     * null if the date can't be parsed
     */
    public static String formatAvailability(String start) {
        try {
            Date date = parseIsoDate(start);
            // The date is compared with Clock's time, not the system clock. Both branches format
            // in the device's default zone.
            final Date now = new Date(Clock.getInstance().currentTimeMillis());

            if (date.after(now)) {
                return "(ab " + new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(date) + ")";
            } else {
                return "(" + new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.GERMAN).format(date) + ")";
            }
        } catch (ParseException | IllegalArgumentException e) {
            Logger.error(e);
            return null;
        }
    }

    public static void openExternalLink(Context context, String deepLinkKey, String fallbackLink) {
        // Nothing happens without a non-empty fallback link and a live context.
        if (!TextUtils.isEmpty(fallbackLink) && isContextAlive(context)) {
            Intent intent = null;

            // The control metadata maps deepLinkKey to a package name. An installed package leaves
            // intent null, so the fallback link below is opened. A missing package switches to a
            // store intent for it when DeviceInfo2 allows store access.
            if (!TextUtils.isEmpty(deepLinkKey)) {
                String deepLinkUrl = ServiceLocator.serviceRegistry
                        .getControlMetadata()
                        .getExternalPartnerPackageId(deepLinkKey);

                if (!TextUtils.isEmpty(deepLinkUrl)) {
                    PackageManager packageManager = context.getPackageManager();

                    try {
                        // Used only as an installed check; the returned info is discarded.
                        packageManager.getApplicationInfo(deepLinkUrl, 0);
                        intent = null;
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.error(e);

                        if (DeviceInfo2.canOpenStore()) {
                            intent = ShareIntents.createStoreIntent(deepLinkUrl);
                        } else {
                            intent = null;
                        }
                    }
                }
            }

            // Every path that did not produce a store intent ends here and opens fallbackLink with
            // ACTION_VIEW.
            if (intent == null) {
                try {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(fallbackLink));
                } catch (Exception e) {
                    Logger.error(e);
                    String errorMessage = LocalizedText.getUserText("1002002");
                    Snackbar.error(context, errorMessage);
                    return;
                }
            }

            try {
                // With no app able to handle the intent, a snackbar shows the generic user text
                // instead of the exception propagating.
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.error(e);
                String errorMessage = LocalizedText.getUserText("1000000");
                Snackbar.error(context, errorMessage);
            }
        }
    }

    public static void deferPromptDays(int days) {
        // Adds days × 24 hours to the Clock-based calendar. Across a daylight-saving change, the
        // stored wall-clock time therefore shifts by an hour. Negative days move the date back.
        Calendar deferred = getServerCalendar();
        deferred.add(Calendar.HOUR, days * 24);
        Settings.setAppRatingDate(deferred.getTimeInMillis());
    }

    /**
     * @param start eg: 2006-07-12T06:50:18.793Z
     * @return like "So. 16. 06. 11:30"
     */
    public static String formatDayTime(String start) {
        // In German, "EE" gives the abbreviated weekday with a dot, e.g. "So.". The output uses
        // the device zone, and null comes back when parsing fails.
        SimpleDateFormat sdf = new SimpleDateFormat("EE dd. MM. HH:mm", Locale.GERMAN);
        Date date;
        try {
            date = parseIsoDate(start);
            return sdf.format(date);
        } catch (ParseException | IllegalArgumentException e) {
            Logger.error(e);
            return null;
        }
    }

    public static void performHaptic(View view) {
        // FLAG_IGNORE_GLOBAL_SETTING asks to vibrate even when the user has turned touch feedback
        // off.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }

    public static Calendar truncateToHour(Calendar calendar) {
        // Mutates and returns the same instance. Hour, date and zone are unchanged, and only
        // sub-hour fields become zero.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Deletes files and directories in the app's data directory (the parent of the cache directory)
     * and in the external files directory.
     */
    public static void clearAppCache(Context context) {
        File internalCache = context.getCacheDir();
        // The root is the parent of the cache dir, the app's private data directory. Its files,
        // databases and preferences are deleted along with the cache, and the root itself is
        // removed once empty.
        File root = new File(internalCache.getParent());
        File external = context.getExternalFilesDir(null);

        deleteRecursively(root);

        if (null != external) {
            deleteRecursively(external);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) SessionApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static void deleteRecursively(File container) {
        // Depth-first: children go first so the directory is empty when deleted. A directory whose
        // list() returns null is left untouched. Paths that are neither file nor directory, such
        // as missing ones, are skipped.
        if (container != null) {
            if (container.isDirectory()) {
                String[] children = container.list();

                if (null != children) {
                    for (String child : children) {
                        deleteRecursively(new File(container, child));
                    }

                    deleteFile(container);
                }
            } else if (container.isFile()) {
                deleteFile(container);
            }
        }
    }

    public static void setLowProfileUi(Activity activity) {
        // Status bar hidden with FULLSCREEN and IMMERSIVE, plus the layout flags; the navigation
        // bar is not hidden. Skipped for a dead activity.
        if (AppUtils.isActivityAlive(activity)) {
            int flags;
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    public static void initGridAssets(Context context) {
        // Removes whatever ObjectFileStore holds under the fixed key; nothing is written back
        // here.
        ObjectFileStore.delete(context, "APPGRIDASSETS");
    }

    /**
     * Simple method for checking the lifecycle of an {@link Activity}
     *
     * @param activity The activity to be tested
     * @return true if activity is not null and is not finishing or is not destroyed
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        } else {
            return !activity.isDestroyed() && !activity.isFinishing();
        }
    }

    /**
     * DP to PX conversion
     *
     * @param dpValue The DP value for conversion in PX
     * @return The converted value
     */
    public static float dpToPx(float dpValue) {
        // Example: 16 dp at density 2.0 gives 32.0 px. The float result is not rounded.
        Context context = SessionApplication.getAppContext();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Check if the value is between the lower and the upper bound
     *
     * @param value the value to be tested
     * @param lower the lower bound of the range
     * @param upper the upper bound of the range
     * @return true if the value is between the two bounds
     */
    public static boolean isInRange(long value, long lower, long upper) {
        // Inclusive at both ends: value equal to lower or upper returns true. With lower > upper
        // the result is always false.
        return value >= lower && value <= upper;
    }

    /**
     * Proper {@link AsyncTask} with null checks
     *
     * @param onBackground The code to be executed in background
     * @param callback     The code to be executed on PostExecute
     * @return The concrete task
     */
    public static Cancellable runBackgroundTask(
            @Nullable final Callback<Void> onBackground,
            @Nullable final Callback<Void> callback
    ) {
        // Both callbacks receive null. onBackground runs on a pool thread, and callback runs in
        // onPostExecute on the main thread.
        CancellableAsyncTask<Void, Void, Void> result = new CancellableAsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void aVoid) {
                if (callback != null) {
                    callback.accept(null);
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                if (onBackground != null) {
                    onBackground.accept(null);
                }

                return null;
            }
        };

        // THREAD_POOL_EXECUTOR lets tasks run in parallel, instead of queueing behind others on
        // the default serial executor.
        result.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return result;
    }

    public static boolean isChromebookOrPc() {
        PackageManager packageManager = SessionApplication.getAppContext().getPackageManager();
        // Any one of the three system features is enough: the two ARC features or the PC hardware
        // type.
        return packageManager.hasSystemFeature("org.chromium.arc")
                || packageManager.hasSystemFeature("org.chromium.arc.device_management")
                || packageManager.hasSystemFeature("android.hardware.type.pc");
    }

    public static String capitalizeFirst(String str) {
        // Only the first character changes: "mAKER" gives "MAKER". Null and empty pass through.
        return TextUtils.isEmpty(str) ? str : str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    public static boolean isContextAlive(Context context) {
        boolean result;

        // Non-activity contexts, including the application context, are always alive; only
        // activities get the lifecycle check.
        if (context == null) {
            result = false;
        } else if (context instanceof Activity) {
            result = isActivityAlive((Activity) context);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * @param input 20200422202012
     * @return formatted to dd.MM.yyyy | HH:mm
     */
    public static String formatTimestamp(String input) {
        // The input is read as UTC and printed in the device zone. Example: "20200422202012" in a
        // UTC+2 zone gives "22.04.2020 | 22:20". Unparseable input returns "", not null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMANY);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(dateFormat.parse(input));
        } catch (ParseException e) {
            Logger.error(e);
            return "";
        }

        return new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.getDefault()).format(calendar.getTime());
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static void resetAdapterDelayed(final Fragment fragment, final ModuleView moduleView) {
        // The delay is the platform's medium animation time, or 0 when the fragment has no
        // context, so the isAdded check runs after an animation of that length.
        int delay = fragment.getContext() != null ? fragment.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime) : 0;
        VikiApplication.getMainHandler().postDelayed(() -> AppUtils.resetAdapterIfDetached(fragment, moduleView), delay);
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
