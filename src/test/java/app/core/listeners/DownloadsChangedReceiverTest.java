/*
 * Checks under Robolectric that a download state broadcast sent by DownloadNotifier reaches only
 * the receiver made for that download's id. Two receivers, for ids 7 and 8, listen on the same
 * action through LocalBroadcastManager. A stop reason is broadcast for download 7, the main looper
 * is idled, and the test expects exactly one entry in the first list and none in the other.
 */
package app.core.listeners;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.downloadmanager.DownloadConfig;
import de.meldalio.entertaintv.services.model.analytics.ati.DownloadStopReason;
import de.meldalio.entertaintv.smartphone.service.implementation.DownloadNotifier;

/**
 * A download's stop reason reaches the receiver of that download, and no other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadsChangedReceiverTest {

    @Test
    public void stopReasonReachesOnlyThatDownloadsReceiver() {
        Context context = RuntimeEnvironment.getApplication();
        List<DownloadStopReason> first = new ArrayList<>();
        List<DownloadStopReason> other = new ArrayList<>();
        // The action must match the one DownloadNotifier sends; if it differs, neither receiver
        // fires and the first size assertion fails with 0.
        IntentFilter filter = new IntentFilter("DownloadManager.ACTION_DOWNLOADS_CHANGED");
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        broadcasts.registerReceiver(new DownloadsChangedReceiver(7, first::add), filter);
        broadcasts.registerReceiver(new DownloadsChangedReceiver(8, other::add), filter);

        DownloadNotifier notifier = new DownloadNotifier(context, new DownloadConfig(new File(context.getFilesDir(), "dl")));
        notifier.broadcastDownloadState(new Download.Builder("https://cdn/7.mpd").setId(7).build(), DownloadStopReason.LEAVING_WIFI_INTERRUPTED);
        // Runs the work queued on the main looper, such as LocalBroadcastManager's posted
        // deliveries, before the lists are checked.
        ShadowLooper.idleMainLooper();

        assertEquals(1, first.size());
        assertEquals(DownloadStopReason.LEAVING_WIFI_INTERRUPTED, first.get(0));
        // Receiver 8 is registered with the same filter, so its empty list shows the id check
        // happens inside the receiver, not in the IntentFilter.
        assertEquals(0, other.size());
    }
}
