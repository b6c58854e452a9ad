/*
 * Each test builds an HttpResponse from a literal JSON body through response() and parses it with
 * one of the project's parsers. It then asserts that the model getters expose the JSON fields,
 * including fields renamed, nested or converted on the way. Parsers are created as empty anonymous
 * subclasses such as `new VsonParser<T>() {}`. That records the type argument in the class's
 * generic superclass, where a parser can read its target model type. The VSON models choose a
 * subtype from the "$type" field, which is why VodasPage results are cast to the concrete page
 * classes.
 */
package de.meldalio.entertaintv.services.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.dcp.DcpBootstrap;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDTAuthenticate;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannelList;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResponse;
import de.meldalio.entertaintv.services.model.sam3.Sam3Error;
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;
import de.meldalio.entertaintv.services.model.vodas.VodasBootstrap;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.bookmark.VodasBookmarkList;
import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;
import de.meldalio.entertaintv.services.model.vodas.page.VodasUnstructuredGridLane;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rest.HttpResponse;

/** Hand-written server responses read through the project's parsers into the models the jobs use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParsersTest {

    /**
     * Builds a response for a local URL with no transport exception. Set-Cookie gets one entry per
     * value passed, or an empty list when none is passed.
     */
    private static HttpResponse response(int code, String body, String... setCookies) {
        // Case-insensitive keys let a lookup of "set-cookie" in any spelling find the header, as
        // HTTP header names require.
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.put("Set-Cookie", Arrays.asList(setCookies));
        return new HttpResponse("http://127.0.0.1/", code, body, headers, null);
    }

    @Test
    public void middlewareAuthenticateTakesTheSessionCookies() throws Exception {
        HuaweiDTAuthenticate authenticate = response(200, "{\"retcode\":\"0\",\"csrfToken\":\"csrf-1\"}",
                "JSESSIONID=j1; Path=/", "CSESSIONID=c1", "CSRFSESSION=s1")
                .parse(new AuthHeaderParser<HuaweiDTAuthenticate>() {});

        // Retcode stays the string "0", as the JSON sends it.
        assertEquals("0", authenticate.getRetcode());
        assertEquals("csrf-1", authenticate.getCsrfToken());
        assertEquals("j1", authenticate.getjSessionId());
    }

    @Test
    public void channelListAndSearch() throws Exception {
        HuaweiChannelList channels = response(200, "{\"counttotal\":\"1\",\"channellist\":[{\"contentId\":\"42\",\"name\":\"Das Erste\",\"chanNo\":\"1\"}]}")
                .parse(new SimpleParser<HuaweiChannelList>() {});
        // The counttotal also stays a string; only totalItems in the search response is numeric.
        assertEquals("1", channels.getCountTotal());
        assertEquals("Das Erste", channels.getChannelList().get(0).getName());

        HuaweiSearchResponse search = response(200, "{\"totalItems\":2,\"navigators\":[{\"id\":\"type\",\"name\":\"Type\",\"entries\":[{\"id\":\"movie\",\"name\":\"Movies\",\"size\":2}]}],"
                + "\"sortCriteria\":[{\"id\":\"relevance\",\"name\":\"Relevance\"}]}")
                .parse(new SimpleParser<HuaweiSearchResponse>() {});
        assertEquals(2, search.getTotalItems());
        // The navigator with id "type" is exposed through getCategories, and its first entry is
        // "movie".
        assertEquals("movie", search.getCategories().getEntries().get(0).getId());
        assertEquals("relevance", search.getSortCriteria().get(0).getId());
    }

    @Test
    public void vodBootstrapPagesAndLanes() throws Exception {
        // The promoChannel value is a string holding the JSON fragment `"id":"ard"` with no
        // braces, yet getPromoChannel() returns an object with id "ard". loginUrl is looked up by
        // the "loginURL" key in the parameters list.
        VodasBootstrap bootstrap = response(200, "{\"$type\":\"bootstrap\",\"tracking\":{\"atiTrackingUrl\":\"http://ati\"},"
                + "\"settings\":{\"homeUrl\":\"/home\",\"parameters\":[{\"key\":\"loginURL\",\"value\":\"/login\"},"
                + "{\"key\":\"promoChannel\",\"value\":\"\\\"id\\\":\\\"ard\\\"\"}]}}")
                .parse(new VsonParser<VodasBootstrap>() {});
        assertEquals("http://ati", bootstrap.getAtiTrackingUrl());
        assertEquals("/home", bootstrap.getSettings().getHomeUrl());
        assertEquals("/login", bootstrap.getLoginUrl());
        assertEquals("ard", bootstrap.getPromoChannel().getId());

        VodasPage page = response(200, "{\"$type\":\"unstructuredgridlane\",\"content\":{\"items\":["
                + "{\"teaser\":{\"type\":\"Teaser\",\"title\":\"Film\"}}],\"page\":{\"offset\":0,\"total\":1}}}")
                .parse(new VsonParser<VodasPage>() {});
        // "$type":"unstructuredgridlane" makes the parser return this subtype, and the teaser's
        // title surfaces directly on the item.
        VodasUnstructuredGridLane lane = (VodasUnstructuredGridLane) page;
        assertEquals("Film", lane.getItems().get(0).getTitle());
        assertEquals(1, lane.getPage().getTotal());
    }

    @Test
    public void assetDetailsAndBookmarks() throws Exception {
        VodasPage page = response(200, "{\"$type\":\"assetdetails\",\"theme\":{},\"content\":{\"type\":\"season\","
                + "\"contentInformation\":{\"id\":\"s1\",\"title\":\"Season 1\"},\"multiAssetInformation\":{\"seriesTitle\":\"Show\","
                + "\"series\":{\"href\":\"/series/1\"},\"subAssetDetails\":[{\"assetDetails\":{\"type\":\"Episode\",\"contentInformation\":{\"title\":\"Pilot\"}}}]}}}")
                .parse(new VsonParser<VodasPage>() {});
        // "$type":"assetdetails" yields VodasAssetDetails. Each subAssetDetails entry becomes an
        // episode through getEpisodes, and the series href is flattened into getSeriesHref.
        VodasAssetDetailsContent content = ((VodasAssetDetails) page).getContent();
        assertEquals("Season 1", content.getContentInformation().getTitle());
        assertEquals("/series/1", content.getMultiAssetInformation().getSeriesHref());
        assertEquals("Pilot", content.getEpisodes().get(0).getContentInformation().getTitle());

        VodasBookmarkList bookmarks = response(200, "{\"$type\":\"bookmarks\",\"items\":[{\"assetId\":\"a1\",\"position\":120}]}")
                .parse(new VsonParser<VodasBookmarkList>() {});
        assertEquals("a1", bookmarks.getItems().get(0).getAssetId());
        // A numeric position arrives boxed as an Integer, so the expected value is boxed too for
        // assertEquals to match.
        assertEquals(Integer.valueOf(120), bookmarks.getItems().get(0).getPosition());
    }

    @Test
    public void dcpBootstrap() throws Exception {
        DcpBootstrap dcp = response(200, "{\"device\":{\"presignedBrokerURL\":\"wss://broker\"},\"deviceTemplates\":{\"stb\":{"
                + "\"command\":{\"topic\":\"c\"},\"query\":{\"topic\":\"q\"},\"broadcastQuery\":{\"topic\":\"b\"}}}}")
                .parse(new VsonParser<DcpBootstrap>() {});
        // The payload gives the broker URL and command, query and broadcastQuery topics for the
        // "stb" template, and with that shape isValid() is true.
        assertTrue(dcp.isValid());
        assertEquals("wss://broker", dcp.getPresignedBrokerUrl());
    }

    @Test
    public void sam3TokensAndErrors() throws Exception {
        HttpResponse tokenResponse = response(200, "{\"access_token\":\"at\",\"refresh_token\":\"rt\",\"scope\":\"ngtvepg\",\"expires_in\":3600}");
        Sam3Tokens tokens = tokenResponse.parse(new Sam3TokensParser());
        assertEquals("at", tokens.getAccessToken());
        assertEquals("rt", tokens.getRefreshToken());
        // expires_in is in seconds and is turned into milliseconds: 3600 s × 1000 = 3,600,000 ms.
        assertEquals(3600000L, tokens.getExpiresIn());
        // The expiry is anchored to the time the response was taken, not the time of parsing:
        // timestamp + 3,600,000.
        assertEquals(tokenResponse.getTimestamp() + 3600000L, tokens.getExpiresAt());

        // A 400 status still parses into Sam3Error, so this parser reads the body whatever the
        // status.
        Sam3Error error = response(400, "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid pin; one more try\",\"tarpit_seconds\":0}")
                .parse(new VsonParser<Sam3Error>() {});
        assertEquals("Invalid pin; one more try", error.getErrorDescription());

        try {
            response(200, "not json").parse(new VsonParser<DcpBootstrap>() {});
            // AssertionError is an Error, not a ServiceException, so the catch below lets it
            // propagate and fail the test.
            throw new AssertionError("malformed JSON must fail");
        } catch (ServiceException e) {
            assertEquals(ServiceException.StatusCode.INVALID_RESPONSE, e.statusCode);
        }
    }
}
