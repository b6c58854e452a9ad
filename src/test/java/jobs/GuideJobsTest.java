package jobs;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.details.FilmographyFragment;
import app.resources.ViewIds;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import start.AppStart;

/**
 * The guide's jobs from the start: the programme guide for a day, theme channels and
 * search, reached through the main screen's tabs and menus.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest
{
    /** Taps the main screen's bottom tab that shows the title. */
    static void tab(AppStart app, String title)
    {
        ViewGroup bar = app.current().findViewById(ViewIds.tabBottomNavigation);
        for (int i = 0; i < bar.getChildCount(); i++)
        {
            View child = bar.getChildAt(i);
            if (child instanceof TextView && title.contentEquals(((TextView) child).getText()))
            {
                child.performClick();
                app.runUntil(a -> true, 100);
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Opens the entry of the more menu (its tab back at its root first). */
    static void more(AppStart app, String entry)
    {
        tab(app, "More");
        tab(app, "More");
        app.click(entry);
    }

    /** The shown view of that id on the screen on top. */
    static View shown(View view, int id)
    {
        if (!view.isShown())
        {
            return null;
        }
        if (view.getId() == id)
        {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** The view of that type in the row that shows the text (the nearest around it). */
    static <T extends View> T inRow(AppStart app, String text, Class<T> type)
    {
        View row = AppStart.find(app.current().getWindow().getDecorView(), text);
        for (T found = null; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null)
        {
            if ((found = first(row, type)) != null)
            {
                return found;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " beside \"" + text + "\"");
    }

    private static <T extends View> T first(View view, Class<T> type)
    {
        if (type.isInstance(view) && view.isShown())
        {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** Types the text into the shown field of that id. */
    static void type(AppStart app, int id, String text)
    {
        app.runUntil(a -> shown(a.current().getWindow().getDecorView(), id) != null, 5000);
        ((EditText) shown(app.current().getWindow().getDecorView(), id)).setText(text);
    }

    /** Scrolls the lists on the screen, as a finger would, until the text shows. */
    static void scrollTo(AppStart app, String text)
    {
        scrollTo(app, text, false);
    }

    /** The same, where tappable asks for a view that a tap reaches (a list's row, not the guide's time line of the same text). */
    static void scrollTo(AppStart app, String text, boolean tappable)
    {
        // a page's rows come from the stand-ins: the next row is scrolled to once a list holds this one
        for (int position = 0, tries = 0; tries < 100 && AppStart.find(app.current().getWindow().getDecorView(), text, tappable) == null; tries++)
        {
            position += scroll(app.current().getWindow().getDecorView(), position) ? 1 : 0;
            app.runUntil(a -> AppStart.find(a.current().getWindow().getDecorView(), text, tappable) != null, 100);
        }
    }

    private static boolean scroll(View view, int position)
    {
        boolean scrolled = false;
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.isShown())
        {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view;
            if (list.getAdapter() != null && position < list.getAdapter().getItemCount())
            {
                list.scrollToPosition(position);
                scrolled = true;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            scrolled |= scroll(((ViewGroup) view).getChildAt(i), position);
        }
        return scrolled;
    }

    static void waitFor(AppStart app, String text)
    {
        assertTrue("no \"" + text + "\" on " + app.visibleTexts(), app.waitForText(text, 15000));
    }

    private static final List<String> CHANNELS = Arrays.asList("Channel One", "Channel Two", "Kids Channel", "Channel Four");

    /** Waits until the guide shows just these of the four channels. */
    private static void channels(AppStart app, String... names)
    {
        boolean shown = app.runUntil(a -> a.visibleTexts().stream().filter(CHANNELS::contains).distinct().sorted()
                .collect(Collectors.toList()).equals(Arrays.stream(names).sorted().collect(Collectors.toList())), 15000);
        assertTrue(app.visibleTexts().toString(), shown);
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void guideListsTheDaysProgrammesOfEachChannelAndOpensOne() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        tab(app, "TV Guide");
        // the day line shows, the search field only after the search action and until its close action
        View guide = (View) app.current().findViewById(ViewIds.epgView).getParent();
        assertTrue(app.runUntil(a -> guide.findViewById(ViewIds.textViewDay).isShown() && !guide.findViewById(ViewIds.editTextSearch).isShown(), 15000));
        // the search keeps the channels whose name holds the text, ignoring case, in the grid and in a list
        for (int mode = 0; mode < 2; mode++)
        {
            waitFor(app, "Channel One");
            shown(guide, ViewIds.menuSearch).performClick();
            type(app, ViewIds.editTextSearch, "kids");
            assertTrue(guide.findViewById(ViewIds.editTextSearch).isShown() && !guide.findViewById(ViewIds.textViewDay).isShown());
            channels(app, "Kids Channel");
            type(app, ViewIds.editTextSearch, "Two");
            channels(app, "Channel Two");
            type(app, ViewIds.editTextSearch, "Nine");
            waitFor(app, "No content title search channels Nine");
            shown(guide, ViewIds.imageViewActionIcon).performClick();
            assertTrue(guide.findViewById(ViewIds.textViewDay).isShown() && !guide.findViewById(ViewIds.editTextSearch).isShown());
            for (String channel : CHANNELS)
            {
                scrollTo(app, channel);
                waitFor(app, channel);
            }
            shown(guide, ViewIds.menuSwitchMode).performClick();
        }
        PlayerScreenJobsTest.programmeOnAir(app);
        // its details open beside the guide
        assertTrue(app.runUntil(a -> ((de.meldalio.entertaintv.smartphone.activities.MainActivity) a.current()).getSidePanel().isShown(), 15000));
    }

    @Test
    public void searchShowsResultsByCategoryAndKeepsTheOpenedOneInItsHistory() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        tab(app, "Search");
        // an empty field with no history shows the empty-history text, results hide it
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(java.util.Arrays.asList("No previous search title", "No previous search description")));
        type(app, ViewIds.editText, "Channel");
        waitFor(app, "Channel One");
        assertTrue(app.visibleTexts().contains("Channels"));
        assertTrue(shown(app.current().getWindow().getDecorView(), ViewIds.textViewPlaceholderTitle) == null && shown(app.current().getWindow().getDecorView(), ViewIds.textViewPlaceholderBody) == null);
        type(app, ViewIds.editText, "Quiz");
        waitFor(app, "Quiz Time");
        app.click("TV");
        waitFor(app, "Quiz Time");
        app.click("Quiz Time");
        app.runUntil(a -> !a.visibleTexts().contains("TV"), 10000);
        app.back();
        type(app, ViewIds.editText, "");
        waitFor(app, "Quiz Time");
        app.show("search");
        // a film's title finds the film under its group, which opens its details
        type(app, ViewIds.editText, "Long Road");
        waitFor(app, "Films and series");
        app.click("Films and series");
        assertTrue(app.runUntil(a -> a.servers.getRequestCount("/vod_more_ott/") > 0 && shown(a.current().getWindow().getDecorView(), ViewIds.layoutProgress) == null, 10000));
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("2023  |  Details duration minutes 90  |  Details meta rating 12"));
        app.click("The Long Road");
        waitFor(app, "Details watch now");
        app.back();
        // a person's name finds the person, counted in its group, who opens the person's page with the programmes and films they are in
        type(app, ViewIds.editText, "Anna");
        waitFor(app, "People");
        app.click("Anna Berg");
        assertTrue(app.runUntil(a -> ((MainActivity) a.current()).getNavigationManager().getCurrentFragment() instanceof FilmographyFragment, 10000));
        waitFor(app, "Cast role actor");
        scrollTo(app, "Afternoon Film");
        waitFor(app, "Afternoon Film");
        scrollTo(app, "The Long Road");
        waitFor(app, "The Long Road");
    }

    @Test
    public void themeChannelsListsTheChannelsAndSubscribesOne() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        more(app, "Settings");
        scrollTo(app, "Settings theme channels title");
        app.click("Settings theme channels title");
        waitFor(app, "Cooking theme");
        View row = AppStart.find(app.current().getWindow().getDecorView(), "Cooking theme");
        while (row.findViewById(ViewIds.imageViewAction) == null)
        {
            row = (View) row.getParent();
        }
        row.findViewById(ViewIds.imageViewAction).performClick();
        assertTrue(app.runUntil(a -> a.servers.vod().themes().contains("cooking"), 10000));
        waitFor(app, "Settings theme channels added");
    }
}
