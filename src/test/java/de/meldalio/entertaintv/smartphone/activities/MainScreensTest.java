package de.meldalio.entertaintv.smartphone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callback.PlayerCallback;
import app.details.AssetDetailsFragment;
import app.player.PinOverlay;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppStart;

/** The main screen reached from the launcher (signed in, against the stand-ins) and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    private static List<String> texts(View view, List<String> into) {
        if (view.isShown() && view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    private static View withText(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void mainOpensWithItsTabsAndSwitchesBetweenThem() throws Exception {
        MainActivity main = (MainActivity) AppStart.toMainScreen().current();
        ViewGroup tabBar = main.findViewById(ViewIds.tabBottomNavigation);
        assertEquals("[Home, Films, TV Guide, Search, More]", texts(tabBar, new ArrayList<>()).toString());
        Fragment home = main.getNavigationManager().getCurrentFragment();

        tabBar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, main.getNavigationManager().getCurrentIndex());
        assertNotSame(home, main.getNavigationManager().getCurrentFragment());
        assertTrue(tabBar.getChildAt(1).isSelected());

        tabBar.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(home, main.getNavigationManager().getCurrentFragment());
    }

    @Test
    public void aTeaserOpensTheAssetsDetailScreen() throws Exception {
        AppStart app = AppStart.toMainScreen();
        MainActivity main = (MainActivity) app.current();
        assertTrue(app.waitForText("The Long Road", 20000));
        app.click("The Long Road");
        // the asset's details from the VOD stand-in (its year in the meta line), in the tab's stack
        assertTrue(app.runUntil(a -> main.getNavigationManager().getCurrentFragment() instanceof AssetDetailsFragment
                && texts(main.getNavigationManager().getCurrentFragment().getView(), new ArrayList<>()).toString().contains("2023"), 20000));
        assertEquals(2, main.getNavigationManager().getStackSize(0));
    }

    /** The parental PIN pad over the main screen, as the player shows it, checked by the sign-in stand-in. */
    @Test
    public void thePinPadAcceptsTheRightPinAndRejectsAWrongOne() throws Exception {
        AppStart app = AppStart.toMainScreen();
        MainActivity main = (MainActivity) app.current();
        List<String> results = new ArrayList<>();
        new PinOverlay(main).checkPin(main, new PlayerCallback() {
            @Override public void pass() { results.add("pass"); }
            @Override public void fail(Object data) { results.add("fail " + data); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        View decor = main.getWindow().getDecorView();
        assertTrue(!withText(decor, "OK").isEnabled());
        for (String key : new String[]{"9", "9", "9", "9", "OK"}) {
            withText(decor, key).performClick();
        }
        assertTrue(withText(decor, "OK").isEnabled());
        // a wrong PIN: once the server has answered, the pad is emptied and stays open
        assertTrue(app.runUntil(a -> !withText(decor, "OK").isEnabled(), 20000));
        assertEquals("[]", results.toString());

        for (String key : new String[]{"1", "2", "3", "4", "OK"}) {
            withText(decor, key).performClick();
        }
        assertTrue(app.runUntil(a -> !results.isEmpty(), 20000));
        assertEquals("[pass]", results.toString());
        assertTrue(app.runUntil(a -> withText(decor, "OK") == null, 20000));
    }
}
