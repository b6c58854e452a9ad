/*
 * Turns analytics hits into the flat parameter maps sent to ATI. getHitParameters dispatches an
 * EventHit to getEventHitParameters and a PlayerEventHit to getRichMediaParameters. Both start
 * from getCommonParameters, which reads the shared AtiConfiguration, then add hit-specific keys,
 * fold consent and error data into a JSON "stc" value, and finally copy the caller's custom
 * parameters over the result. The static helpers build the "::"-joined page names from chapter
 * maps and event types. The ID token and resolution override are optional state that is set
 * between hits.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

import time.Clock;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.core3.DeviceIdProvider;
import app.core3.DeviceUtils;
import app.core3.SessionApplication;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import de.meldalio.entertaintv.services.ServiceConstants;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.Hit;
import de.meldalio.entertaintv.services.model.analytics.HitParameters;
import de.meldalio.entertaintv.services.model.analytics.PlayerEventHit;
import de.meldalio.entertaintv.services.model.sam3.IdToken;
import de.meldalio.entertaintv.services.util.Joiner;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Helper class for defining all
 * parameters with names for ATI hits
 */
public class AtiParameters {

    public static final String PARAM_CHAPTER_1 = "chapter1";
    public static final String PARAM_CHAPTER_2 = "chapter2";
    public static final String PARAM_CHAPTER_3 = "chapter3";
    public static final String PARAM_PAGE_NAME = "pageName";
    public static final String PARAM_CLICK = "click";

    public static final String DIVIDER = "::";
    /**
     * Map of chapter and page values used to build the page name
     */
    public static final String CUSTOM_PARAMS = "customParams";
    /**
     * Key-value pairs that are merged into the "stc" parameter
     */
    public static final String PARAM_STC_ERROR = "customStcErrorParams";
    /**
     * Special parameter
     */
    public static final String PARAM_STC = "stc";
    public static final String OBJECT_TYPE_DETAIL = "Detail";
    public static final String DEFAULT_PAGE_NAME = "Primary Action Container";
    public static final String ANALYTICS_SEND = "Send";
    public static final String ANALYTICS_DO_NOT_SEND = "DoNotSend";
    private static final String TIME_FORMAT = "HH'x'mm'x'ss";
    /**
     * When null or empty, getCommonParameters reports the real display size instead.
     */
    private String resolutionOverride;
    private AtiConfiguration configuration;
    /**
     * Optional; while it is null, no consent flags are added to "stc".
     */
    private IdToken idToken;

    public AtiParameters(AtiConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Removes the "stc" and "customStcErrorParams" entries from the caller's map before either
     * caller copies that map, so neither ends up in the hit as a raw object. An existing "stc"
     * JsonObject is reused, error params are merged in as strings, and subscriber, device and
     * consent data are added last, overwriting same-named keys. The result is stored as JSON text.
     */
    private void addCustomParameters(Map<String, Object> parameters, HitParameters hitParameters) {
        JsonObject stcErrors = null;
        if (hitParameters != null && hitParameters.getParams() != null && hitParameters.getParams().get(PARAM_STC) instanceof JsonObject) {
            stcErrors = (JsonObject) hitParameters.getParams().get(PARAM_STC);
            hitParameters.getParams().remove(PARAM_STC);
        }
        if (stcErrors == null) {
            stcErrors = new JsonObject();
        }
        if (hitParameters != null && hitParameters.getParams() != null && hitParameters.getParams().get(PARAM_STC_ERROR) instanceof JsonObject) {
            final JsonObject errorParams = (JsonObject) hitParameters.getParams().get(PARAM_STC_ERROR);
            hitParameters.getParams().remove(PARAM_STC_ERROR);
            if (errorParams != null) {
                for (Map.Entry<String, JsonElement> concat : errorParams.entrySet()) {
                    // A JSON null stays a null property; every other value is read with
                    // getAsString.
                    stcErrors.addProperty(concat.getKey(), (concat.getValue() == JsonNull.INSTANCE) ? null : concat.getValue().getAsString());
                }
            }
        }

        stcErrors.addProperty("SubscriberID", configuration.getVisitorId());
        stcErrors.addProperty("DeviceID", DeviceIdProvider.getDeviceId(SessionApplication.getAppContext()));

        // Each flag becomes "Send" when the token reports the permission as set, otherwise
        // "DoNotSend".
        if (idToken != null) {
            addStcFlag(stcErrors, "Reco", idToken.isPermissionPersonalizedUiStatusSet());
            addStcFlag(stcErrors, "ReportBroadcast", idToken.isPermissionInfoToBroadcastersStatusSet());
            addStcFlag(stcErrors, "ProductImprovement", idToken.isPermissionProductImprovementStatusSet());
            addStcFlag(stcErrors, "PersonalAd", idToken.isPermissionPersonalizedAdvertisingStatusSet());
        }
        if (stcErrors.size() > 0) {
            parameters.put(PARAM_STC, stcErrors.toString());
        }
    }

    private static void addStcFlag(JsonObject stcErrors, final String flagKey, final boolean isAllowed) {
        stcErrors.addProperty(flagKey, isAllowed ? ANALYTICS_SEND : ANALYTICS_DO_NOT_SEND);
    }

    /**
     * Returns null for a null or empty input, so such values go out empty instead of as "[]";
     * "abc" becomes "[abc]".
     */
    public static String encloseString(final String hitString) {
        return TextUtils.isEmpty(hitString) ? null : '[' + hitString + ']';
    }

    /**
     * Position is 1-based. Position 7 with 3 per row gives row (6 / 3) + 1 = 3 and item (6 % 3) +
     * 1 = 1, so "3/1"; with one item per row or fewer, the bare position "7" is returned.
     */
    public static String getBoxId(final int position, final int itemsPerRow) {
        if (itemsPerRow > 1) {
            final int row = ((position - 1) / itemsPerRow) + 1;
            final int item = ((position - 1) % itemsPerRow) + 1;
            return "" + row + "/" + item;
        } else {
            return "" + position;
        }
    }

    /**
     * Joins chapters 1 to 3, page name and click in that fixed order with "::". For example
     * {chapter1: 2, chapter2: "Filme", pageName: "Liste"} gives "Meine Inhalte::Filme::Liste".
     */
    public static String getChapterPageHitString(Map<String, Object> parameters) {
        final List<String> data = new ArrayList<>();

        final Object chapterValue = parameters.get(PARAM_CHAPTER_1);
        if (chapterValue != null) {
            // An Integer chapter is read as a Level2SiteId id and replaced by its name; an unknown
            // id maps to UNKNOWN and adds an empty segment.
            if (chapterValue instanceof Integer) {
                final Level2SiteId site = Level2SiteId.fromId((Integer) chapterValue);
                data.add(site.name);
            } else {
                data.add(chapterValue.toString());
            }
        }

        // These keys are checked by presence, not value, so a key mapped to null adds the text
        // "null".
        if (parameters.containsKey(PARAM_CHAPTER_2)) {
            data.add(String.valueOf(parameters.get(PARAM_CHAPTER_2)));
        }
        if (parameters.containsKey(PARAM_CHAPTER_3)) {
            data.add(String.valueOf(parameters.get(PARAM_CHAPTER_3)));
        }
        if (parameters.containsKey(PARAM_PAGE_NAME)) {
            data.add(String.valueOf(parameters.get(PARAM_PAGE_NAME)));
        }
        if (parameters.containsKey(PARAM_CLICK)) {
            data.add(String.valueOf(parameters.get(PARAM_CLICK)));
        }

        return Joiner.join(data, DIVIDER);
    }

    public static String getEventHitString(final EventHit eventHit) {
        return getEventHitString(eventHit, null);
    }

    /**
     * Always starts with the "Suche" segment, for example "Suche::Ergebnisse" when a page name is
     * given.
     */
    public static String getSearchPageHitString(Map<String, Object> parameters) {
        final List<String> data = new ArrayList<>();

        data.add(Level2SiteId.SEARCH.name);
        if (parameters.containsKey(PARAM_PAGE_NAME)) {
            data.add(String.valueOf(parameters.get(PARAM_PAGE_NAME)));
        }

        return Joiner.join(data, DIVIDER);
    }

    /**
     * For example "Downloads" becomes "Meine Inhalte::Downloads".
     */
    private static String myPageName(String pageName) {
        return Level2SiteId.MY_CONTENT.name + DIVIDER + pageName;
    }

    /**
     * Collapses each "::" to ":" so the text cannot be mistaken for segment separators; null and
     * empty input come back unchanged.
     */
    public static String replaceDivider(String text) {
        return TextUtils.isEmpty(text) ? text : text.replace(DIVIDER, ":");
    }

    /**
     * Keeps at most the first 255 characters; null passes through.
     */
    public static String truncateStringIfNeeded(String text) {
        return text != null && text.length() > 255 ? text.substring(0, 255) : text;
    }

    /**
     * Builds a new map on each call, so callers may add to it freely.
     */
    public HashMap<String, Object> getCommonParameters() {
        final HashMap<String, Object> parameters = new HashMap<>();
        final Context context = SessionApplication.getAppContext();
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        parameters.put("s", configuration.getTrackingSiteId()); // tracking site ID
        parameters.put("idclient", DeviceIdProvider.getDeviceId(context));

        final long timestamp = Clock.getInstance().currentTimeMillis();
        // Getting the time of event generation in seconds and milliseconds
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(timestamp);
        // Splits the timestamp: 1,234,567 ms gives seconds 1234 and milliseconds 567, formatted as
        // "1234.567"; %03d pads 5 ms to "005".
        final long milliseconds = timestamp - TimeUnit.SECONDS.toMillis(seconds);
        parameters.put("olt", String.format(Locale.GERMAN, "%d.%03d", seconds, milliseconds));

        parameters.put("cn", "offline");
        // Screen resolution, unless an override is set
        parameters.put("re", TextUtils.isEmpty(resolutionOverride) ? displayMetrics.widthPixels + "x" + displayMetrics.heightPixels : resolutionOverride);
        // Local time formatted as HHxmmxss
        parameters.put("hl", Utils.formatTimestamp(TIME_FORMAT, timestamp));
        // ISO 2 language code
        parameters.put("lng", "de");
        parameters.put("at", configuration.getVisitorId());

        return parameters;
    }

    /**
     * The fixed keys go in first, then "stc", then the caller's custom parameters, so a custom key
     * with the same name, such as "p", replaces the value set here.
     */
    public Map<String, Object> getEventHitParameters(EventHit hit, final HitParameters hitParameters) {
        final HashMap<String, Object> parameters = getCommonParameters();
        final Context context = SessionApplication.getAppContext();
        parameters.put("p", getEventHitString(hit, hitParameters)); // page name
        // "s2" is left out for hits with an unknown site ID rather than sent as 999.
        if (hit.getAtiLevel2SiteId() != Level2SiteId.UNKNOWN) {
            parameters.put("s2", hit.getAtiLevel2SiteId().id);
        }
        parameters.put("x1", encloseString(DeviceIdProvider.getDeviceId(context))); // Extra parameter x1, the device ID, enclosed in brackets
        parameters.put("x2", encloseString(ServiceConstants.PLATFORM_ID));
        parameters.put("x3", encloseString(configuration.getVersionName())); // version name
        parameters.put("x4", encloseString(configuration.getCustomerGroup())); // customer group
        parameters.put("x5", encloseString(configuration.getVersionName()));
        parameters.put("x6", encloseString(configuration.getSupportedHdrFormats())); // supported HDR formats
        parameters.put("x7", "");
        parameters.put("x8", "");
        parameters.put("x9", "");
        parameters.put("x10", encloseString(configuration.getVisitorId()));
        parameters.put("x11", encloseString(configuration.getVisitorId()));
        parameters.put("x12", encloseString(DeviceUtils.isTablet(context) ? "Android Pad" : "Android Phone")); // device type
        parameters.put("x13", encloseString(configuration.getConnectionType())); // connection type
        parameters.put("x19", encloseString(ServiceConstants.PLATFORM_ID));
        addCustomParameters(parameters, hitParameters);
        if (hitParameters != null) {
            Map<String, Object> customParameters = hitParameters.getParams();
            if (!ServiceTools.isEmpty(customParameters)) {
                for (String key : customParameters.keySet()) {
                    // Both keys are skipped by case-insensitive match: the chapter map only feeds
                    // the page name, and error params were already merged into "stc".
                    if (CUSTOM_PARAMS.equalsIgnoreCase(key) || PARAM_STC_ERROR.equalsIgnoreCase(key)) {
                        continue;
                    }
                    parameters.put(key, customParameters.get(key));
                }
            }
        }

        return parameters;
    }

    /**
     * Any Hit that is neither an EventHit nor a PlayerEventHit yields null.
     */
    public Map<String, Object> getHitParameters(Hit hit, final HitParameters hitParameters) {
        if (hit instanceof EventHit) {
            return getEventHitParameters((EventHit) hit, hitParameters);
        } else if (hit instanceof PlayerEventHit) {
            return getRichMediaParameters((PlayerEventHit) hit, hitParameters);
        }
        return null;
    }

    /**
     * The activity "a" is the hit's name() in lower case; the caller's params are copied last with
     * putAll and overwrite any common key of the same name.
     */
    public Map<String, Object> getRichMediaParameters(PlayerEventHit hit, final HitParameters hitParameters) {
        final Map<String, Object> parameters = getCommonParameters();
        parameters.put("a", hit.name().toLowerCase()); // hit activity
        parameters.put("type", "video");
        parameters.put("plyr", 1);

        addCustomParameters(parameters, hitParameters);
        if (hitParameters != null && !ServiceTools.isEmpty(hitParameters.getParams())) {
            parameters.putAll(hitParameters.getParams());
        }
        return parameters;
    }

    public void setIdToken(IdToken idToken) {
        this.idToken = idToken;
    }

    public void setResolutionOverride(String resolutionOverride) {
        this.resolutionOverride = resolutionOverride;
    }

    /**
     * A null hit gives "". The chapter map under "customParams" must be a Map<String, Object>,
     * since it is cast without a check. Event types not listed in the switch also give "".
     */
    public static String getEventHitString(final EventHit eventHit, final HitParameters hitParameters) {
        final boolean includesCustomParams = hitParameters != null && hitParameters.getParams() != null && hitParameters.getParams().containsKey(CUSTOM_PARAMS);

        if (eventHit == null) {
            return "";
        }
        // With a chapter map, the watchlist uses the chapter-based page name; without one it falls
        // through to the fixed "Meine Inhalte::Merkliste".
        if (eventHit == EventHit.MY_WATCHLIST && includesCustomParams) {
            return getChapterPageHitString((Map<String, Object>) hitParameters.getParams().get(CUSTOM_PARAMS));
        }

        switch (eventHit) {
            case OPEN_VOD_PLAYER:
                return "UsageEvent::Dummy::Dummy::VOD";

            case OPEN_TV_PLAYER:
                return "UsageEvent::Dummy::Dummy::TV";

            case PAIRING:
                return "UsageEvent::Dummy::Dummy::Pairing";

            case APP_VISIBILITY_CHANGE:
            case OPEN_PLAYER:
            case OPEN_MY_RECORDINGS:
            case OPEN_LOGIN:
            case OPEN_PIN_OVERLAY:
            case START:
            case START_PAGE_FIRST_LOAD:
            case TAB_MINE:
            case TAB_SEARCH:
            case MENU_TV:
            case MENU_MEGATHEK:
            case MENU_MAGENTATV_PLUS:
            case MENU_MOVIES:
            case MENU_SERIES:
            case MENU_KIDS:
            case MENU_SPORT:
            case MENU_MUSIC:
            case SETTINGS:
                return "UsageEvent::Dummy::Dummy::App";

            case OPEN_MY_DOWNLOADS:
                return myPageName("Downloads");
            case MY_VIDEOS:
                return myPageName("My Videos");
            case MY_WATCHLIST:
                return myPageName("Merkliste");

            case OPEN_LIVE_DETAIL:
            case OPEN_VOD_DETAIL:
            case DETAIL_BUTTON_CLICK_EVENT:
            case MY_DOWNLOADS:
            case TEASER_CLICK:
                // These hits have no fixed page name, so without a chapter map the page name is
                // empty.
                if (includesCustomParams) {
                    return getChapterPageHitString((Map<String, Object>) hitParameters.getParams().get(CUSTOM_PARAMS));
                }
                return "";

            case SEARCH_WITH_FILTERS:
                if (includesCustomParams) {
                    return getSearchPageHitString((Map<String, Object>) hitParameters.getParams().get(CUSTOM_PARAMS));
                }
                return "";

            default:
                break;
        }
        return "";
    }

    /**
     * Describes the "s2" parameter value in ATI.
     */
    public enum Level2SiteId {
        UNKNOWN(999, ""),
        START_PAGE(1, "Startseite"),
        MY_CONTENT(2, "Meine Inhalte"),
        TV(3, "TV-Programm"),
        FILM(4, "Film"),
        SPORT(5, "Sport"),
        KIDS(6, "Kids"),
        SETTINGS(8, "Einstellungen"),
        SEARCH(10, "Suche"),
        USAGE_EVENT(11, "Usage Event"),
        RECORDINGS(12, "Aufnahmen"),
        DETAIL_PAGE(13, "Detailseite"),
        EPG(15, "EPG"),
        LOGIN(16, "Login"),
        MEGATHEK(17, "Megathek"),
        MUSIC(18, "Musik"),
        ORDERS(20, "Orders"),
        PIN_OVERLAY(21, "PIN Eingabe"),
        PLAYER(22, "Player"),
        SERIES(23, "Serie"),
        MAGENTATV_PLUS(24, "MagentaTV+");

        int id;
        String name;

        Level2SiteId(int id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Scans the constants in order and returns UNKNOWN when no id matches.
         */
        public static Level2SiteId fromId(int id) {
            Level2SiteId[] values = Level2SiteId.values();
            for (Level2SiteId siteId : values) {
                if (siteId.id == id) {
                    return siteId;
                }
            }
            return Level2SiteId.UNKNOWN;
        }
    }
}
