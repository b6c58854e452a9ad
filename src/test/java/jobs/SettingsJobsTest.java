package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.details.ProgressDialogFragment;

import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import start.AppStart;

/**
 * The settings jobs from the start: the main screen's More tab, the more menu's settings entry, the
 * settings hub and its screens, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SettingsJobsTest
{
    /** The More tab's settings entry opens the hub with its options. */
    @Test
    public void settingsHubListsTheOptions() throws Exception
    {
        AppStart app = toSettings();
        assertTrue(app.visibleTexts().containsAll(Arrays.asList("Usage data", "Parental control", "Settings streaming title",
                "Settings languages and subtitles title", "Settings appinfo appinfo title")));
    }

    /** Parental control opens behind the PIN that the sign-in service checks; its settings stay, an age rating above 12 once confirmed. */
    @Test
    public void parentalControlOpensWithTheRightPinOnly() throws Exception
    {
        AppStart app = toSettings();
        app.click("Parental control");
        assertTrue(app.waitForText("Parental control overlay menu blocked", 5000));
        enterPin(app, "9999");
        assertTrue(app.visibleTexts().toString(), app.waitForText("Falsche PIN", 10000));
        assertFalse(app.visibleTexts().contains("Block unrated contents"));
        enterPin(app, "1234");
        assertTrue(app.waitForText("Block unrated contents", 10000));
        boolean blocked = AppSettings.isParentalControlBlockUnrated();
        AppStart.find(app.current().getWindow().getDecorView(), "Block unrated contents").performClick();
        assertEquals(!blocked, AppSettings.isParentalControlBlockUnrated());
        app.back();
        app.click("Parental control");
        assertTrue(app.waitForText("Parental control overlay menu blocked", 5000));
        enterPin(app, "1234");
        assertTrue(app.waitForText("Block unrated contents", 10000));
        assertEquals(!blocked, ((CompoundButton) AppStart.find(app.current().getWindow().getDecorView(), "Block unrated contents")).isChecked());
        // the age rating: 16 and 18 wait for the confirmation, whose Cancel keeps the rating
        app.click("12");
        assertEquals(12, AppSettings.getParentalControlAgeRating());
        for (String button : new String[]{"Cancel", "Common confirm"})
        {
            app.click("18");
            assertTrue(app.visibleTexts().toString(), app.waitForText("Parental control confirmation age rating message 18", 5000));
            assertTrue(app.waitForText(button, 5000));
            app.click(button);
            assertTrue(app.runUntil(a -> !a.visibleTexts().contains(button), 5000));
            assertEquals(button.equals("Cancel") ? 12 : 18, AppSettings.getParentalControlAgeRating());
        }
    }

    /** The progress that a PIN check shows from a themed view's context, not the activity itself, closes when the check ends. */
    @Test
    public void progressShownFromAThemedContextCloses() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        ProgressDialogFragment progress = new ProgressDialogFragment().showProgress(new ContextThemeWrapper(app.current(), app.current().getTheme()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        progress.dismissProgress();
        assertFalse(dialog.isShowing());
    }

    /** The Wi-Fi streaming quality picked in its sheet is stored and shown; back closes the sheet first. */
    @Test
    public void streamingQualityIsStoredAndShown() throws Exception
    {
        AppStart app = toSettings();
        app.click("Settings streaming title");
        assertTrue(app.waitForText("Settings streaming mobile preferred quality option", 5000));
        // the Wi-Fi quality starts at the maximum
        app.click("Settings streaming preferred quality option maximum quality");
        assertTrue(app.waitForText("Settings streaming preferred quality option save data", 5000));
        // back closes the sheet first, the page stays
        app.back();
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> !a.visibleTexts().contains("Settings streaming preferred quality option save data")
                && a.visibleTexts().contains("Settings streaming mobile preferred quality option"), 5000));
        app.click("Settings streaming preferred quality option maximum quality");
        assertTrue(app.waitForText("Settings streaming preferred quality option save data", 5000));
        app.click("Settings streaming preferred quality option save data");
        assertEquals(1, Settings.getWifiStreamQuality());
        app.back();
        app.click("Settings streaming title");
        assertTrue(app.waitForText("Settings streaming preferred quality option save data", 5000));
    }

    /** The preferred audio and subtitle languages come from the configuration and are stored. */
    @Test
    public void audioAndSubtitleLanguagesAreStoredAndShown() throws Exception
    {
        AppStart app = toSettings();
        app.click("Settings languages and subtitles title");
        assertTrue(app.waitForText("Settings audio language", 5000));
        app.click("Deutsch");
        assertTrue(app.waitForText("Englisch", 5000));
        app.click("Englisch");
        assertEquals("en", Settings.getAudioLanguage());
        app.click("Subtitles off");
        assertTrue(app.waitForText("Deutsch", 5000));
        app.click("Deutsch");
        assertEquals("de", Settings.getSubtitleLanguage());
        app.back();
        app.click("Settings languages and subtitles title");
        assertTrue(app.waitForText("Englisch", 5000));
        assertTrue(app.visibleTexts().contains("Deutsch"));
    }

    /** A usage-data toggle, confirmed in its sheet, reaches the TV middleware and shows again. */
    @Test
    public void dataPrivacyChoiceReachesTheMiddleware() throws Exception
    {
        AppStart app = toSettings();
        app.click("Usage data");
        String option = "Settings data privacy product improvement title";
        assertTrue(app.waitForText(option, 5000));
        CompoundButton toggle = toggleOf(app, option);
        boolean wanted = !toggle.isChecked();
        toggle.performClick();
        assertTrue(app.waitForText("Confirm", 5000));
        app.click("Confirm");
        assertTrue(app.visibleTexts().toString(), app.waitForText("Your changes have been saved", 10000));
        assertEquals(wanted ? "1" : "0", app.servers.tv().tdsFields().get("p170"));
        assertTrue(app.servers.tv().userSettingValues().get("permissionProductImprovementHistory").contains(wanted ? "permitted" : "revoked"));
        app.back();
        app.click("Usage data");
        assertTrue(app.waitForText(option, 5000));
        assertEquals(wanted, toggleOf(app, option).isChecked());
    }

    /** A usage-data toggle whose sheet is closed without confirming turns back, and the sheet stays closed. */
    @Test
    public void dataPrivacyToggleTurnsBackWhenTheSheetIsClosed() throws Exception
    {
        AppStart app = toSettings();
        app.click("Usage data");
        String option = "Settings data privacy product improvement title";
        assertTrue(app.waitForText(option, 5000));
        boolean saved = toggleOf(app, option).isChecked();
        toggleOf(app, option).performClick();
        assertTrue(app.waitForText("Confirm", 5000));
        // the back key closes the sheet
        app.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(app.runUntil(a -> !a.visibleTexts().contains("Confirm"), 5000));
        assertFalse(app.runUntil(a -> a.visibleTexts().contains("Confirm"), 2000));
        assertEquals(saved, toggleOf(app, option).isChecked());
    }

    /** The app information page shows the version and the signed-in customer. */
    @Test
    public void appInformationShowsVersionAndCustomer() throws Exception
    {
        AppStart app = toSettings();
        app.click("Settings appinfo appinfo title");
        assertTrue(app.waitForText("Settings appinfo versioninfo title", 5000));
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Version 3.15.0", "Customer number 120049010000000012345678")));
    }

    private static AppStart toSettings() throws Exception
    {
        // the first start signs in through the browser; later ones in the same run are signed in already
        AppStart app = AppStart.launch(AppStart.startServers());
        assertTrue(app.runUntil(a -> a.visibleTexts().contains("Registration login button") || a.current() instanceof MainActivity, 30000));
        if (!(app.current() instanceof MainActivity))
        {
            app.click("Registration login button");
        }
        assertTrue(app.runUntil(a -> a.current() instanceof MainActivity && !a.visibleTexts().isEmpty(), 60000));
        GuideJobsTest.tab(app, "More");
        assertTrue(app.visibleTexts().toString(), app.waitForText("Settings", 5000));
        app.click("Settings");
        assertTrue(app.visibleTexts().toString(), app.waitForText("Settings general", 5000));
        return app;
    }

    private static CompoundButton toggleOf(AppStart app, String title)
    {
        ViewGroup row = (ViewGroup) AppStart.find(app.current().getWindow().getDecorView(), title).getParent();
        while (findToggle(row) == null)
        {
            row = (ViewGroup) row.getParent();
        }
        return findToggle(row);
    }

    private static CompoundButton findToggle(View view)
    {
        if (view instanceof CompoundButton)
        {
            return (CompoundButton) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            CompoundButton found = findToggle(((ViewGroup) view).getChildAt(i));
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    private static void enterPin(AppStart app, String pin)
    {
        for (char digit : pin.toCharArray())
        {
            app.click(String.valueOf(digit));
        }
        app.click("OK");
    }

}
