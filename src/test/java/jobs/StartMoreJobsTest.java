package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.utils.NetworkChangeReceiver;
import start.AppStart;

/** The start's remaining jobs, each from the launcher against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StartMoreJobsTest
{
    /** Renting a film runs the sign-in, the purchase and the payment page; billing takes no payment, so the claim fails. */
    @Test
    public void rentingAFilmEndsUnpaid() throws Exception
    {
        AppStart app = BrowseJobsTest.mainScreen();
        // the phone has a browser, which the purchase's pages open in
        ComponentName browser = new ComponentName("com.android.chrome", "com.android.chrome.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        app.open(new Intent(Intent.ACTION_VIEW, Uri.parse("ngtvapp://vod/detail/1003")).addCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().containsAll(List.of("Night Train", "Details button rent from 3.99")), 20000));
        int claims = app.servers.getRequestCount("/claim");
        // the rent button names the offer's price
        app.click("Details button rent from 3.99");
        app.click("Details dialog offer button title HD 3.99");
        // the pages come back through the splash, which brings the main screen back; its details page gets the result
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().contains("Purchase process failed title"), 30000));
        assertEquals(claims + 1, app.servers.getRequestCount("/claim"));
    }

    /** A film played for the first time shows the player's coach mark (assets/tutorials.json) once the stream is loaded. */
    @Test
    public void playerShowsItsCoachMark() throws Exception
    {
        AppStart app = BrowseJobsTest.mainScreen();
        app.open(new Intent(Intent.ACTION_VIEW, Uri.parse("ngtvapp://vod/detail/1001")).addCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().containsAll(List.of("The Long Road", "Details watch now")), 20000));
        app.click("Details watch now");
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.current() instanceof PlayerActivity && a.visibleTexts().contains("Tutorial player seek"), 30000));
    }

    /** The launcher's shortcuts, which the app publishes once it runs online, open the guide and the start page. */
    @Test
    public void guideShortcutOpensTheGuide() throws Exception
    {
        AppStart app = BrowseJobsTest.mainScreen();
        // the phone tells the app's network callbacks of the network it is on, as it does when they register
        network(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class), true);
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        assertTrue(app.runUntil(a -> shortcuts.getDynamicShortcuts().size() == 4, 10000));
        Intent guide = shortcuts.getDynamicShortcuts().stream().filter(s -> s.getId().equals("epg")).findFirst().get().getIntent();
        app.open(guide);
        assertTrue(app.visibleTexts().toString(), app.waitForText("Epg list by channel", 30000));
        // the shortcut to the start page brings back the start of the first tab
        app.open(shortcuts.getDynamicShortcuts().stream().filter(s -> s.getId().equals("magentatvplus")).findFirst().get().getIntent());
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().contains("Start menu start button") && !a.visibleTexts().contains("Epg list by channel"), 30000));
    }

    /** The network goes and comes back as another one: the app goes offline, then logs in again and reports the change to SQM. */
    @Test
    public void networkChangeLogsInAgainAndIsReported() throws Exception
    {
        AppStart app = BrowseJobsTest.mainScreen();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        network(connectivity, false);
        assertTrue(app.waitForText("Application no internet title", 10000));
        int logins = app.servers.getRequestCount("DTAuthenticate");
        int reports = app.servers.sqm().uploads("error").size();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        network(connectivity, true);
        assertTrue(app.runUntil(a -> !a.visibleTexts().contains("Application no internet title"), 10000));
        assertTrue(app.runUntil(a -> a.servers.getRequestCount("DTAuthenticate") > logins, 10000));
        assertTrue(app.runUntil(a -> a.servers.sqm().uploads("error").size() > reports, 10000));
        assertTrue(app.servers.sqm().uploads("error").get(reports).contains("Network has changed to WiFi"));
    }

    /**
     * The phone's network comes or goes: the app's network callbacks hear it, and its network change receiver
     * gets CONNECTIVITY_ACTION (the cast receiver registered beside it needs the cast module, which Robolectric lacks).
     */
    private static void network(ConnectivityManager connectivity, boolean available)
    {
        shadowOf(connectivity).setDefaultNetworkActive(available);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
        {
            if (available)
            {
                callback.onAvailable(connectivity.getActiveNetwork());
            }
            else
            {
                callback.onLost(connectivity.getActiveNetwork());
            }
        }
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
        {
            if (receiver.broadcastReceiver instanceof NetworkChangeReceiver)
            {
                receiver.broadcastReceiver.onReceive(receiver.context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }
}
