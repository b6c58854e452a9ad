package start;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backends.StandInServers;
import de.meldalio.entertaintv.smartphone.activities.SplashActivity;

/**
 * The start: the launcher icon, the application's start and the splash's first screen, against the
 * stand-ins. Run alone it is the start command (README); each screen's texts are printed and drawn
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

    @After
    public void stopServers()
    {
        servers.stop();
    }

    @Test
    public void launcherStartsTheAppAndItsSplashShowsAScreen()
    {
        AppStart app = AppStart.launch(servers);
        assertTrue(app.runUntil(a -> a.current() instanceof SplashActivity && !a.visibleTexts().isEmpty(), 30000));
        app.show("splash");
    }
}
