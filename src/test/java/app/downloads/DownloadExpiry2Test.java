package app.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.core.ServiceLocator;
import app.player.PlayerStream;
import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.implementation.StandInServices;
import de.meldalio.entertaintv.services.model.vodas.VodasOwnership;
import de.meldalio.entertaintv.services.model.vodas.VodasOwnershipType;
import de.meldalio.entertaintv.services.model.vodas.cmrs.VodasSynchronizeDownloadResponse;

/** The user's downloads as the downloads list reads them, and the expiry rules that take them off it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadExpiry2Test {

    /** A VOD download with its offline licence, queued as DownloadStarter queues it. */
    private static Download enqueue(int id, VodasOwnershipType type) {
        VodasOwnership ownership = new VodasOwnership(type, null);
        Download download = new Download.Builder("http://127.0.0.1/media/vod/" + id + "/index.mpd")
                .setDefaultTag(new PlayerStream(false))
                .putTag("key_user_id", ServiceLocator.authManager.getUserId())
                .putTag("ownership", ownership)
                .putTag("item_id", "item" + id)
                .putTag("expiration", new DownloadExpiry(ownership))
                .setId(id)
                .build();
        download.setData(new byte[]{1});
        ServiceLocator.downloadManager.enqueue(download);
        return download;
    }

    @Test
    public void downloadsTheServerReportsExpiredLeaveTheListAndAPurchaseStaysToBeReactivated() throws Exception {
        StandInServices.servers();
        StandInServices.signIn();
        enqueue(1, VodasOwnershipType.SVOD);
        enqueue(2, VodasOwnershipType.TVOD_PURCHSE);
        enqueue(3, VodasOwnershipType.SVOD);
        assertEquals(3, DownloadExpiry2.getUserDownloads().size());

        DownloadExpiry2.applySynchronizeResponse(new Gson().fromJson(
                "{\"expiredDownloads\": [{\"id\": \"item1\"}, {\"id\": \"item2\"}]}", VodasSynchronizeDownloadResponse.class));
        DownloadExpiry2.checkExpirations();

        List<Download> left = DownloadExpiry2.getUserDownloads();
        assertEquals(2, left.size());
        Download purchase = ServiceLocator.downloadManager.getDownload(2);
        assertTrue(left.contains(purchase) && left.contains(ServiceLocator.downloadManager.getDownload(3)));
        assertTrue(DownloadExpiry2.isTvodExpired(purchase));
        assertNull(purchase.getData());
    }
}
