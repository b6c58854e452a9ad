package de.meldalio.entertaintv.smartphone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.ServiceLocator;
import app.core3.Callback;
import app.core3.SessionApplication;
import app.details.AssetDetailsFragment;
import app.resources.ViewIds;

import backends.StandInServers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import start.AppStart;

/**
 * The main screen and the screens it opens, against the stand-ins. The services get the boot calls
 * that the splash screen makes for a guest (control metadata, VOD bootstrap, menu) before the main
 * screen is opened directly.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    private static StandInServers servers;

    /** Before the application starts: ServiceLocator reads the configuration host once, when first used. */
    @BeforeClass
    public static void startServers() throws Exception {
        servers = AppStart.startServers();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object await(BiConsumer<Callback, Callback> call) {
        Object[] answer = {"no answer"};
        boolean[] done = new boolean[1];
        call.accept(r -> { answer[0] = r; done[0] = true; }, e -> { answer[0] = e; done[0] = true; });
        assertTrue(runUntil(() -> done[0]));
        return answer[0];
    }

    private static boolean runUntil(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private static MainActivity openMain() {
        ConnectivityManager connectivity = SessionApplication.getAppContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        assertEquals(false, await((ok, fail) -> ServiceLocator.serviceRegistry.initApp(SessionApplication.getAppContext(), false, ok, fail)));
        assertEquals(null, await((ok, fail) -> ServiceLocator.serviceRegistry.async().loadBootstrap(true, ok, fail)));
        assertTrue(await((ok, fail) -> ServiceLocator.vodasService.async().preFetchMenu(ok, fail)) == null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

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
    public void mainOpensWithItsTabsAndSwitchesBetweenThem() {
        MainActivity main = openMain();
        ViewGroup tabBar = main.findViewById(ViewIds.tabBottomNavigation);
        assertEquals("[Home, Films, TV Guide, Search, More]", texts(tabBar, new ArrayList<>()).toString());
        // the first tab shows its VOD page
        assertTrue(runUntil(() -> texts(main.getWindow().getDecorView(), new ArrayList<>()).contains("The Long Road")));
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
    public void aTeaserOpensTheAssetsDetailScreen() {
        MainActivity main = openMain();
        assertTrue(runUntil(() -> withText(main.getWindow().getDecorView(), "The Long Road") != null));
        View tile = withText(main.getWindow().getDecorView(), "The Long Road");
        while (!tile.isClickable()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        // the asset's details from the VOD stand-in (its year in the meta line), in the tab's stack
        assertTrue(runUntil(() -> main.getNavigationManager().getCurrentFragment() instanceof AssetDetailsFragment
                && texts(main.getNavigationManager().getCurrentFragment().getView(), new ArrayList<>()).toString().contains("2023")));
        assertEquals(2, main.getNavigationManager().getStackSize(0));
    }
}
