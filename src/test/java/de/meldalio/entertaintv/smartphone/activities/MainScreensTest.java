package de.meldalio.entertaintv.smartphone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.details.AssetDetailsFragment;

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
}
