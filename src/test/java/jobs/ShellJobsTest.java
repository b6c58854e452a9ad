package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import app.core.ServiceLocator;
import app.details.PlaceholderFragment;
import app.details.RecordingsListFragment;
import app.resources.ViewIds;
import de.meldalio.entertaintv.services.model.vodas.menu.VodasMenuItem;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import start.AppStart;

/** The shell's jobs: links, the menu's tabs and the More menu. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest
{
    /**
     * Links opened while the app runs: an app or a web link to a film shows its details, a person's link the person's page,
     * navigate/ links their screens (a bottom tab's at its root, a page of the start screen's strip there, from a fresh start too),
     * an unknown one the placeholder.
     */
    @Test
    public void deepLinkOpensTheFilm() throws Exception
    {
        AppStart app = BrowseJobsTest.mainScreen();
        link(app, "ngtvapp://vod/detail/1002", "Harbour Lights");
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().contains("Details watch now"), 20000));
        link(app, "https://browser.video.example/film/1001", "The Long Road");
        // a person's link opens the person's page (GetDTCastDetail) with the person's programmes
        link(app, "https://browser.video.example/person/p1", "Anna Berg");
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().contains("Cast role actor"), 20000));
        GuideJobsTest.scrollTo(app, "Afternoon Film");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Afternoon Film"));
        // after the person's page a film opens again
        link(app, "ngtvapp://vod/detail/1003", "Night Train");
        link(app, "ngtvapp://navigate/epg", "Epg list by channel");
        link(app, "ngtvapp://navigate/mein-konto", "My account logout button");
        link(app, "ngtvapp://navigate/unknown", "Not implemented yet. It will open\n\nunknown");
        link(app, "ngtvapp://navigate/merkliste", "My favorites title");
        // a link to a tab with pages stacked on it shows the tab's screen
        GuideJobsTest.tab(app, "Home");
        link(app, "ngtvapp://navigate/epg", "Epg list by channel");
        // a link to a page of the start screen's top strip selects it there, from a fresh start and while the app runs
        VodasMenuItem film = new VodasMenuItem();
        film.setTitle("Film");
        film.setScreenHref(app.servers.getBaseUrl() + "/vod/home");
        List<VodasMenuItem> top = ServiceLocator.vodasService.getMenu().getTopMenu().getSubItems();
        top.add(film);
        try
        {
            // the user has left the app; the link starts its main screen afresh
            app.current().finish();
            stripTab(app, "ngtvapp://navigate/film", "Film");
            stripTab(app, "ngtvapp://navigate/start", "Start menu start button");
            stripTab(app, "ngtvapp://navigate/film", "Film");
        }
        finally
        {
            top.remove(film);
        }
        // a link to parental control asks for the PIN and pushes no placeholder behind it
        link(app, "ngtvapp://navigate/navigate.settings.ageRestrictions", "Parental control overlay menu blocked");
        app.runUntil(a -> false, 1000);
        assertFalse(((MainActivity) app.current()).getNavigationManager().getCurrentFragment() instanceof PlaceholderFragment);
    }

    /** The strip's tab that the link selects stays selected once the start tab's delayed selection has run. */
    private static void stripTab(AppStart app, String uri, String tab)
    {
        Predicate<AppStart> selected = a -> {
            TabLayout strip = a.current().findViewById(ViewIds.tabLayout);
            return strip != null && strip.getSelectedTabPosition() >= 0 && tab.contentEquals(strip.getTabAt(strip.getSelectedTabPosition()).getText());
        };
        link(app, uri, tab);
        assertTrue(uri, app.runUntil(selected, 20000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(uri, selected.test(app));
    }

    private static void link(AppStart app, String uri, String shown)
    {
        app.open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(uri + " " + app.visibleTexts(), app.runUntil(a -> a.visibleTexts().contains(shown), 20000));
    }

    /**
     * The More tab lists the menu's entries; an entry opens its screen. More opens from the landing page's
     * top strip as well, and a menu entry that names another action opens its screen from the bottom bar.
     */
    @Test
    public void moreMenuOpensAnEntry() throws Exception
    {
        AppStart app = BrowseJobsTest.mainScreen();
        app.click("More"); // the top strip's, above the bottom bar
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().contains("My content")
                && ((MainActivity) a.current()).getNavigationManager().getCurrentIndex() == 0, 5000));
        // a menu whose top entries name the recordings' action as well, and a page that the stand-in does not serve
        VodasMenuItem recordings = new VodasMenuItem();
        recordings.setTitle("Recordings");
        recordings.setScreenHref("navigate.myRecordings");
        VodasMenuItem missing = new VodasMenuItem();
        missing.setTitle("Missing");
        missing.setScreenHref(app.servers.getBaseUrl() + "/vod/missing");
        List<VodasMenuItem> top = ServiceLocator.vodasService.getMenu().getTopMenu().getSubItems();
        top.add(recordings);
        top.add(missing);
        try
        {
            app.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            // the back key: back on a page of the top strip shows Start with the app still open, and so does a page
            // that fails to load; back from a bottom tab shows Home, and back on Start leaves the app
            Activity main = app.current();
            TabLayout strip = main.findViewById(ViewIds.tabLayout);
            for (String page : new String[]{"Films", "Missing"})
            {
                for (int i = 0; i < strip.getTabCount(); i++)
                {
                    if (page.contentEquals(strip.getTabAt(i).getText()))
                    {
                        strip.getTabAt(i).select();
                    }
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                if (page.equals("Films"))
                {
                    app.back();
                }
                else
                {
                    // the red bar tells of the page that failed to load (metadata.json's 1002002)
                    assertTrue(app.runUntil(a -> Snackbar.getInstance(main) != null && "Die Seite konnte nicht geladen werden. (1002002)"
                            .contentEquals(((TextView) Snackbar.getInstance(main).findViewById(ViewIds.textView)).getText()), 20000));
                }
                assertTrue(page, app.runUntil(a -> strip.getSelectedTabPosition() == 0, 20000));
                assertFalse(page, main.isFinishing());
            }
            GuideJobsTest.tab(app, "Recordings");
            assertTrue(app.runUntil(a -> ((MainActivity) a.current()).getNavigationManager().getCurrentFragment() instanceof RecordingsListFragment, 5000));
            app.back();
            assertFalse(main.isFinishing());
            app.back();
            assertTrue(main.isFinishing());
        }
        finally
        {
            top.remove(recordings);
            top.remove(missing);
        }
        GuideJobsTest.tab(app, "More");
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().containsAll(List.of("My content", "Watchlist", "My videos", "Settings")), 5000));
        app.click("Watchlist");
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().contains("My favorites title"), 5000));
    }
}
