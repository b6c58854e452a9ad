package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import app.details.GridFragment;
import app.lanes.ActionLane;
import app.resources.ViewIds;
import app.ui.holder.CarouselWithTitleViewHolder;
import de.meldalio.entertaintv.services.model.vodas.VodasLane;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.smartphone.activities.ArticlePagesActivity;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.activities.SimplePageActivity;
import de.meldalio.entertaintv.smartphone.activities.TestingActivity;
import de.meldalio.entertaintv.smartphone.activities.WebviewActivity;
import de.meldalio.entertaintv.smartphone.modules.modules.details.MetaInfoModule;
import hu.sydator.commons.widgets.modular.ModuleView;
import start.AppStart;
import viewholder.MetaInfoViewHolder;

/** The browse and details jobs, each from the start against the VOD and TV stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest
{
    /**
     * Taps the launcher icon and reaches the main screen: through the sign-in when the app shows
     * its welcome screen, straight when an earlier test of the same JVM left it signed in.
     */
    static AppStart mainScreen() throws IOException
    {
        AppStart app = AppStart.launch(AppStart.startServers());
        String login = "Registration login button";
        Predicate<AppStart> main = a -> a.current() instanceof MainActivity && !a.visibleTexts().isEmpty();
        app.runUntil(main.or(a -> a.visibleTexts().contains(login)), 60000);
        if (app.visibleTexts().contains(login))
        {
            app.click(login);
        }
        assertTrue("no main screen: " + app.visibleTexts(), app.runUntil(main, 60000));
        // a second of the app's time passes before the user taps, as on a phone (delayed posts run)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return app;
    }

    /** The start menu entry's landing page shows the lanes of its page with their tiles. */
    @Test
    public void landingPageShowsItsLanes() throws Exception
    {
        AppStart app = mainScreen();
        assertTrue(app.visibleTexts().toString(), app.waitForText("NEW FILMS", 20000));
        assertTrue(app.visibleTexts().containsAll(List.of("The Long Road", "Harbour Lights")));
        // back from a film's player and its details, Home shows its lanes again
        app = PlayerScreenJobsTest.playTheLongRoad();
        app.back();
        app.back();
        assertTrue(app.visibleTexts().toString(), app.waitForText("NEW FILMS", 10000));
    }

    /** A tile's image view not measured yet loads the image's own URL; measured, the scaling URL of the bootstrap. */
    @Test
    public void unmeasuredTileImageKeepsItsOwnUrl() throws Exception
    {
        AppStart app = mainScreen();
        String image = app.servers.getBaseUrl() + "/vod/images/1001.png";
        android.widget.ImageView view = new android.widget.ImageView(app.current());
        assertEquals(image, de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder.buildBlendedImageUrl(image, view));
        assertEquals(image, de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder.buildDualSourceImageUrl(image, "16x9", view));
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(200, android.view.View.MeasureSpec.EXACTLY));
        assertTrue(de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder.buildBlendedImageUrl(image, view).endsWith("&combine=00"));
    }

    /** A tile opens the film's details. */
    @Test
    public void tileOpensTheFilmsDetails() throws Exception
    {
        AppStart app = mainScreen();
        app.waitForText("The Long Road", 20000);
        app.click("The Long Road");
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().contains("2023  |  Details duration minutes 90  |  Details meta rating 12"), 10000));
    }

    /** A teaser opens the paged grid: the first page, then the next page as the list reaches it. */
    @Test
    public void teaserOpensThePagedGrid() throws Exception
    {
        AppStart app = mainScreen();
        app.waitForText("All films", 20000);
        app.click("All films");
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().containsAll(List.of("The Long Road", "Quiet Waters")), 10000));
    }

    /** In the paged grid, the toolbar's cast item is not the filter's: the grid leaves it to the screen and stays. */
    @Test
    public void gridLeavesItsCastItemToTheScreen() throws Exception
    {
        AppStart app = mainScreen();
        app.waitForText("All films", 20000);
        app.click("All films");
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().contains("Quiet Waters"), 10000));
        Toolbar toolbar = null;
        for (Fragment fragment : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments())
        {
            toolbar = fragment instanceof GridFragment ? fragment.requireView().findViewById(ViewIds.toolbar) : toolbar;
        }
        toolbar.getMenu().performIdentifierAction(ViewIds.menuCast, 0);
        assertTrue(app.visibleTexts().contains("Quiet Waters"));
    }

    /** A film rented for 48 hours, a day after its rental began, shows the 24 hours left in its details' badge. */
    @Test
    public void rentedFilmShowsTheHoursLeft() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.0000000Z'");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String rented = utc.format(new java.util.Date(System.currentTimeMillis() - Duration.ofMinutes(23 * 60 + 30).toMillis()));
        // Harbour Lights is among the user's films (data/vod/mymovies/ids.json)
        VodasAssetDetailsContent film = new Gson().fromJson("{\"type\": \"Movie\", \"contentInformation\": {\"id\": \"1002\", \"title\": \"Harbour Lights\"},"
                + " \"partnerInformation\": [{\"features\": [{\"representations\": [{\"type\": \"MpegDashTranscoded\","
                + " \"usageRights\": [{\"licenseDurationInHours\": 48, \"purchaseTime\": \"" + rented + "\"}]}]}]}]}", VodasAssetDetailsContent.class);
        MetaInfoModule meta = new MetaInfoModule(film, null);
        MetaInfoViewHolder holder = meta.onCreateViewHolder(new ModuleView(app.current()));
        meta.onBindViewHolder(holder);
        assertEquals("Detail badge still hours 24", ((TextView) holder.badgeView.findViewById(ViewIds.textViewRight)).getText().toString());
    }

    /** A lane given a padding for its title's drawable applies it as that padding when bound. */
    @Test
    public void actionLaneAppliesItsDrawablePadding() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        ActionLane lane = new ActionLane(new Gson().fromJson("{\"title\": \"My films\"}", VodasLane.class)).setDrawablePadding(12);
        CarouselWithTitleViewHolder holder = lane.onCreateViewHolder(new ModuleView(app.current()));
        lane.onBindViewHolder(holder);
        assertEquals(12, holder.title.getCompoundDrawablePadding());
    }

    /** A partner's window given to seven fraction digits and a zone offset starts at that instant, not up to hours later. */
    @Test
    public void partnerWindowWithSevenFractionDigitsStartsOnTime()
    {
        VodasPartnerInformation partner = new Gson().fromJson("{\"validFrom\": \"2024-01-01T10:00:00.9999999+01:00\"}", VodasPartnerInformation.class);
        assertEquals(java.time.Instant.parse("2024-01-01T09:00:00.999Z").toEpochMilli(), partner.getValidFrom().getTime());
    }

    /** A series opens at its first season: the season tabs and that season's episodes; the second tab shows the second season's instead. */
    @Test
    public void seriesShowsItsSeasons() throws Exception
    {
        AppStart app = mainScreen();
        app.waitForText("Detective Stories", 20000);
        app.click("Detective Stories");
        assertTrue(app.visibleTexts().toString(), app.waitForText("Detective Stories - Season 1", 10000));
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("2021  |  Details meta rating 6"));
        GuideJobsTest.scrollTo(app, "Case 1.1");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(List.of("Season 1", "Season 2", "Case 1.1", "Case 1.2")));
        app.click("Season 2");
        GuideJobsTest.scrollTo(app, "Case 2.1");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Case 2.1"));
        GuideJobsTest.scrollTo(app, "Case 2.2");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Case 2.2"));
        GuideJobsTest.scrollTo(app, "Case 1.1");
        assertFalse(app.visibleTexts().toString(), app.visibleTexts().contains("Case 1.1"));
    }

    /** An actor of a film's cast opens the person's page: the programmes the person is in. */
    @Test
    public void castMemberOpensThePersonsFilmography() throws Exception
    {
        AppStart app = mainScreen();
        app.waitForText("The Long Road", 20000);
        app.click("The Long Road");
        app.waitForText("2023  |  Details duration minutes 90  |  Details meta rating 12", 10000);
        GuideJobsTest.scrollTo(app, "Anna Berg");
        app.click("Anna Berg");
        app.waitForText("Cast role actor", 15000);
        GuideJobsTest.scrollTo(app, "Afternoon Film");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Afternoon Film"));
    }

    /** A teaser that links a web page opens it in the app's web view. */
    @Test
    public void externalTeaserOpensItsWebPage() throws Exception
    {
        AppStart app = mainScreen();
        GuideJobsTest.scrollTo(app, "Our offers");
        app.click("Our offers");
        assertTrue(app.waitFor(WebviewActivity.class, 10000));
        WebView page = app.current().findViewById(ViewIds.webView);
        assertEquals(app.servers.getBaseUrl() + "/vod/offers.html", shadowOf(page).getLastLoadedUrl());
    }

    /** With the testing menu's "Enable Article Page POC" tapped, a teaser that links an article page opens it: its title, button and web content. */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void articleTeaserOpensTheArticlePage() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        TestingActivity.launch(app.current(), "API");
        assertTrue(app.waitFor(TestingActivity.class, 10000));
        GuideJobsTest.scrollTo(app, "Enable Article Page POC");
        app.click("Enable Article Page POC");
        app.back();
        assertTrue(app.waitFor(MainActivity.class, 10000));
        GuideJobsTest.scrollTo(app, "Behind the scenes");
        app.click("Behind the scenes");
        assertTrue(app.waitFor(ArticlePagesActivity.class, 10000));
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(List.of("Making The Long Road", "Watch The Long Road")));
        WebView page = app.current().findViewById(ViewIds.articleContentWebView);
        assertEquals(app.servers.getBaseUrl() + "/vod/article.html", shadowOf(page).getLastLoadedUrl());
    }

    /** Signed in before, the app comes up without network: the offline screen's downloads button opens the downloads page. */
    @Test
    public void offlineStartOpensTheDownloadsPage() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        // the user leaves the app, the phone loses its network, the user taps the launcher icon again
        app.current().finish();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(app.visibleTexts().toString(), app.waitForText("Application no internet my downloads", 30000));
        app.click("Application no internet my downloads");
        assertTrue(app.waitFor(SimplePageActivity.class, 10000));
        assertTrue(app.visibleTexts().toString(), app.waitForText("My downloads title", 10000));
    }
}
