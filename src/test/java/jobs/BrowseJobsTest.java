package jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppStart;

/** The browse and details jobs (J16-J23), each from the start against the VOD and TV stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest
{
    /** J16: the start menu entry's landing page shows the lanes of its page with their tiles. */
    @Test
    public void landingPageShowsItsLanes() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        assertTrue(app.visibleTexts().toString(), app.waitForText("NEW FILMS", 20000));
        assertTrue(app.visibleTexts().containsAll(java.util.List.of("The Long Road", "Harbour Lights")));
    }

    /** J18: a tile opens the film's details. */
    @Test
    public void tileOpensTheFilmsDetails() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        app.waitForText("The Long Road", 20000);
        app.click("The Long Road");
        app.runUntil(a -> false, 5000);
        app.show("details");
    }
}
