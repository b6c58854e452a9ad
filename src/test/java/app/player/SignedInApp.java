package app.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.core.ServiceLocator;
import backends.StandInServers;
import de.meldalio.entertaintv.services.implementation.StandInServices;

/**
 * The test user signed in against the stand-ins (StandInServices), and the channels with their
 * rights loaded as the splash screen does after the first heartbeat.
 */
public final class SignedInApp {

    private SignedInApp() {
    }

    public static StandInServers start() throws Exception {
        StandInServers servers = StandInServices.servers();
        StandInServices.signIn();
        ServiceLocator.huaweiService.heartbeat().callHeartbeat();
        StandInServices.await((ok, fail) -> ServiceLocator.huaweiService.channel().all().async().init("", "", ok, fail));
        return servers;
    }

    /** Runs the main looper, its clock and the app's threads until the condition holds or the time is up. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
