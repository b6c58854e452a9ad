package jobs;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import start.AppStart;

/** The shell's jobs (J24, J25): a deep link and the More menu. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest
{
    /** J24: an app link to a film, opened while the app runs, shows the film's details; a person's link, the person's page. */
    @Test
    public void deepLinkOpensTheFilm() throws Exception
    {
        AppStart app = BrowseJobsTest.mainScreen();
        app.open(new Intent(Intent.ACTION_VIEW, Uri.parse("ngtvapp://vod/detail/1002")).addCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().containsAll(List.of("Harbour Lights", "Details watch now")), 20000));
        // a person's link opens the person's page (GetDTCastDetail) with the person's programmes
        app.open(new Intent(Intent.ACTION_VIEW, Uri.parse("ngtvapp://browser.video.example/person/p1")).addCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().containsAll(List.of("Anna Berg", "Cast role actor")), 20000));
        GuideJobsTest.scrollTo(app, "Afternoon Film");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Afternoon Film"));
    }

    /** J25: the More tab lists the menu's entries; an entry opens its screen. */
    @Test
    public void moreMenuOpensAnEntry() throws Exception
    {
        AppStart app = BrowseJobsTest.mainScreen();
        GuideJobsTest.tab(app, "More");
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().containsAll(List.of("My content", "Watchlist", "My videos", "Settings")), 5000));
        app.click("Watchlist");
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().contains("My favorites title"), 5000));
    }
}
