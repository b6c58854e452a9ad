/*
 * Builds a developer test menu as a scrollable list of modules, and picks what the list holds from
 * the "TESTING_OPTION" extra passed to launch. onCreate sets up the toolbar and fills a single
 * ModuleAdapter from buildMenuItems for "API" or from buildSnackbarModules for "Snackbar",
 * compared case-insensitively; any other value leaves the list empty. Most entries do one of three
 * things: open TestTextResultActivity with a diagnostic text, show a snackbar, sheet or overlay
 * demo, or flip a value held in static Settings or AppSettings members. Toggle entries carry a
 * tag, so their handler can find the same module again, rewrite its title with the new value and
 * refresh the adapter.
 */
package de.meldalio.entertaintv.smartphone.activities;

import app.core.ServiceLocator;

import app.downloads.DownloadExpiry;

import app.downloads.DownloadExpiry2;

import app.downloads.DownloadHealthChecker;

import app.player.PlayerStream;

import app.logging.LogManager;

import logging.Logger;

import app.storage.ObjectFileStore;

import app.settings.AppInformationFragment;

import app.settings.DcamResetDialog;

import app.detail.modules.ActionTextModule;

import app.detail.modules.TitleModule;

import dividers.DividerModule;

import app.modules.FilterTagModule;

import app.resources.ColorIds;

import app.resources.DrawableIds;

import app.resources.LayoutIds;

import app.resources.ViewIds;

import module.adapter.ModuleAdapter;

import parentalcontrol.ValueSetting;

import app.services.SessionService;

import testmenu.TestMenuEntries;

import testmenu.TestMenuItems;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.GsonBuilder;

import de.meldalio.entertaintv.downloadmanager.Download;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.model.Authentication;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDTAuthenticate;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrList;
import de.meldalio.entertaintv.services.model.vodas.VodasOwnership;
import de.meldalio.entertaintv.services.model.vodas.VodasOwnershipType;
import de.meldalio.entertaintv.services.parser.BooleanSerializer;
import de.meldalio.entertaintv.services.parser.SimpleParser;
import de.meldalio.entertaintv.services.parser.VsonParser;
import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.ButtonSheet;
import de.meldalio.entertaintv.smartphone.components.DataPrivacyOverlay;
import de.meldalio.entertaintv.smartphone.components.ReplaceDeviceOverlay;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.components.player.PlayerController;
import de.meldalio.entertaintv.smartphone.components.remote.RemoteControllerOverlay;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DeviceInfo;
import de.meldalio.entertaintv.smartphone.utils.DrmCapabilityHelper;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.FragmentNavigator;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;
import de.meldalio.entertaintv.smartphone.utils.PermissionsHelper;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.ZipUtils;
import de.meldalio.entertaintv.smartphone.utils.tutorial.TutorialState;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TestingActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and read by every toggle handler through findModuleByTag. Those
     * handlers are attached only to modules built in buildMenuItems, so the tags they look up are
     * always in this adapter when they run.
     */
    private ModuleAdapter moduleAdapter;
    /**
     * Created in onCreate on android.R.id.content, so showAppInfo pushes its fragment over the
     * whole content area rather than into the module list.
     */
    private FragmentNavigator fragmentNavigator;

    /**
     * Starts a new instance of this activity. The option string is both the menu selector and the
     * toolbar title. showSnackbarDemo calls this with "Snackbar" to open the nested snackbar menu
     * on top of the API menu.
     */
    public static void launch(Context context, String option) {
        Intent intent = new Intent(context, TestingActivity.class);
        intent.putExtra("TESTING_OPTION", option);

        context.startActivity(intent);
    }

    private static void showDeviceCodecs(Activity activity, View view) {
        // DeviceInfo builds the whole report synchronously on the calling (UI) thread before the
        // result screen opens.
        TestTextResultActivity.start(activity, DeviceInfo.getCodecSupportReport());
    }

    /**
     * Each entry calls one of the instance snackbar demos below, and the order here is the order
     * shown on screen. This list is used only when the activity was launched with "Snackbar".
     */
    private List<Module> buildSnackbarModules() {
        List<Module> list = new ArrayList<>();

        list.add(new ActionTextModule("Error for 3 seconds", (v) -> showErrorSnackbar(v)));
        list.add(new ActionTextModule("Error (Time set in Accedo One)", (v) -> showTimedErrorSnackbar(v)));
        list.add(new ActionTextModule("Message for 3 seconds", (v) -> showMessageSnackbar(v)));
        list.add(new ActionTextModule("Message with click to dismiss, no auto hide", (v) -> showClickToDismissSnackbar(v)));
        list.add(new ActionTextModule("Message with action button", (v) -> showActionSnackbar(v)));
        list.add(new ActionTextModule("Message with icon", (v) -> showIconSnackbar(v)));
        list.add(new ActionTextModule("Long message with action button", (v) -> showLongActionSnackbar(v)));
        list.add(new ActionTextModule("Ultra long message", (v) -> showUltraLongSnackbar(v)));
        list.add(new ActionTextModule("Utra long message + button", (v) -> showUltraLongActionSnackbar(v)));
        list.add(new ActionTextModule("Message with multiple colors", (v) -> showMultiColorSnackbar(v)));

        return list;
    }

    /**
     * Sections in the upper part are a TitleModule followed by a DividerModule and then the
     * actions. Toggle titles embed the value read at build time, so each toggle handler has to
     * rewrite its title after changing the value. The adapter already exists when this runs,
     * because onCreate assigns moduleAdapter before calling this method.
     */
    private List<Module> buildMenuItems() {
        List<Module> list = new ArrayList<>();

        list.add(new TitleModule("Startup performance"));
        list.add(new DividerModule());
        list.add(new ActionTextModule("Startup time log", (v) -> showStartupLog(this, v)));
        list.add(new ActionTextModule("Parse time log with VsonParser", (v) -> showVsonParseLog(this, v)));
        list.add(new ActionTextModule("Parse time log with SimpleParser", (v) -> showSimpleParseLog(this, v)));
        // Both helpers get the adapter through getAdapter() and append their own modules to the
        // list. The order of these two calls fixes where their entries appear, right after the
        // startup section.
        TestMenuItems.addTo(getAdapter(), list);
        TestMenuEntries.addTo(getAdapter(), list);

        list.add(new TitleModule("DRM"));
        list.add(new DividerModule());
        list.add(new ActionTextModule("DRM Info", (v) -> showDrmInfo(this, v)));
        list.add(new ActionTextModule("Device info", (v) -> showDeviceInfo(this, v)));
        list.add(new ActionTextModule("Telephony info", (v) -> showTelephonyInfo(this, v)));

        list.add(new TitleModule("LivePlayback"));
        list.add(new DividerModule());
        // The tag passed to setTag must match the string used in the matching handler's
        // findModuleByTag call. The same pairing holds for every tagged entry below.
        list.add(new ActionTextModule("Disable IR/TS streams: " + Settings.isPlaybackIrTsDisabled(), disableIrTsListener())
                .setTag("DISABLE_IR_TS"));
        list.add(new ActionTextModule("Disable streams redirection: " + AppSettings.isStreamRedirection(), disableRedirectionListener())
                .setTag("DISABLE_REDIRECTION"));
        list.add(new ActionTextModule("Player UI logs: " + Settings.isPlayerUiLogs(), playerUiLogsListener())
                .setTag("PLAYER_UI_LOGS"));
        // The title shows the stored limit string as is, for example "NO_LIMIT" or "800000".
        // onBitrateSelected writes it back in the same form.
        list.add(new ActionTextModule("Live bitrate limit: " + Settings.getPlayerBitrateLimit(), bitrateListener())
                .setTag("PLAYER_BITRATE"));
        list.add(new ActionTextModule("Force WV L3: " + Settings.isLivePlayerForceWvl3(), forceWvL3Listener())
                .setTag("FORCE_WVL3"));
        // This constructor takes a second text shown under the title. A plain entry passes only a
        // title and a listener.
        list.add(new ActionTextModule("Device models where WV L3 is forced",
                "AccedoOne androidLiveForceWvL3 configuration values.",
                (v) -> showWvL3List(this, v)));
        list.add(new ActionTextModule("Live audio / subtitle selection enabled: " + Settings.isLivePlayerSubtitles(), playerLiveSubsListener())
                .setTag("PLAYER_LIVE_SUBS"));
        list.add(new ActionTextModule("Disable player screen protection", "Can be reset with killing the app", v -> disablePlayerScreenProtection(v)));
        list.add(new ActionTextModule("Device supported codecs", "List of available codecs and mimetypes", v -> showDeviceCodecs(this, v)));

        list.add(new TitleModule("Devices"));
        list.add(new DividerModule());
        list.add(new ActionTextModule("Replace devices", (v) -> showReplaceDevices(v)));
        list.add(new ActionTextModule("DCAM devices", (v) -> showDcamDevices(v)));

        list.add(new TitleModule("Heartbit"));
        list.add(new DividerModule());
        list.add(new ActionTextModule("Heartbit", (v) -> showHeartbeat(this, v)));

        list.add(new TitleModule("Settings"));
        list.add(new DividerModule());
        list.add(new ActionTextModule("App Info", (v) -> showAppInfo(v)));
        // The POST_NOTIFICATIONS runtime permission exists only from API 33 (TIRAMISU), so on
        // older systems this entry is simply not added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            list.add(new ActionTextModule("Check POST_NOTIFICATIONS permission",
                    "if not given it will be requested via system settings",
                    (v) -> checkPostNotificationsPermission(v)));
        }
        list.add(new ActionTextModule("Show Data Privacy Overlay", (v) -> showDataPrivacyOverlay(v)));
        list.add(new ActionTextModule("Reset Opt-In Data Privacy fields", "For testing FTU", v -> resetOptInData(v)));
        list.add(new ActionTextModule("Reset tutorial pages", "After next start will show all tutorial pages again.", v1 -> resetTutorialPages(v1)));
        list.add(new ActionTextModule("Reset welcome pages", "After next start will show all welcome pages again.", v1 -> resetWelcomePages(v1)));
        list.add(new ActionTextModule("Enable Article Page POC", "Can be reset by killing the app.", v1 -> enableArticlePagePoc(v1)));
        // Deleting the stored configuration and closing the task is done in one step by
        // clearControlMetadata, so the app does not keep running on the removed data.
        list.add(new ActionTextModule("Clear AccedoOne ControlMetadata and finish",
                "Deletes stored AccedoOne configuration and kills the app. Please restart manually. A new/fresh configuration will be downloaded.",
                v -> clearControlMetadata(v)));

        list.add(new TitleModule("Logs"));
        list.add(new DividerModule());
        list.add(new ActionTextModule("Compress channel logs", (v) -> compressChannelLogs(v)));
        list.add(new ActionTextModule("Compress auth logs", (v) -> compressAuthLogs(v)));
        list.add(new ActionTextModule("Compress download logs", (v) -> compressDownloadLogs(v)));
        list.add(new ActionTextModule("Remove channel logs", (v) -> removeChannelLogs(v)));
        list.add(new ActionTextModule("Remove auth logs", (v) -> removeAuthLogs(v)));
        list.add(new ActionTextModule("Remove download logs", (v) -> removeDownloadLogs(v)));

        list.add(new TitleModule("User Rights"));
        list.add(new DividerModule());
        list.add(new ActionTextModule("User Rights", (v) -> showUserRights(this, v)));
        list.add(new ActionTextModule("Show no rights to login dialog", (v) -> showNoRightsDialog(v)));

        list.add(new TitleModule("SnackBar"));
        list.add(new DividerModule());
        list.add(new ActionTextModule("Show SnackBar", (v) -> showSnackbarDemo(this, v)));

        list.add(new TitleModule("SQM"));
        list.add(new DividerModule());
        list.add(new ActionTextModule("SQM service configuration", TestingActivity::showSqmConfig));
        list.add(new ActionTextModule("Crash collection log", (v) -> showCrashLog(this, v)));
        list.add(new ActionTextModule("Crash the app!", (v) -> confirmCrash(v)));
        list.add(new ActionTextModule("Send SQM dummy login error",
                (v) -> TestingActivity.sendSqmDummyLoginError(v)));

        list.add(new TitleModule("PVR"));
        list.add(new DividerModule());
        list.add(new ActionTextModule("QueryPVR Cache", (v) -> showPvrCache(this, v)));

        list.add(new TitleModule("Player"));
        list.add(new DividerModule());
        list.add(new ActionTextModule("Start stream with EIT", (v) -> startEitStream(v)));
        list.add(new ActionTextModule("Check previous session's EIT log", (v) -> showEitLog(this, v)));
        list.add(new ActionTextModule("Start stream with Dolby Atmos (HEVC only!!!)", (v) -> startDolbyAtmosStream(v)));

        list.add(new TitleModule("ChromeCast"));
        list.add(new DividerModule());
        list.add(new ActionTextModule("Show debug screen: " + Settings.isCcDebugScreen(), debugScreenListener())
                .setTag("CC_DEBUG_SCREEN"));

        list.add(new TitleModule("Downloads"));
        list.add(new DividerModule());
        list.add(new ActionTextModule("Set Offline Mode expiration to 5 minutes",
                "Can be reset with killing the app",
                (v) -> setOfflineModeExpiration(v)));
        list.add(new ActionTextModule("Set Download Sync expiration to 5 minutes",
                "Can be reset with killing the app",
                (v) -> setDownloadSyncExpiration(v)));
        list.add(new ActionTextModule("Short SVOD and TVOD Rental expiration",
                "5 minutes after download, 5 minutes after watching, valid for downloads from now. Can be reset with killing the app.",
                (v) -> setShortRentalExpiration(v)));
        list.add(new ActionTextModule("Force expire DRM protected TVOD Purchase downloads",
                (v) -> forceExpireTvodDownloads(v)));
        list.add(new ActionTextModule("Force expire SVOD downloads",
                "Last sync date returns as 0 if set. Will be reset on successful svod reactivation.",
                (v) -> forceExpireSvodDownloads(v)));
        list.add(new ActionTextModule("DOWNLOAD Health Check Of Folders",
                "List all healthy and orphaned download folders. If there are orphaned folders new menu for deletion will be displayed.",
                (v) -> showHealthCheck(this, v)));
        list.add(new ActionTextModule("DOWNLOAD Backup",
                "Lists all downloads and creates backup file in its own folder if missing.",
                (v) -> showDownloadBackup(this, v)));

        // The static flag is read only while the list is being built. If it becomes true later,
        // the cleanup entry appears only in a new instance of this activity, because onCreate
        // builds the adapter only while moduleAdapter is null.
        if (Settings.hasOrphanedFolders) {
            list.add(new ActionTextModule("DOWNLOAD Cleanup/Repair",
                    "Restoring recoverable downloads also erases orphaned folders which can not be recovered.",
                    (v) -> startDownloadCleanup(this, v)));
        }


        // From here on each section places its DividerModule before the TitleModule, the reverse
        // of the sections above.
        list.add(new DividerModule());
        list.add(new TitleModule("Remote Controller"));
        list.add(new ActionTextModule("Show controller", (v) -> showRemoteController(this, v)));

        list.add(new ActionTextModule("Do not check \"isAtHome\"", "Can be reset with killing the app", (v) -> skipAtHomeCheck(v)));

        list.add(new DividerModule());
        list.add(new TitleModule("Button sheet"));
        list.add(new ActionTextModule("Two buttons", (v) -> showTwoButtonSheet(v)));
        list.add(new ActionTextModule("Primary button only", (v) -> showPrimaryButtonSheet(v)));
        list.add(new ActionTextModule("Secondary button only", (v) -> showSecondaryButtonSheet(v)));

        list.add(new DividerModule());
        // The current delay is written into this title only at build time. setPipDelay reports the
        // new value in a snackbar but does not rewrite this title.
        list.add(new TitleModule("PIP foreground delay (Currently " + Settings.getPipForegroundDelay() + " ms)"));
        list.add(new ActionTextModule("Short (250 ms)", (v) -> setShortPipDelay(v)));
        list.add(new ActionTextModule("Medium (400 ms)", (v) -> setMediumPipDelay(v)));
        list.add(new ActionTextModule("Long (600 ms)", (v) -> setLongPipDelay(v)));

        list.add(new DividerModule());
        list.add(new ActionTextModule("Logout", (v) -> logout(this, v)));
        // The null listener makes this a display-only row: the formatted text becomes the title
        // and tapping it does nothing here.
        list.add(new ActionTextModule(String.format("Version %s (%s)", "3.15.0", Integer.valueOf(2025042914)), null));

        return list;
    }

    /**
     * Runs the health check asynchronously and shows the returned text. The false first argument
     * is what separates this from startDownloadCleanup, which passes true to the same call. The
     * third argument is null in both.
     */
    private static void showHealthCheck(Activity activity, View view) {
        DownloadHealthChecker.checkDownloadsHealthAsync(false, (s) -> showHealthCheckResult(activity, s), null);
    }

    /**
     * Unlike the health check, describeAllDownloads returns its text directly, so the result
     * screen opens in the same call.
     */
    private static void showDownloadBackup(Activity activity, View view) {
        TestTextResultActivity.start(activity, DownloadHealthChecker.describeAllDownloads());
    }

    /**
     * Same asynchronous check as showHealthCheck but with true as the first argument. This entry
     * is shown only when Settings.hasOrphanedFolders was set while the menu was being built.
     */
    private static void startDownloadCleanup(Activity activity, View v) {
        DownloadHealthChecker.checkDownloadsHealthAsync(
                true,
                (resultText) -> showResultText(activity, resultText),
                null);
    }

    /**
     * Callback for showHealthCheck. It receives the report string produced by the asynchronous
     * check and opens it as a text result.
     */
    private static void showHealthCheckResult(Activity activity, String s) {
        TestTextResultActivity.start(activity, s);
    }

    /**
     * Callback for startDownloadCleanup. It does the same as showHealthCheckResult, but is kept as
     * a separate target for the cleanup result.
     */
    private static void showResultText(Activity activity, String s) {
        TestTextResultActivity.start(activity, s);
    }

    private static void showRemoteController(Activity activity, View view) {
        RemoteControllerOverlay.show(activity, null);
    }

    /**
     * Each listener factory returns a lambda bound to this instance. The listener is created while
     * the menu is built, but the handler reads the current setting only when it is clicked.
     */
    @SuppressLint("NotifyDataSetChanged")
    private View.OnClickListener debugScreenListener() {
        return (v) -> toggleDebugScreen(v);
    }

    /**
     * Every toggle handler follows the same order: flip the stored value, read it back for the
     * title, then call notifyDataSetChanged. Reading the value back makes the title show what is
     * actually stored. Rebinding the whole adapter is needed because the module object was changed
     * in place.
     */
    private void toggleDebugScreen(View view) {
        Settings.toggleCcDebugScreen();
        ((ActionTextModule) moduleAdapter.findModuleByTag("CC_DEBUG_SCREEN"))
                .setTitle("Show debug screen: " + Settings.isCcDebugScreen());
        moduleAdapter.notifyDataSetChanged();
    }

    /**
     * Success callback for resetOptIn. The Void argument carries nothing. It shows a short
     * default-coloured snackbar for 1000 ms.
     */
    private void onOptInReset(Void t) {
        buildSnackbar("Success", 1000, getColor(ColorIds.snackbar_default_background))
                .show();
    }

    /**
     * Shared builder for the plain snackbars: message, duration in milliseconds and background
     * colour. Callers still have to call show() on the result.
     */
    private Snackbar.Builder buildSnackbar(String message, long duration, int backgroundColor) {
        return new Snackbar.Builder(this)
                .message(message)
                .duration(duration)
                .backgroundColor(backgroundColor);
    }

    /**
     * Error callback for resetOptIn. The full stack trace of the ServiceException becomes the
     * message, shown for 5000 ms on the error colour.
     */
    private void onOptInResetError(ServiceException se) {
        String text = Log.getStackTraceString(se);
        buildSnackbar(text, 5000, getColor(ColorIds.error))
                .show();
    }

    private void toggleForceWvL3(View view) {
        Settings.toggleLivePlayerForceWvl3();
        ((ActionTextModule)moduleAdapter.findModuleByTag("FORCE_WVL3"))
                .setTitle("Force WV L3: " + Settings.isLivePlayerForceWvl3());
        moduleAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the opt-in reset request asynchronously and returns at once. Only one of the two
     * callbacks is expected to report the outcome, as a success or an error snackbar.
     */
    private void resetOptInData(View v) {
        ServiceLocator.huaweiService.settings().async()
                .resetOptIn(
                        (t) -> onOptInReset(t),
                        (se) -> onOptInResetError(se));
    }

    private void toggleDisableIrTs(View v) {
        Settings.togglePlaybackIrTsDisabled();
        ((ActionTextModule) moduleAdapter.findModuleByTag("DISABLE_IR_TS"))
                .setTitle("Disable IR/TS streams: " + Settings.isPlaybackIrTsDisabled());
        moduleAdapter.notifyDataSetChanged();
    }

    /**
     * Replacing the stored state with a fresh TutorialState object resets progress for every
     * tutorial page at once. The change takes effect only when the app starts again, hence the
     * toast.
     */
    private void resetTutorialPages(View v1) {
        Settings.setTutorialState(new TutorialState());
        Toast.makeText(this, "Please restart the app!", Toast.LENGTH_SHORT).show();
    }

    private void togglePlayerLiveSubs(View v) {
        Settings.toggleLivePlayerSubtitles();
        ((ActionTextModule) moduleAdapter.findModuleByTag("PLAYER_LIVE_SUBS"))
                .setTitle("Live audio / subtitle selection enabled: " + Settings.isLivePlayerSubtitles());
        moduleAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing the stored previous version is what makes the next start show the welcome pages
     * again, as the menu entry describes.
     */
    private void resetWelcomePages(View v1) {
        Settings.setPreviousVersion(null);
        Toast.makeText(this, "Please restart the app!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Selection callback from the bitrate option sheet. The isSelected flag is ignored: any tap
     * stores that option string, rewrites the tagged title and closes the bottom sheet.
     */
    private void onBitrateSelected(String item, boolean isSelected) {
        Settings.setPlayerBitrateLimit(item);
        ((ActionTextModule) moduleAdapter.findModuleByTag("PLAYER_BITRATE"))
                .setTitle("Live bitrate limit: " + Settings.getPlayerBitrateLimit());
        moduleAdapter.notifyDataSetChanged();
        BottomSheet.tryToClose(this);
    }

    /**
     * Reads the static totals that SimpleParser has built up in this process. The total in ms
     * comes first, then a blank line, then the per-parse log.
     */
    private static void showSimpleParseLog(Activity activity, View v) {
        String text = "Parse total time: " + SimpleParser.totalTime + "ms" + "\n\n"
                + SimpleParser.PARSE_TIME_LOG;
        TestTextResultActivity.start(activity, text);
    }

    /**
     * Offers "NO_LIMIT" plus ten limits from 400000 to 4000000 in steps of 400000. The current
     * stored limit is passed as the selected value so the sheet can mark it.
     */
    private void showBitrateOptions(View v) {
        List<String> list = new ArrayList<>();
        list.add("NO_LIMIT");
        list.add("400000");
        list.add("800000");
        list.add("1200000");
        list.add("1600000");
        list.add("2000000");
        list.add("2400000");
        list.add("2800000");
        list.add("3200000");
        list.add("3600000");
        list.add("4000000");

        showOptionSheet(list, Settings.getPlayerBitrateLimit(), (item, isSelected) -> onBitrateSelected(item, isSelected));
    }

    /**
     * Only sets a static flag and shows "Set". Killing the app clears it, as the entry's subtitle
     * notes.
     */
    private void enableArticlePagePoc(View v1) {
        Settings.articlePagePoc = true;
        Toast.makeText(this, "Set", Toast.LENGTH_SHORT).show();
    }

    private void togglePlayerUiLogs(View view) {
        Settings.togglePlayerUiLogs();
        ((ActionTextModule) moduleAdapter.findModuleByTag("PLAYER_UI_LOGS"))
                .setTitle("Player UI logs: " + Settings.isPlayerUiLogs());
        moduleAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the stored object under the "APPGRIDMETADATA" key, then finishAffinity closes every
     * activity in this task. After a manual restart the configuration has to be fetched again, as
     * the entry describes.
     */
    private void clearControlMetadata(View v) {
        ObjectFileStore.delete(this, "APPGRIDMETADATA");
        finishAffinity();
    }

    private void showErrorSnackbar(View view) {
        buildSnackbar("Error for 3 seconds", 3000, getColor(ColorIds.error))
                .show();
    }

    /**
     * The log type selects the folder to zip and the name becomes the zip file prefix. All three
     * compress entries pass the same word for both.
     */
    private void compressChannelLogs(View view) {
        zipLogs("channel", "channel");
    }

    /**
     * Uses the default floating message time from the loaded control metadata as the duration,
     * instead of a fixed value like the 3000 ms demos.
     */
    private void showTimedErrorSnackbar(View view) {
        buildSnackbar("Error (Time set in Accedo One)",
                ServiceLocator.serviceRegistry.getControlMetadata().getDefaultFloatingMessageTime(),
                getColor(ColorIds.error))
                .show();
    }

    private void compressAuthLogs(View view) {
        zipLogs("auth", "auth");
    }

    private void showMessageSnackbar(View view) {
        buildSnackbar("Message for 3 seconds", 3000, getColor(ColorIds.snackbar_default_background))
                .show();
    }

    private void compressDownloadLogs(View view) {
        zipLogs("download", "download");
    }

    /**
     * fix(true) together with clickToHide keeps the snackbar on screen until the user taps it.
     */
    private void showClickToDismissSnackbar(View view) {
        new Snackbar.Builder(this)
                .message("Message with action button")
                .fix(true)
                .clickToHide()
                .show();
    }

    /**
     * Deletes the stored files for the "channel" log type, the same type string that
     * compressChannelLogs zips, and confirms with a debug snackbar.
     */
    private void removeChannelLogs(View view) {
        LogManager.getInstance().deleteFiles("channel");
        Snackbar.debug(this, "Removed logs");
    }

    /**
     * Action callback for the action-button demo. Like the other dismiss handlers here, it closes
     * whichever snackbar is showing in this activity.
     */
    private void dismissActionSnackbar(View view) {
        Snackbar.tryToClose(this);
    }

    private void removeAuthLogs(View view) {
        LogManager.getInstance().deleteFiles("auth");
        Snackbar.debug(this, "Removed logs");
    }

    /**
     * The action button's listener calls dismissActionSnackbar, so tapping "Button" closes the
     * snackbar.
     */
    private void showActionSnackbar(View view) {
        new Snackbar.Builder(this)
                .message("Message with action button")
                .actionText("Button")
                .actionClickListener((v) -> dismissActionSnackbar(v))
                .show();
    }

    private void removeDownloadLogs(View view) {
        LogManager.getInstance().deleteFiles("download");
        Snackbar.debug(this, "Removed logs");
    }

    private void showIconSnackbar(View view) {
        new Snackbar.Builder(this)
                .message("Message with icon")
                .icon(DrawableIds.ic_lock_open)
                .show();
    }

    /**
     * Opens a result screen only when an authentication object exists; with none, the tap does
     * nothing. The text lists user group, user ID, ANID, the VOD-only flag and the session's
     * feature restrictions, separated by blank lines.
     */
    private static void showUserRights(Activity activity, View view) {
        AuthService authManager = ServiceLocator.authManager;
        Authentication auth = authManager.getAuthentication();
        if (null != auth) {
            HuaweiDTAuthenticate deviceTokenAuthentication = auth.getHuaweiDTAuthenticate();
            String text = "User Group: " + deviceTokenAuthentication.getUserGroup();
            text += "\n\nUser ID: " + deviceTokenAuthentication.getUserID();
            text += "\n\nANID: " + authManager.getAuthentication().getUserInfo().getAnid();
            text += "\n\nisVodOnly: " + authManager.isVodOnly();
            text += "\n\n" + ServiceLocator.sessionManager.describeFeatureRestrictions();
            TestTextResultActivity.start(activity, text);
        }
    }

    private void dismissLongSnackbar(View view) {
        Snackbar.tryToClose(this);
    }

    /**
     * Shows the restriction overlay with a null second argument, so nothing extra is passed in or
     * hooked up from this screen.
     */
    private void showNoRightsDialog(View view) {
        DialogUtils.showRestrictionOverlay(this, null);
    }

    private void showLongActionSnackbar(View view) {
        new Snackbar.Builder(this)
                .message("Greyhound divisively hello coldly wonderfully marginally")
                .actionText("Button")
                .actionClickListener((v) -> dismissLongSnackbar(v))
                .show();
    }

    /**
     * The first line states whether Google Play Services are available. The Widevine report is
     * appended directly after it with no separator added here.
     */
    private static void showDrmInfo(Activity activity, View v) {
        String text = "Google Mobile Services (GMS) available: " + AppUtils.isGooglePlayServicesAvailable();
        text += DrmCapabilityHelper.getWidevineDrmInfo();

        TestTextResultActivity.start(activity, text);
    }

    /**
     * Long message without an action button. Its duration comes from the control metadata default
     * floating message time.
     */
    private void showUltraLongSnackbar(View view) {
        new Snackbar.Builder(this)
                .message("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor " +
                        "incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis " +
                        "nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. " +
                        "Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore " +
                        "eu fugiat nulla pariatur")
                .duration(ServiceLocator.serviceRegistry.getControlMetadata().getDefaultFloatingMessageTime())
                .show();
    }

    /**
     * Opens a second TestingActivity with the "Snackbar" option on top of this one, so back
     * returns to the API menu.
     */
    private static void showSnackbarDemo(Activity activity, View v) {
        launch(activity, "Snackbar");
    }

    private void dismissLongActionSnackbar(View view) {
        Snackbar.tryToClose(this);
    }

    /**
     * Used as a method reference, so it gets only the clicked View and takes the Context for the
     * result screen from it. Each settings entry is written as "key - value" on its own line under
     * a localized heading. If the storage service is not initialised, a fixed message is written
     * instead.
     */
    private static void showSqmConfig(View v) {
        StringBuilder sb = new StringBuilder();
        sb.append(LocalizedText.getTextByKey("2000004")).append("\n");
        SessionService s = ServiceLocator.storage;
        if (s.isInitialised()) {
            Map<String, String> configuration = s.getSettings();
            for (Map.Entry<String, String> item : configuration.entrySet()) {
                sb.append(item.getKey()).append(" - ").append(item.getValue()).append("\n");
            }
        } else {
            sb.append("Service is not initialised - possibly an error happened during initialisation!");
        }

        TestTextResultActivity.start(v.getContext(), sb.toString());
    }

    private void showUltraLongActionSnackbar(View view) {
        new Snackbar.Builder(this)
                .message("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor " +
                        "incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis " +
                        "nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. " +
                        "Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore " +
                        "eu fugiat nulla pariatur")
                .actionText("Button")
                .duration(ServiceLocator.serviceRegistry.getControlMetadata().getDefaultFloatingMessageTime())
                .actionClickListener((v) -> dismissLongActionSnackbar(v))
                .show();
    }

    /**
     * Combines fixed instructions, the text in AppUtils.pendingValue and the stored crash logs
     * into one screen. When there are no crashes, a fixed message replaces the JSON.
     */
    private static void showCrashLog(Activity activity, View view) {
        StringBuilder sb = new StringBuilder();
        sb.append("To see some logs, disable any Internet access, and crash the app manually by going back to the API menu.");
        sb.append(" Logs are cleared when the app is killed so next time you will see the detailed process of sending the crashes.\n");
        sb.append("Better logs can be seen in LogCat with the tag \"CrashManager\"\n\n");
        sb.append("Log:\n\n").append(AppUtils.pendingValue).append("\n\n");
        sb.append("Currently stored crashes:\n\n");
        List<?> crashes = Settings.getCrashLogs();
        if (!AppUtils.isEmptyCollection(crashes)) {
            // Gson pretty printing serializes the crash list element by element, whatever element
            // type it holds.
            sb.append(new GsonBuilder().setPrettyPrinting().create().toJson(crashes));
        } else {
            sb.append("There are no crashes to send!");
        }

        TestTextResultActivity.start(activity, sb.toString());
    }

    private void dismissMultiColorSnackbar(View view) {
        Snackbar.tryToClose(this);
    }

    /**
     * Throws an unchecked exception on the UI thread from a click handler. Nothing here catches
     * it, so the app process crashes. It is reached only through the confirm sheet in
     * confirmCrash.
     */
    private static void throwTestCrash(View v) {
        throw new RuntimeException("Crash for testing purposes only!!! Don't care about this in Fabric.");
    }

    private void showMultiColorSnackbar(View view) {
        new Snackbar.Builder(this)
                .message("Message with action button")
                .messageColor(Color.BLUE)
                .backgroundColor(Color.GREEN)
                .actionColor(Color.RED)
                .actionText("Button")
                .actionClickListener((v) -> dismissMultiColorSnackbar(v))
                .show();
    }

    /**
     * The yes callback triggers throwTestCrash. The no callback is null, so declining does nothing
     * here.
     */
    private void confirmCrash(View v) {
        DialogUtils.showYesNoSheet(this, "Crash", "Are you sure you want to crash the app now?",
                (v1) -> throwTestCrash(v1), null);
    }

    /**
     * Sets a static flag checked elsewhere and shows "Set". Killing the app clears it, as the
     * entry's subtitle notes.
     */
    private void skipAtHomeCheck(View v) {
        Settings.IS_SKIP_HOME_WIFI_CHECK = true;
        Toast.makeText(this, "Set", Toast.LENGTH_SHORT).show();
    }

    private void showTwoButtonSheet(View view) {
        showButtonSheet("Primary", "Secondary");
    }

    /**
     * Clears the static playerScreenProtection flag. As the entry's subtitle says, this lasts
     * until the app is killed.
     */
    private void disablePlayerScreenProtection(View v) {
        Settings.playerScreenProtection = false;
        Toast.makeText(this, "Disabled", Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests the localized text for key "2000000" with a null callback. Nothing here uses or
     * shows the result.
     */
    private static void sendSqmDummyLoginError(View v) {
        LocalizedText.requestText("2000000", null);
    }

    /**
     * Click callback for every demo button sheet. Which button was pressed is ignored, and any tap
     * closes the sheet.
     */
    private void dismissButtonSheet(boolean itemSelected) {
        ButtonSheet.tryToClose(this);
    }

    /**
     * A null text for the second button is what makes this the primary-only demo.
     * showSecondaryButtonSheet does the reverse.
     */
    private void showPrimaryButtonSheet(View view) {
        showButtonSheet("Primary", null);
    }

    /**
     * Dumps the cached PVR list as pretty-printed JSON. BooleanSerializer is registered for both
     * boolean and Boolean so both primitive and boxed fields are written through it.
     */
    private static void showPvrCache(Activity activity, View v) {
        HuaweiPvrList pvrList = ServiceLocator.huaweiService.pvr().getPvrListCache();
        String result = new GsonBuilder()
        .setPrettyPrinting()
        .registerTypeAdapter(boolean.class, new BooleanSerializer())
        .registerTypeAdapter(Boolean.class, new BooleanSerializer())
        .create()
        .toJson(pvrList);

        TestTextResultActivity.start(activity, result);
    }

    private void showSecondaryButtonSheet(View view) {
        showButtonSheet(null, "Secondary");
    }

    /**
     * Shared by the three PIP delay entries, which pass 250, 400 or 600 ms. It stores the new
     * delay and confirms it in a debug snackbar.
     */
    private void setPipDelay(long delay) {
        Settings.setPipForegroundDelay(delay);
        Snackbar.debug(this, "Set to " + delay + " ms");
    }

    /**
     * Builds a live PlayerStream by hand with a fixed URL, titles and "dash" format and opens the
     * player directly with it. The EIT log it produces can be read afterwards through showEitLog.
     */
    private void startEitStream(View v) {
        PlayerStream stream = new PlayerStream(false);
        stream.setUrl("http://live-stream.example/PLTV/88888888/224/3221231765/index.m3u8/policymode_hls2dash.mpd?servicetype=1&rrsip=203.0.113.10&zoneoffset=0&servicetype=1&icpid=&accounttype=1&limitflux=-1&limitdur=-1&accountinfo=ACCOUNT_INFO_PLACEHOLDER&GuardEncType=2");
        stream.setTitle("Test stream with EIT");
        stream.setSubtitle("EIT stream");
        stream.setContentType(PlayerStream.ContentType.LIVE);

        stream.setStreamFormat("dash");
        PlayerActivity.startPlayer(this, stream);
    }

    /**
     * Same manual stream setup as startEitStream, but with MOVIE as the content type and a
     * different fixed DASH URL.
     */
    private void startDolbyAtmosStream(View v) {
        PlayerStream stream = new PlayerStream(false);
        stream.setUrl("http://vod-stream.example/dash01/dashstream/streaming/ReferenceContents/211058/636972225856901438/Silent_25fps_Dolby_eng_20_1080k-HEVC-SD_HD_HEVC_DASH.mpd");
        stream.setTitle("Test stream with Dolby Atmos");
        stream.setSubtitle("Dolby Atmos stream");
        stream.setContentType(PlayerStream.ContentType.MOVIE);

        stream.setStreamFormat("dash");
        PlayerActivity.startPlayer(this, stream);
    }

    /**
     * PlayerController keeps the event message log in a static field. TextUtils.isEmpty covers
     * both null and "", and in either case a hint on how to produce a log is shown instead.
     */
    private static void showEitLog(Activity activity, View v) {
        String eventMessage = PlayerController.eventMessageLog;
        TestTextResultActivity.start(activity, TextUtils.isEmpty(eventMessage)
                ? "There is no EIT log.\n\nClick \"Start stream with EIT\" in previous menu and get back to this screen after a while."
                : eventMessage);
    }

    /**
     * TimeUnit.MINUTES.toMillis(5) is 300000 ms. It overwrites the static max age until the
     * process is restarted.
     */
    private void setOfflineModeExpiration(View v1) {
        Settings.OFFLINE_MODE_MAX_AGE = TimeUnit.MINUTES.toMillis(5);
        Toast.makeText(this, "Set", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same 300000 ms value, here written to the static download sync interval.
     */
    private void setDownloadSyncExpiration(View v1) {
        Settings.DOWNLOAD_SYNC_INTERVAL = TimeUnit.MINUTES.toMillis(5);
        Toast.makeText(this, "Set", Toast.LENGTH_SHORT).show();
    }

    private void setShortRentalExpiration(View v1) {
        Settings.shortRentalExpiration = true;
        Toast.makeText(this, "Set", Toast.LENGTH_SHORT).show();
    }

    /**
     * Walks the user's downloads and skips any that fail isSupportedAsset or whose ownership tag
     * is null or not TVOD_PURCHSE. For each one left, it marks the expiry as started and saves it.
     * Example: three downloads, one unsupported and one SVOD, give a count of 1 and the toast
     * "Force expired 1 downloads".
     */
    private static void forceExpireTvodDownloads(View v1) {
        int count = 0;
        for (Download download : DownloadExpiry2.getUserDownloads()) {
            if (!DownloadExpiry2.isSupportedAsset(download)) {
                continue;
            }

            VodasOwnership ownership = (VodasOwnership) download.getTag("ownership");
            if (ownership == null || ownership.getType() != VodasOwnershipType.TVOD_PURCHSE) {
                continue;
            }

            // A download without an expiry tag gets a new DownloadExpiry built from its ownership,
            // so even untagged TVOD purchases are counted and saved.
            DownloadExpiry expiration = (DownloadExpiry) download.getTag("expiration");
            if (expiration == null) {
                expiration = new DownloadExpiry(ownership);
            }

            // The started flag is set on the object before it goes back into the tag. Only after
            // addDownload() below does the change reach the download manager.
            expiration.setStarted(true);

            download.putTag("expiration", expiration);
            ServiceLocator.downloadManager.addDownload(download);
            count++;
        }

        Toast.makeText(v1.getContext(), "Force expired " + count + " downloads", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Only sets a static flag. Per the entry's subtitle, the effect shows as a last sync date of 0
     * and ends after a successful SVOD reactivation.
     */
    private void forceExpireSvodDownloads(View v) {
        Settings.forceDownloadSync = true;
        Toast.makeText(this, "Set", Toast.LENGTH_SHORT).show();
    }

    /**
     * The activity argument is used only to open the result screen. The telephony data is read
     * through the application context.
     */
    private void showTelephonyInfo(Activity activity, View v) {
        TestTextResultActivity.start(activity, DeviceInfo.getTelephonyInfo(getApplicationContext()));
    }

    private void showReplaceDevices(View view) {
        new ReplaceDeviceOverlay(this).show();
    }

    private void setShortPipDelay(View v) {
        setPipDelay(250);
    }

    /**
     * Shows the step log that SplashActivity collected in a static field during this process's
     * startup.
     */
    private static void showStartupLog(Activity activity, View v) {
        TestTextResultActivity.start(activity, SplashActivity.stepLog.toString());
    }

    private void setMediumPipDelay(View v) {
        setPipDelay(400);
    }

    /**
     * Same layout as showSimpleParseLog, but reads the static totals collected by VsonParser.
     */
    private static void showVsonParseLog(Activity activity, View v) {
        String text = "Parse total time: " + VsonParser.totalTime + "ms" + "\n\n"
                + VsonParser.PARSE_TIME_LOG;
        TestTextResultActivity.start(activity, text);
    }

    private void setLongPipDelay(View v) {
        setPipDelay(600);
    }

    /**
     * Passes the window manager along with the application context so the report can include data
     * read from both.
     */
    private void showDeviceInfo(Activity activity, View v) {
        TestTextResultActivity.start(activity,
                DeviceInfo.buildDeviceReport(getApplicationContext(), getWindowManager()));
    }

    private void showDcamDevices(View v) {
        new DcamResetDialog(this).show();
    }

    /**
     * Opens the logout overlay with null for both extra arguments. The logout flow itself lives in
     * DialogUtils.
     */
    private static void logout(Activity activity, View view) {
        DialogUtils.showLogoutOverlay(activity, null, null);
    }

    /**
     * Calls toString() on the last heartbeat result and shows that text.
     */
    private static void showHeartbeat(Activity activity, View v) {
        String heartbeatResult = ServiceLocator.huaweiService.heartbeat().getLastHeartbeat().toString();
        TestTextResultActivity.start(activity, heartbeatResult);
    }

    /**
     * Shows the force-WV-L3 device list from the loaded control metadata, passed as is to the
     * result screen.
     */
    private static void showWvL3List(Activity activity, View v) {
        TestTextResultActivity.start(activity, ServiceLocator.serviceRegistry.getControlMetadata().getAndroidLiveForceWvL3List());
    }

    /**
     * Pushes the fragment through the navigator created in onCreate, so it covers the whole
     * content area with a sliding transition.
     */
    private void showAppInfo(View view) {
        fragmentNavigator.addFragment(new AppInformationFragment(), NavigationManager.TransitionType.SLIDE_AUTO);
    }

    /**
     * The permission result comes back through onRequestPermissionsResult, which hands it to
     * PermissionsHelper.
     */
    private void checkPostNotificationsPermission(View v) {
        PermissionsHelper.requestNotificationPermission(this, true);
    }

    private void showDataPrivacyOverlay(View v) {
        DataPrivacyOverlay.show(this, null);
    }

    /**
     * The title is fixed to the bitrate label, because showOptionSheet, which only builds the
     * bitrate list, is the one call site here.
     */
    protected void showBottomSheet(List<Module<?>> items) {
        new BottomSheet.Builder(this).modules(items).title("Live stream bitrate limit").showClose(true).show();
    }

    /**
     * Used by TestMenuItems and TestMenuEntries while buildMenuItems runs, so they can work with
     * the same adapter the list is added to.
     */
    public ModuleAdapter getAdapter() {
        return moduleAdapter;
    }

    @SuppressLint("NotifyDataSetChanged")
    private View.OnClickListener bitrateListener() {
        return (v) -> showBitrateOptions(v);
    }

    @SuppressLint("NotifyDataSetChanged")
    private View.OnClickListener playerLiveSubsListener() {
        return (v) -> togglePlayerLiveSubs(v);
    }

    @SuppressLint("NotifyDataSetChanged")
    private View.OnClickListener forceWvL3Listener() {
        return (v) -> toggleForceWvL3(v);
    }

    /**
     * An empty option list falls back to a single "SD" option. "HD" is dropped when HEVC playback
     * is not supported. Each option's label comes from getDownloadOptionLabel. Every module except
     * the one at the last index gets an indicator: with the eleven bitrate options, indices 0 to 9
     * show it and index 10 does not.
     */
    private void showOptionSheet(List<String> options, String selected,
                                 FilterTagModule.SelectionListener<String> selectionListener) {
        if (AppUtils.isEmptyCollection(options)) {
            options = Collections.singletonList("SD");
        }

        List<Module<?>> list = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            if ("HD".equals(options.get(i)) && !DrmCapabilityHelper.isHevcPlaybackSupported(false)) {
                continue;
            }

            FilterTagModule pinModule = new ValueSetting<>(AppUtils.getDownloadOptionLabel(options.get(i)), options.get(i),
                    selected, selectionListener);

            list.add(pinModule.setShowIndicator((i != options.size() - 1)));
        }

        showBottomSheet(list);
    }

    @SuppressLint("NotifyDataSetChanged")
    private View.OnClickListener playerUiLogsListener() {
        return (v) -> togglePlayerUiLogs(v);
    }

    @SuppressLint("NotifyDataSetChanged")
    private View.OnClickListener disableRedirectionListener() {
        return (v) -> disableRedirection(v);
    }

    private void disableRedirection(View v) {
        AppSettings.toggleStreamRedirection();
        ((ActionTextModule) moduleAdapter.findModuleByTag("DISABLE_REDIRECTION"))
                .setTitle("Disable streams redirection: " + AppSettings.isStreamRedirection());
        moduleAdapter.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    private View.OnClickListener disableIrTsListener() {
        return (v) -> toggleDisableIrTs(v);
    }

    /**
     * The parameter order is swapped on purpose: the primary text goes to button2 and the
     * secondary text to button1. A null text leaves that button's text unset, which is what the
     * primary-only and secondary-only demos use.
     */
    private void showButtonSheet(String primaryButtonText, String secondaryButtonText) {
        new ButtonSheet.Builder(this)
                .button1Text(secondaryButtonText)
                .button2Text(primaryButtonText)
                .clickListener((itemSelected) -> dismissButtonSheet(itemSelected))
                .show();
    }

    /**
     * Order matters here. setContentView must run before findViewById. moduleAdapter must be
     * assigned before buildMenuItems, because the menu helpers read it through getAdapter(). A
     * missing extra gives a null title, which matches neither option and leaves the list empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.applyOrientationLock(this);

        setContentView(LayoutIds.activity_testing);
        fragmentNavigator = new FragmentNavigator(getSupportFragmentManager(), android.R.id.content);
        String title = getIntent().getStringExtra("TESTING_OPTION");

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        AppUtils.applyStatusBarPadding(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(title);
        }

        // The adapter is built only while the field is null. Since the field lives on the
        // instance, each newly created activity builds a fresh list that reflects the current
        // settings.
        if (moduleAdapter == null) {
            moduleAdapter = new ModuleAdapter();

            if ("API".equalsIgnoreCase(title)) {
                moduleAdapter.addModules(buildMenuItems());
            } else if ("Snackbar".equalsIgnoreCase(title)) {
                moduleAdapter.addModules(buildSnackbarModules());
            }
        }

        ModuleView moduleView = findViewById(ViewIds.moduleView);
        moduleView.setAdapter(moduleAdapter);
    }

    /**
     * Returns true without inflating anything, so the toolbar shows no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The toolbar's up arrow (android.R.id.home) acts as the back action. All other items go to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every permission result is forwarded to PermissionsHelper. This covers both the storage
     * request from zipLogs and the notification request.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        PermissionsHelper.handleRequestResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Formats the current time as year, month, day, hour, minute and second with no separators,
     * giving a 14-digit stamp that keeps the zip file names in time order.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN);

    /**
     * A true result from requestStoragePermission ends the call without zipping. Logging is turned
     * off while zipping so no log writes happen while the files are read, then turned back on
     * after either a success or a caught failure. The output goes to the public Documents folder
     * as "<name>_logs_<timestamp>.zip", for example "auth_logs_" followed by the 14-digit stamp.
     */
    private void zipLogs(String type, String name) {
        if (PermissionsHelper.requestStoragePermission(this)) {
            return;
        }

        LogManager.getInstance().setEnabled(false);
        try {
            String logsFileName = String.format("%s/%s_logs_%s.zip",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath(),
                    name,
                    timestampFormat.format(new Date()));

            ZipUtils.zipToFile(LogManager.getInstance().resolvePath(type), logsFileName);

            new Snackbar.Builder(this)
                    .message("Successful. Zip can be found at: " + logsFileName)
                    .duration(7000)
                    .show();
        } catch (Exception e) {
            // Any exception from building the path or zipping is logged and shown in a snackbar
            // with its message, so a failed export does not crash the screen.
            Logger.error(e);
            Snackbar.message(this, "Unable to share logs: " + e.getMessage());
        }

        LogManager.getInstance().setEnabled(true);
    }
}
