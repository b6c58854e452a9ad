package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppStart;

/** The start's remaining jobs (J10, J15, J24's shortcut, J71), each from the launcher against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StartMoreJobsTest
{
    /** J15: renting a film runs the sign-in, the purchase and the payment page; billing takes no payment, so the claim fails. */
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
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().contains("Night Train"), 20000));
        Activity details = app.current();
        int claims = app.servers.getRequestCount("/claim");
        app.click("Details button rent from");
        app.click("Details dialog offer button title");
        // the pages come back through the splash, which opens the main screen anew; the details page gets the result
        assertTrue(app.visibleTexts(details).toString(), app.runUntil(a -> a.visibleTexts(details).contains("Purchase process failed title"), 30000));
        assertEquals(claims + 1, app.servers.getRequestCount("/claim"));
    }
}
