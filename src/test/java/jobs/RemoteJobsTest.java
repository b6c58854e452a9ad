package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;
import backends.MqttBroker;
import backends.TvBox;
import de.meldalio.entertaintv.smartphone.components.remote.RemoteControllerOverlay;
import start.AppStart;

/**
 * The remote control from the start: a film's details shift it to the TV box, over the box that the device list
 * names, and the remote controller that then opens sends its keys to the box.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest
{
    /**
     * "The Long Road"'s details shift it to the box, which gets the play command, and the remote
     * controller's guide key reaches the box; before it, the remote's link opens the controller.
     */
    @Test
    public void theFilmShiftsToTheBoxAndTheRemoteSendsItsKeys() throws Exception
    {
        // the broker and the box where the DCP stand-in's bootstrap points
        JsonObject dcp = JsonParser.parseString(new String(Files.readAllBytes(new File(System.getProperty("stubs.data",
                "stubs/server/backends/data"), "dcp.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject bootstrap = dcp.getAsJsonObject("bootstrap");
        JsonObject templates = bootstrap.getAsJsonObject("deviceTemplates").getAsJsonObject("stb");
        String device = dcp.getAsJsonArray("devices").get(0).getAsJsonObject().get("physicalDeviceId").getAsString();
        try (MqttBroker broker = MqttBroker.start(URI.create(bootstrap.getAsJsonObject("device").get("presignedBrokerURL").getAsString()));
                TvBox box = new TvBox(broker, templates.getAsJsonObject("command").get("topic").getAsString().replace("{device}", device),
                        templates.getAsJsonObject("query").get("topic").getAsString().replace("{device}", device)))
        {
            AppStart app = AppStart.toMainScreen();
            // the remote's link loads the device list and connects the one box; back closes the controller
            app.open(new Intent(Intent.ACTION_VIEW, Uri.parse("ngtvapp://navigate/remote")).addCategory(Intent.CATEGORY_BROWSABLE));
            assertTrue(app.visibleTexts().toString(), app.runUntil(a -> RemoteControllerOverlay.getInstance(a.current()) != null, 20000));
            app.back();
            assertTrue(app.runUntil(a -> RemoteControllerOverlay.getInstance(a.current()) == null, 5000));
            GuideJobsTest.waitFor(app, "The Long Road");
            app.click("The Long Road");
            GuideJobsTest.waitFor(app, "Watch on TV");
            app.click("Watch on TV");
            assertTrue(app.visibleTexts().toString(), app.runUntil(a -> RemoteControllerOverlay.getInstance(a.current()) != null, 15000));

            JsonObject play = box.nextCommand(5, TimeUnit.SECONDS);
            assertNotNull(play);
            assertEquals("services.livetv.playcontent", play.get("$type").getAsString());
            assertEquals("vod", play.get("contentType").getAsString());
            assertEquals("1001", play.get("contentId").getAsString());

            app.current().findViewById(ViewIds.imageViewActionEpg).performClick();
            JsonObject key = box.nextCommand(5, TimeUnit.SECONDS);
            assertNotNull(key);
            assertEquals("GUIDE_KEY", key.get("virtualKey").getAsString());
        }
    }
}
