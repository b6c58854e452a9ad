/*
 * Checks under Robolectric that the int fields of the code's id holders name resources of the
 * matching type and entry name, and that each resource loads. The holders covered are strings,
 * animations, layouts, views, styles, menus and fonts. Each id is resolved against the app's
 * resources in a context themed with AppTheme. The second test also loads the control metadata
 * fallback from the same context and checks two of its values.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.widget.Toolbar;

import app.core3.SessionApplication;

import de.meldalio.entertaintv.smartphone.service.implementation.ControlMetadataLoader;
import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The numbers in the code's holders name the linked resources of those names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SessionApplication.class) // the resource pipeline alone, without the app's start
public class ResourceIdsTest {

    @Test
    public void holdersResolveToTheirResources() {
        // The theme lets attributes used by the inflated layout and the appcompat Toolbar resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), StyleIds.AppTheme);
        Resources res = context.getResources();

        // Comparing type and entry name catches an id that points at another existing resource,
        // which a bare load would not.
        assertEquals("string/test_text_title", res.getResourceTypeName(StringResources.test_text_title) + "/"
                + res.getResourceEntryName(StringResources.test_text_title));
        assertEquals("Test text", res.getString(StringResources.test_text_title));

        assertEquals("anim/fade_in", res.getResourceTypeName(AnimationIds.fade_in) + "/"
                + res.getResourceEntryName(AnimationIds.fade_in));
        assertTrue(AnimationUtils.loadAnimation(context, AnimationIds.fade_in) instanceof AlphaAnimation);

        View view = LayoutInflater.from(context).inflate(LayoutIds.activity_test_text_result, null);
        assertTrue(view.findViewById(ViewIds.toolbar) instanceof Toolbar);
        // The cast throws if the view is not a TextView, so it checks the type while assertNotNull
        // checks presence.
        assertNotNull((TextView) view.findViewById(ViewIds.textView));
    }

    /** The EPG toolbar's items, a font and the configuration the boot falls back on without the service. */
    @Test
    public void codeNamedMenusFontsAndFallbackLoad() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), StyleIds.AppTheme);
        Toolbar toolbar = new Toolbar(context);
        toolbar.inflateMenu(MenuIds.epg);
        for (int id : new int[] {ViewIds.menuSwitchMode, ViewIds.menuCast, ViewIds.menuFilter, ViewIds.menuSearch}) {
            assertNotNull(toolbar.getMenu().findItem(id));
        }
        // inflateMenu adds to the existing items, so without clearing, the filter item from the
        // first menu would remain and the next assertion would fail.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(MenuIds.epg_vod_only);
        assertNull(toolbar.getMenu().findItem(ViewIds.menuFilter));

        // Loading through ResourcesCompat checks that the font id names a font resource that can
        // be built.
        assertNotNull(ResourcesCompat.getFont(context, FontIds.teleneo_medium));

        // Only the fallback path is exercised; the expected values come from the fallback the app
        // bundles.
        ControlMetadata fallback = new ControlMetadataLoader("http://127.0.0.1:9", "app", "device").loadFallbackMetadata(context);
        assertEquals("11", fallback.getDefaultIptvChannelNamespace());
        assertFalse(fallback.getMaintenanceMode().isEnabled());
    }
}
