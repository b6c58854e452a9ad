package de.meldalio.entertaintv.services.implementation;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core3.SessionApplication;
import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.page.VodasStructuredGrid;

/** The VOD backend's jobs, reached through its bootstrap, through the services against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SessionApplication.class)
public class VodServicesTest {

    private StandInServices services;

    @Before
    public void setUp() throws Exception {
        services = new StandInServices();
        services.boot();
    }

    @After
    public void tearDown() {
        services.stop();
    }

    @Test
    public void aPageFromTheMenuAndAnAssetsDetails() throws Exception {
        VodasService vod = services.vodasService;
        StandInServices.await((ok, fail) -> vod.async().preFetchMenu(ok, fail)); // as the splash screen does
        String home = vod.getMenu().getTopMenu().getSubItems().get(0).getScreenHref();

        VodasStructuredGrid page = (VodasStructuredGrid) vod.getPage(home);
        VodasAsset teaser = page.getLanes().get(0).getTechnicalTiles().get(1);
        VodasAssetDetails details = (VodasAssetDetails) vod.getPage(teaser.getDetailsHref());

        assertEquals("Harbour Lights", teaser.getTitle());
        assertEquals("Harbour Lights", details.getContent().getContentInformation().getTitle());
        assertEquals(services.servers.getBaseUrl() + "/vod/player/1002", details.getContent().getPartnerInformation().get(0).getFeatures().get(0).getPlayerHref());
    }
}
