package de.meldalio.entertaintv.smartphone.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main screen's tabs: one fragment stack a tab, the top of the selected one shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the tab stacks alone, without the app's start
public class NavigationManagerTest {

    @Test
    public void eachTabKeepsItsOwnStack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        NavigationManager navigation = new NavigationManager(activity.getSupportFragmentManager(), container.getId());

        Fragment home = new Fragment();
        Fragment detail = new Fragment();
        Fragment search = new Fragment();
        navigation.ensureStackWith(0, home);
        navigation.switchTo(0, false);
        navigation.pushFragment(detail, NavigationManager.TransitionType.SLIDE_AUTO);
        navigation.ensureStackWith(1, search);
        navigation.switchTo(1, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(search, navigation.getCurrentFragment());
        assertTrue(search.isAdded());
        assertFalse(detail.isAdded());

        // back on the first tab its pushed screen is still on top, and popping to the root shows home
        navigation.switchTo(0, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(detail, navigation.getCurrentFragment());
        assertSame(home, navigation.popToRoot(NavigationManager.TransitionType.SLIDE_AUTO));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isAdded());
        assertEquals(1, navigation.getStackSize(0));
        assertEquals(1, navigation.getStackSize(1));

        // a tab without a stack is not switched to
        navigation.switchTo(5, false);
        assertEquals(0, navigation.getCurrentIndex());
    }
}
