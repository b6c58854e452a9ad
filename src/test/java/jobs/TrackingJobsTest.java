package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;

import com.adjust.sdk.Adjust;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.ServiceLocator;
import app.core.TeaserImpressionTracker;
import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;
import app.resources.ViewIds;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.modules.modules.details.DetailsEmptyModule;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import kotlin.ranges.IntRange;
import module.adapter.ModuleAdapter;
import start.AppStart;

/**
 * The tracking jobs from the start: playback analytics and the SQM report of a stream that fails,
 * the rating prompt, SQM's configuration exchange and crash reports saved and sent
 * later.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest
{
    @After
    public void serversAsServed() throws Exception
    {
        AppStart.startServers().setOnline(true);
        for (String key : new String[]{"optionalFeatures", "appReviewMinNumberOfAppStarts", "appReviewMinNumberOfDaysFromInstall"})
        {
            AppStart.startServers().setMetadata(key, null);
        }
    }

    /** A channel watched from the guide is tracked by the NPAW plugin and by ATI's page and play hits. */
    @Test
    public void watchingAChannelReachesTheAnalyticsStandIns() throws Exception
    {
        AppStart.startServers().setMetadata("optionalFeatures", JsonParser.parseString("{\"youboraEnabled\":true}"));
        AppStart app = AppStart.toMainScreen();
        int hits = app.servers.getAtiHitCount();
        GuideJobsTest.tab(app, "TV Guide");
        app.click("Epg list by channel");
        GuideJobsTest.waitFor(app, "Morning News");
        // Channel One's plan (tv.json) runs every 6 hours from midnight UTC: the programme on air opens
        long now = System.currentTimeMillis();
        int minute = (int) (now / 60000 % 360);
        long start = now / 60000 / 360 * 360 + (minute < 120 ? 0 : minute < 180 ? 120 : minute < 240 ? 180 : 240);
        String time = String.format("%02d:%02d", start / 60 % 24, start % 60);
        GuideJobsTest.scrollTo(app, time, true);
        app.click(time);
        GuideJobsTest.waitFor(app, "Details watch live tv");
        app.click("Details watch live tv");
        assertTrue(app.waitFor(PlayerActivity.class, 10000));

        assertTrue(app.runUntil(a -> a.servers.getAtiHits().stream().skip(hits).anyMatch(hit -> hit.contains("a=play") && hit.contains("p=TV::LiveTV")), 15000));
        List<String> sent = app.servers.getAtiHits().subList(hits, app.servers.getAtiHitCount());
        assertTrue(sent.toString(), sent.stream().anyMatch(hit -> hit.contains("f13=[WatchLiveTV]")));
        assertTrue(ServiceLocator.deviceHelper.getVideoAdapter().getPlayerAdapter().getPlayer().isPlaying());
        assertEquals("Channel One", ServiceLocator.deviceHelper.getAnalyticsOptions().getContentTitle());
    }

    /**
     * A channel whose stream the CDN keeps refusing (Channel Four, tv.json) is resolved again
     * until the fail-overs are used up; the error shown is reported to SQM as the configured event,
     * with the app's version, and reads the configured text.
     */
    @Test
    public void aChannelThatKeepsFailingIsReportedToSqm() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        int errors = app.servers.sqm().uploads("error").size();
        GuideJobsTest.tab(app, "Search");
        GuideJobsTest.type(app, ViewIds.editText, "Four");
        GuideJobsTest.waitFor(app, "Channel Four");
        app.click("Channel Four");
        assertTrue(app.waitFor(PlayerActivity.class, 10000));

        assertTrue(app.runUntil(a -> a.servers.sqm().uploads("error").size() > errors, 30000));
        String report = app.servers.sqm().uploads("error").get(errors);
        assertTrue(report, report.contains("Media Start Error") && report.contains("4002000") && report.contains("\"ClientVersion\":\"3.15.0\""));
        // the error ends the playback with the configuration's text of 4002000
        boolean shown = app.waitForText("Dieser Sender kann gerade nicht abgespielt werden. Details section more info", 30000);
        assertTrue(app.visibleTexts().toString(), shown);
    }

    /**
     * The start that reaches the configured number asks for a rating; the liked answer opens
     * the store page and puts the question off, so the next start asks nothing; once that day has
     * passed it asks again, and the disliked answer opens a feedback mail whose subject names the
     * app's version.
     */
    @Test
    public void theRatingPromptAsksAfterEnoughStartsAndOpensTheStore() throws Exception
    {
        // the starts are counted for the signed-in user
        AppStart.toMainScreen().servers.setMetadata("appReviewMinNumberOfAppStarts", new JsonPrimitive(Settings.getAppStartCount() + 2));
        AppStart.startServers().setMetadata("appReviewMinNumberOfDaysFromInstall", new JsonPrimitive(0));
        assertFalse(AppStart.toMainScreen().visibleTexts().contains("Rating title"));

        AppStart app = AppStart.toMainScreen();
        GuideJobsTest.waitFor(app, "Rating title");
        app.click("Rating positive button");
        GuideJobsTest.waitFor(app, "Rating positive feedback title");
        GuideJobsTest.shown(app.current().getWindow().getDecorView(), ViewIds.buttonOk).performClick();
        Intent store = shadowOf(app.current()).peekNextStartedActivity();
        assertEquals("market://details?id=" + app.current().getPackageName(), store.getDataString());
        assertTrue(Settings.getAppRatingDate() > System.currentTimeMillis() + TimeUnit.DAYS.toMillis(179));
        assertFalse(AppStart.toMainScreen().visibleTexts().contains("Rating title"));

        Settings.setAppRatingDate(0);
        app = AppStart.toMainScreen();
        GuideJobsTest.waitFor(app, "Rating title");
        app.click("Rating negative button");
        GuideJobsTest.waitFor(app, "Rating negative feedback title");
        GuideJobsTest.shown(app.current().getWindow().getDecorView(), ViewIds.buttonOk).performClick();
        Intent mail = shadowOf(app.current()).peekNextStartedActivity();
        assertTrue(mail.getDataString(), Uri.decode(mail.getDataString()).contains(" - 3.15.0&body="));
    }

    /**
     * The boot's SQM configuration exchange posts the device's Inform; a crash whose report
     * fails is saved and sent at the next start.
     */
    @Test
    public void aCrashReportThatFailsIsSavedAndSentAtTheNextStart() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        String device = DeviceIdProvider.getDeviceId(SessionApplication.getAppContext());
        assertTrue(app.servers.sqm().configBodies().stream().anyMatch(body -> body.contains("<cwmp:Inform>")
                && body.contains("<SerialNumber>" + device + "</SerialNumber>")));

        app.servers.setOnline(false);
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash J69");
        });
        crashing.start();
        crashing.join();
        assertTrue(app.runUntil(a -> Settings.getCrashLogs() != null && !Settings.getCrashLogs().isEmpty(), 10000));

        app.servers.setOnline(true);
        AppUtils.logoutUser(true);
        app = AppStart.launch(app.servers);
        assertTrue(app.runUntil(a -> a.servers.sqm().uploads("crash").stream().anyMatch(body -> body.contains("crash J69")), 30000));
        assertTrue(app.runUntil(a -> Settings.getCrashLogs().isEmpty(), 5000));
    }

    /**
     * Without the user's consent Adjust takes no event (opening the settings); the consent to
     * product improvement given there puts it online, its opt-in and the settings opened again are
     * tracked as their Adjust events.
     */
    @Test
    public void consentToProductImprovementPutsAdjustOnline() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        GuideJobsTest.more(app, "Settings");
        assertTrue(app.visibleTexts().toString(), app.waitForText("Settings general", 5000));
        assertFalse(Adjust.trackedEvents().contains("fakrev"));

        app.click("Usage data");
        String option = "Settings data privacy product improvement title";
        assertTrue(app.waitForText(option, 5000));
        GuideJobsTest.inRow(app, option, CompoundButton.class).performClick();
        assertTrue(app.waitForText("Confirm", 5000));
        app.click("Confirm");
        assertTrue(app.runUntil(a -> Adjust.trackedEvents().contains("d3vfbg"), 10000));
        GuideJobsTest.more(app, "Settings");
        assertTrue(Adjust.trackedEvents().toString(), Adjust.trackedEvents().contains("fakrev"));
    }

    /** A visible range that reaches past the screen's last module is tracked without a crash. */
    @Test
    public void teaserImpressionsOfARangePastTheLastModule() throws Exception
    {
        AppStart.toMainScreen();
        ModuleAdapter adapter = new ModuleAdapter(null).addModule(new DetailsEmptyModule()).addModule(new DetailsEmptyModule());
        new TeaserImpressionTracker().enqueue(adapter, new IntRange(1, 4));
    }
}
