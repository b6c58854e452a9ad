/*
 * Exercises the modular list: modules held in a ModuleAdapter and shown by a ModuleView that a
 * helper attaches to a bare Robolectric activity and lays out in a fixed 480 by 800 pixel frame.
 * The first test checks that children follow the adapter's order, stack vertically, are bound to
 * their module instances and pass taps to the module's listener. The second scrolls a thirty-row
 * list with one sticky row and checks that the row is pinned and that scrolling stops at the
 * content's end. The third checks the adapter's rules for inserting, moving, duplicate instances,
 * spacers and removal.
 */
package module.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.modules.SeparatorModule;
import app.modules.TitleWithActionModule;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.R;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ui.expandable.ScaledModule;

/** The modular list: modules in a ModuleAdapter, shown by a ModuleView. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModuleListTest {

    private static ModuleView show(ModuleAdapter adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the ModuleView is created, so the views it inflates resolve the
        // app's theme attributes.
        activity.setTheme(R.style.AppTheme);
        ModuleView moduleView = new ModuleView(activity);
        moduleView.setAdapter(adapter);
        activity.setContentView(moduleView);
        // The exact measure specs and the explicit layout give the view a definite 480 by 800
        // frame, which the child positions and the bottom bound asserted later are measured
        // against.
        moduleView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        moduleView.layout(0, 0, 480, 800);
        return moduleView;
    }

    @Test
    public void showsEachModuleInOrderAndReactsToTaps() {
        final List<String> taps = new ArrayList<>();
        ModuleAdapter adapter = new ModuleAdapter()
                .addModule(new TitleWithActionModule("Channels", "All", v -> taps.add("all")))
                .addModule(new SeparatorModule(Color.GRAY))
                .addModule(new TitleWithActionModule("Films", null, null));

        ModuleView moduleView = show(adapter);

        assertEquals(3, moduleView.getChildCount());
        View first = moduleView.getChildAt(0);
        View third = moduleView.getChildAt(2);
        assertEquals("Channels", ((TextView) first.findViewById(ViewIds.title)).getText().toString());
        assertEquals("All", ((TextView) first.findViewById(ViewIds.textButton)).getText().toString());
        assertEquals("Films", ((TextView) third.findViewById(ViewIds.title)).getText().toString());
        // The third module was given no action text and no listener, and its button area is
        // hidden.
        assertEquals(View.GONE, third.findViewById(ViewIds.buttonLayout).getVisibility());
        // the modules are laid out one below the other
        assertTrue(moduleView.getChildAt(1).getTop() >= first.getBottom());
        assertTrue(third.getTop() >= moduleView.getChildAt(1).getBottom());
        // The view holder behind the first child is bound to the very module instance the adapter
        // holds at position 0.
        assertSame(adapter.getModule(0), ((ModuleAdapter.ModuleViewHolder) moduleView.getChildViewHolder(first)).getModule());

        // A click on the button layout is enough to run the listener given to the first module,
        // recording "all" exactly once.
        first.findViewById(ViewIds.buttonLayout).performClick();
        assertEquals(Arrays.asList("all"), taps);
    }

    /** A row that stays at the top once the list scrolls past it. */
    private static class StickyTitle extends TitleWithActionModule {
        /**
         * No action text or listener, so only the title shows; returning true from isSticky is
         * what the scroll test relies on.
         */
        StickyTitle(String title) {
            super(title, null, null);
        }

        @Override
        public boolean isSticky() {
            return true;
        }
    }

    @Test
    public void scrollsWithinItsContentAndPinsTheStickyModule() {
        ModuleAdapter adapter = new ModuleAdapter();
        for (int i = 0; i < 30; i++) {
            adapter.addModule(i == 3 ? new StickyTitle("Sticky") : new TitleWithActionModule("Row " + i, null, null));
        }
        ModuleView moduleView = show(adapter);
        moduleView.getAttributes().setAnchorEnabled(true);
        // the list scrolls only while its window has the focus
        moduleView.getViewRootImpl().windowFocusChanged(true);
        // Draining the main looper lets the posted focus change take effect before hasWindowFocus
        // is checked.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(moduleView.hasWindowFocus());

        moduleView.scrollBy(0, 600);
        // A fresh layout after scrolling places the children for the new scroll offset before
        // their tops are read.
        moduleView.layout(0, 0, 480, 800);
        assertEquals(600, moduleView.getScroll());
        View sticky = null;
        // Finds the child titled "Sticky"; if none is attached, sticky stays null and the next
        // assertion fails with an exception.
        for (int i = 0; i < moduleView.getChildCount(); i++) {
            View child = moduleView.getChildAt(i);
            if ("Sticky".equals(((TextView) child.findViewById(ViewIds.title)).getText().toString())) {
                sticky = child;
            }
        }
        // A top of 0 after a 600-pixel scroll means the sticky row sits at the view's top edge.
        assertEquals(0, sticky.getTop());

        // scrolling stops at the end of the content, once the rows on the way are measured
        moduleView.scrollBy(0, 100000);
        // The first large scroll can stop where the content ended as then known; the second
        // reaches the real end.
        moduleView.scrollBy(0, 100000);
        int end = moduleView.getScroll();
        // A further 500 pixels must leave the scroll unchanged, and the last child must end within
        // one pixel of the frame's bottom.
        moduleView.scrollBy(0, 500);
        assertEquals(end, moduleView.getScroll());
        assertTrue(moduleView.getChildAt(moduleView.getChildCount() - 1).getBottom() <= 800 + 1);
    }

    @Test
    public void insertsAndRejectsModulesAsTheScreensExpect() {
        Module a = new SeparatorModule(Color.RED), b = new SeparatorModule(Color.GREEN);
        Module after = new SeparatorModule(Color.BLUE), before = new SeparatorModule(Color.BLACK);
        ModuleAdapter adapter = new ModuleAdapter().addModule(a).addModule(b);

        adapter.replaceModule(a, after);   // goes in right after a, which stays
        adapter.moveModule(b, before);     // goes in right before b
        adapter.addModule(a);              // an instance is held once
        assertEquals(Arrays.asList(a, after, before, b), adapter.getModules());
        // Adding a module records the adapter on it.
        assertSame(adapter, a.getAttachedAdapter());

        // one spacer at most
        adapter.addModule(new app.modules.ModuleGridLayoutManager(LayoutIds.module_background_spacer));
        // Four modules plus one spacer make five items, so this second spacer is rejected.
        adapter.addModule(new app.modules.ModuleGridLayoutManager(LayoutIds.module_background_spacer));
        assertEquals(5, adapter.getItemCount());
        // The spacer that was kept is the item at index 4, and it is a ScaledModule.
        assertTrue(adapter.getModule(4) instanceof ScaledModule);

        adapter.removeModule(a);
        assertFalse(adapter.containsModule(a));
        // Removal also detaches the module, so its attached adapter reads back as null.
        assertEquals(null, a.getAttachedAdapter());
    }
}
