/*
 * Before each test, setUp signs the test user in and computes `today`, the start of the current
 * UTC day. Every programme window is then an hour offset from that day, which makes the windows
 * independent of the time of day the test runs. Synchronous calls go straight to
 * ServiceLocator.huaweiService or vodasService. Callback calls go through StandInServices.await,
 * which runs the main looper until ok or fail fires and rethrows a failure. The recording test has
 * an order it depends on: clear the PVR cache, load it, record, copy the cached list, delete,
 * clear again and query.
 */
package de.meldalio.entertaintv.services.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.ServiceLocator;
import app.core3.SessionApplication;
import backends.StandInServers;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.definition.HuaweiPvrService;
import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.model.huawei.HuaweiPlayResponse;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiBookmarkList;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrSettings;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrType;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiUserBookmark;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResult;
import de.meldalio.entertaintv.services.model.huawei.search.SearchProfile;
import de.meldalio.entertaintv.services.model.huawei.search.SearchRequestParams;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.page.VodasStructuredGrid;

/** The TV middleware's and the VOD backend's jobs for a signed-in user, through ServiceLocator's services against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SessionApplication.class)
public class TvServicesTest {

    /**
     * One hour in milliseconds, the unit for all programme window offsets.
     */
    private static final long HOUR = 3_600_000L;

    private StandInServers servers;
    private EntertainTvServices tv;
    private long today;

    @Before
    public void setUp() throws Exception {
        servers = StandInServices.servers();
        StandInServices.signIn();
        tv = ServiceLocator.huaweiService;
        // Integer division drops the part of the day already passed. For example,
        // 1,000,000,000,000 ms / 86,400,000 = 11574, and 11574 × 86,400,000 = 999,993,600,000,
        // which is midnight UTC.
        today = System.currentTimeMillis() / (24 * HOUR) * (24 * HOUR);
    }

    @Test
    public void channelsAndTheProgrammesOfATimeWindow() {
        List<String> names = new ArrayList<>();
        for (HuaweiChannel channel : tv.channel().all().getAllChannels(true)) {
            names.add(channel.getName());
        }
        List<String> titles = new ArrayList<>();
        // The window runs from 06:00 to 09:00 UTC today, and the returned map is keyed by channel
        // ID, hence get("101").
        for (HuaweiPlayBill programme : tv.epg().getBatchPlayBillList(List.of("101"), today + 6 * HOUR, today + 9 * HOUR, true).get("101")) {
            titles.add(programme.getName());
        }

        // List equality also checks the order in which the channels come back, not just which
        // ones.
        assertEquals(List.of("Channel One", "Channel Two", "Kids Channel", "Channel Four"), names);
        assertEquals(List.of("Morning News", "Cooking Together"), titles);
    }

    @Test
    public void playAuthorizationOfAChannelGivesItsStream() throws Exception {
        HuaweiPlayResponse play = StandInServices.await((ok, fail) -> tv.liveTv().async().postPlay("101", "m101", "sum", ok, fail));

        assertEquals(servers.getBaseUrl() + "/media/101/index.mpd", play.getUrl());
    }

    @Test
    public void recordAProgrammeThenListAndDeleteIt() throws Exception {
        HuaweiChannel channel = tv.channel().all().getAllChannels(true).get(0);
        // From 30 to 32 hours after today's midnight is 06:00 to 08:00 UTC tomorrow. The first
        // programme there is the one being recorded.
        HuaweiPlayBill programme = tv.epg().getBatchPlayBillList(List.of("101"), today + 30 * HOUR, today + 32 * HOUR, true).get("101").get(0);
        HuaweiPvrService pvr = tv.pvr();
        // Clearing first makes queryAllPvr load the recordings fresh rather than reuse a cache
        // left by an earlier test.
        pvr.clearPvrCache();
        pvr.queryAllPvr(); // as the splash screen loads them
        HuaweiPvrSettings settings = pvr.querySubscriberEx();

        StandInServices.await((ok, fail) -> pvr.async().startSingleRecording(programme, channel, channel,
                settings, settings.getDeleteMode(), "de", "de", ok, fail));
        // The cache's list is copied before the delete, so the size and program ID checks read the
        // state right after recording.
        List<HuaweiPvrContent> recordings = new ArrayList<>(pvr.getPvrListCache().getPvrList());
        StandInServices.await((ok, fail) -> pvr.async().deleteSingleRecordings(recordings, HuaweiPvrType.NPVR, ok, fail));
        // The cache is cleared again before the final queryAllPvr, as before the first one.
        pvr.clearPvrCache();

        assertEquals(1, recordings.size());
        // The single recording must point at the programme that was passed to
        // startSingleRecording.
        assertEquals(programme.getId(), recordings.get(0).getProgramId());
        assertTrue(pvr.queryAllPvr().getPvrList().isEmpty());
    }

    @Test
    public void aRecordingsBookmarkIsSetAndReadBack() throws Exception {
        StandInServices.await((ok, fail) -> tv.pvr().async().addBookmark(Collections.singletonList(new HuaweiUserBookmark().initNpvrBookmark("pvr7", "600")), ok, fail));
        // The bookmark set just before must come back first in the list, with its content ID and
        // range time unchanged.
        HuaweiBookmarkList bookmarks = StandInServices.await((ok, fail) -> tv.pvr().async().queryAllNpvrBookmarks(true, ok, fail));

        HuaweiUserBookmark bookmark = bookmarks.getBookmarkList().get(0);
        assertEquals("pvr7", bookmark.getContentId());
        assertEquals("600", bookmark.getRangeTime());
    }

    @Test
    public void searchFindsProgrammesByTitle() {
        List<HuaweiSearchResult> results = tv.search().search(new SearchRequestParams()
                .setProfile(SearchProfile.ALL).setSize(20).setHideAgeRating(-1).setQuery("quiz")).getResults();

        // Without this check, an empty result would pass the loop below vacuously.
        assertTrue(results.size() > 0);
        for (HuaweiSearchResult result : results) {
            assertEquals("Quiz Time", result.getTitle());
        }
    }

    @Test
    public void aVodPageFromTheMenuAndAnAssetsDetails() throws Exception {
        VodasService vod = ServiceLocator.vodasService;
        // getMenu only returns the menu after this prefetch has completed.
        StandInServices.await((ok, fail) -> vod.async().preFetchMenu(ok, fail)); // as the splash screen does
        String home = vod.getMenu().getTopMenu().getSubItems().get(0).getScreenHref();

        VodasStructuredGrid page = (VodasStructuredGrid) vod.getPage(home);
        // The lookup takes the second technical tile of the first lane on the home page, and its
        // details href leads to the asset page.
        VodasAsset teaser = page.getLanes().get(0).getTechnicalTiles().get(1);
        VodasAssetDetails details = (VodasAssetDetails) vod.getPage(teaser.getDetailsHref());

        assertEquals("Harbour Lights", teaser.getTitle());
        assertEquals("Harbour Lights", details.getContent().getContentInformation().getTitle());
        // The player href must be absolute on the servers' base URL, for the first feature of the
        // first partner.
        assertEquals(servers.getBaseUrl() + "/vod/player/1002", details.getContent().getPartnerInformation().get(0).getFeatures().get(0).getPlayerHref());
    }

    @Test
    public void theThemeChannelsAfterARestartWithTheBootstrapStored() throws Exception {
        // a restarted app's VOD service holds no bootstrap in memory, only the one the boot stored
        VodasService restarted = new VodasServiceImpl(tv, ServiceLocator.settingsProvider);

        // The title can only come from the bootstrap that setUp's boot stored, since the new
        // instance never loaded one itself.
        assertEquals("Theme channels", restarted.getThemeChannelOverview().getTitle());
    }
}
