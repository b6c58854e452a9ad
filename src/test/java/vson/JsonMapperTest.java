/*
 * Builds Gson instances with JsonMapper, reads short JSON literals into the service models and
 * checks the results through the models' getters. The first test uses a plain mapper and shows
 * values taken from below the top level: menus picked out of an array, and topic settings nested
 * two objects deep. The second test registers AssetOverride for VodasAsset, so the wrapper key of
 * each lane item decides which asset type is built.
 */
package vson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import de.meldalio.entertaintv.services.model.dcp.DcpBootstrap;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasTeaser;
import de.meldalio.entertaintv.services.model.vodas.menu.VodasMenu;
import de.meldalio.entertaintv.services.model.vodas.page.VodasUnstructuredGridLane;
import de.meldalio.entertaintv.services.parser.AssetOverride;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The mapper reads the models' path fields and lets overrides pick the concrete type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonMapperTest {

    @Test
    public void pathFieldsReadNestedValuesAndFilteredArrayItems() {
        Gson gson = new JsonMapper().create();

        // Both entries sit in one menuItems array, yet each lands in its own menu field, and with
        // no further entry getMoreMenu stays null.
        VodasMenu menu = gson.fromJson("{\"$type\":\"menu\",\"menuItems\":["
                + "{\"title\":\"#Top\",\"menuId\":\"top\",\"subItems\":[{\"title\":\"Home\",\"menuId\":\"home\"}]},"
                + "{\"title\":\"#Bottom\",\"menuId\":\"bottom\"}]}", VodasMenu.class);
        assertEquals("top", menu.getTopMenu().getMenuId());
        assertEquals("bottom", menu.getBottomMenu().getMenuId());
        assertNull(menu.getMoreMenu());

        // presignedBrokerURL sits under device and each topic object sits under
        // deviceTemplates.stb, but the getters read them directly, and qos comes out as
        // getQualityOfService.
        DcpBootstrap dcp = gson.fromJson("{\"device\":{\"presignedBrokerURL\":\"wss://broker\"},\"deviceTemplates\":{\"stb\":{"
                + "\"command\":{\"topic\":\"stb/cmd\",\"qos\":1,\"retainFlag\":false},"
                + "\"query\":{\"topic\":\"stb/query\",\"qos\":0},"
                + "\"broadcastQuery\":{\"topic\":\"stb/all\",\"qos\":0}}}}", DcpBootstrap.class);
        assertEquals("wss://broker", dcp.getPresignedBrokerUrl());
        assertEquals("stb/cmd", dcp.getCommand().getTopic());
        assertEquals(1, dcp.getCommand().getQualityOfService());
        assertEquals("stb/query", dcp.getQuery().getTopic());
        assertTrue(dcp.isValid());
    }

    @Test
    public void classOverrideUnwrapsTheTeaserAndChoosesItsType() {
        Gson gson = new JsonMapper().overrideClass(VodasAsset.class, new AssetOverride()).create();

        // The first item wraps a Teaser under the key teaser, with its position beside that key;
        // the second item wraps an Other under the key asset.
        VodasUnstructuredGridLane lane = gson.fromJson("{\"$type\":\"unstructuredgridlane\",\"content\":{\"items\":["
                + "{\"position\":\"3\",\"teaser\":{\"type\":\"Teaser\",\"title\":\"Film\",\"details\":{\"href\":\"/details/1\"}}},"
                + "{\"asset\":{\"type\":\"Other\",\"title\":\"Plain\"}}]}}", VodasUnstructuredGridLane.class);

        VodasAsset first = lane.getItems().get(0);
        assertTrue(first instanceof VodasTeaser);
        assertEquals("Film", first.getTitle());
        assertEquals("/details/1", first.getDetailsHref());
        // The position, given as a string on the wrapper, ends up on the teaser built from the
        // inner object.
        assertEquals("3", ((VodasTeaser) first).getPosition());
        // The item typed Other is built as exactly the base class, not as a subclass.
        assertEquals(VodasAsset.class, lane.getItems().get(1).getClass());
        assertEquals("Plain", lane.getItems().get(1).getTitle());
    }
}
