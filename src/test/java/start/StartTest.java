package start;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backends.StandInServers;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;

/**
 * The start: the launcher icon, the welcome screen, sign-in through the browser, the boot and the
 * main screen, against the stand-ins. Run alone it is the start command (README); each screen's texts are printed and drawn
 * to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
    private StandInServers servers;

    @Before
    public void startServers() throws Exception
    {
        servers = AppStart.startServers();
    }

    @Test
    public void launcherSignsInAndBootsToTheMainScreen()
    {
        AppStart app = AppStart.launch(servers);
        assertTrue(app.waitForText("Registration login button", 30000));
        app.show("welcome");
        app.click("Registration login button");
        assertTrue(app.runUntil(a -> a.current() instanceof MainActivity && !a.visibleTexts().isEmpty(), 60000));
        app.show("main");
    }
}
