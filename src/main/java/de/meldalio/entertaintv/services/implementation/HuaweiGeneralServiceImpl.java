/*
 * Issues general EPG requests (data versions, cast details, ISO code table) through authManager's
 * REST helpers, each after waiting for any silent login to finish. Responses pass an
 * EpgResponseChecker and are parsed into model objects. fetchIsoCodeTable stores the returned code
 * list in the codeItems field, which getNameForCode later reads to turn codes into names, so names
 * resolve only after a successful table fetch. The async variants run the blocking calls in
 * CallbackTask instances bound to the given callbacks.
 */
package de.meldalio.entertaintv.services.implementation;

import lombok.SneakyThrows;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.url.FormBuilder;

import logging.Logger;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.GeneralService;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBillVersion;
import de.meldalio.entertaintv.services.model.huawei.general.DtCastDetail;
import de.meldalio.entertaintv.services.model.huawei.general.HuaweiCastDetail;
import de.meldalio.entertaintv.services.model.huawei.general.HuaweiCodeItem;
import de.meldalio.entertaintv.services.parser.SimpleParser;
import de.meldalio.entertaintv.services.parser.VsonParser;
import de.meldalio.entertaintv.services.responsecheckers.EpgResponseChecker;
import de.meldalio.entertaintv.services.util.EpgCache;
import de.meldalio.entertaintv.services.util.Utils;

import app.core3.Callback;

import java.util.List;

public class HuaweiGeneralServiceImpl implements GeneralService, GeneralService.GeneralAsync {

    private static final String PATH_GET_DATA_VERSION = "/EPG/JSON/GetDataVersion";
    private static final String PATH_GET_CAST_DETAIL = "/EPG/JSON/GetCastDetail";
    private static final String PATH_GET_DT_CAST_DETAIL = "/EPG/JSON/GetDTCastDetail";
    private static final String HUAWEI_API_GET_ISO_CODE_TABLE = "/EPG/JSON/GetISOCodeTable";

    private final AuthService authManager;

    /**
     * Filled only by fetchIsoCodeTable and read by getNameForCode; null until a table is fetched
     * or when the response was empty.
     */
    private List<HuaweiCodeItem> codeItems;

    HuaweiGeneralServiceImpl(AuthService authManager) {
        this.authManager = authManager;
    }


    public void getGenreList() {

    }

    public void queryRecmdRegionContent() {

    }

    public void queryProduceZone() {

    }

    public void scoreContent() {

    }


    /**
     * Builds {"castIds": [...]} from the ids in order; an empty list gives an empty array, and a
     * null list throws.
     */
    private JsonObject getCastDetailReqBody(List<String> castIds) {
        JsonObject params = new JsonObject();
        JsonArray castIDarray = new JsonArray();
        for (String castId : castIds) {
            castIDarray.add(castId);
        }
        params.add("castIds", castIDarray);
        return params;
    }

    private JsonObject getDtCastDetailReqBody(String castId) {
        JsonObject params = new JsonObject();
        params.addProperty("castId", castId);
        params.addProperty("idType", "1");
        return params;
    }

    /**
     * The language value is sent as its toString() text next to a fixed ISO 639-3 standard name.
     */
    private JsonObject getISOCodeTableReqBody(Language language) {
        JsonObject params = new JsonObject();
        params.addProperty("standard", "ISO 639-3");
        params.addProperty("language", language.toString());
        return params;
    }


    @Override
    public GeneralAsync async() {
        return this;
    }

    @Override
    @SneakyThrows
    public List<HuaweiPlayBillVersion> fetchDataVersion(String contentIDs) {

        // The window runs from the day of the first cached program start to the day of the last
        // program end; the time part of the pattern is literal zeros, so both bounds fall at
        // midnight.
        String fromDate = Utils.formatTimestamp("yyyyMMdd000000", EpgCache.getInstance().getFirstProgramStart());
        String toDate = Utils.formatTimestamp("yyyyMMdd000000", EpgCache.getInstance().getLastProgramEnd());

        FormBuilder builder = new FormBuilder();
        builder.addParam("contentType", "PROGRAM");
        builder.addParam("fromDate", fromDate);
        builder.addParam("toDate", toDate);

        if (!TextUtils.isEmpty(contentIDs)) {
            builder.addParam("contentIds", "\"" + contentIDs + "\"");
        }


        // This JSON object, not the form built above, is the body actually posted; contentIds is
        // sent even when null or empty.
        JsonObject params = new JsonObject();
        params.addProperty("contentType", "PROGRAM");
        params.addProperty("contentIds", contentIDs);
        params.addProperty("fromDate", fromDate);
        params.addProperty("toDate", toDate);

        String requestUrl = this.authManager.getInit().getEpgHttpsUrl() + PATH_GET_DATA_VERSION;

        authManager.checkAndWaitForSilentLogin();

        List<HuaweiPlayBillVersion> list = Utils.getRestClientPostBodyJson(requestUrl, params, authManager)
                .fetchResponse(new EpgResponseChecker(this, authManager))
                .parse(new VsonParser<List<HuaweiPlayBillVersion>>() {
                });

        //noinspection unchecked
        Logger.logValues("fetchDataVersion", list);

        return list;
    }

    @SneakyThrows
    public List<HuaweiPlayBillVersion> fetchDataVersion(String contentIDs, int range) {
        // Same request as the overload above, but the window is relative to now: from offset 0 to
        // offset range.
        JsonObject requestBody = Utils.getRequestBody("PROGRAM", contentIDs,
                Utils.getRequestTimeFormatMin("now", 0),
                Utils.getRequestTimeFormatMin("now", range));
        String requestUrl = this.authManager.getInit().getEpgHttpsUrl() + PATH_GET_DATA_VERSION;

        authManager.checkAndWaitForSilentLogin();

        List<HuaweiPlayBillVersion> list = Utils.getRestClientPostBodyJson(
                        requestUrl, requestBody, authManager)
                .fetchResponse(new EpgResponseChecker(this, authManager))
                .parse(new VsonParser<List<HuaweiPlayBillVersion>>() {
                });

        //noinspection unchecked
        Logger.logValues("fetchDataVersion", list);

        return list;
    }

    @SneakyThrows
    public void fetchIsoCodeTable(Language language) {
        // Checks connectivity through ConnectivityService first, before the URL is built or silent
        // login is awaited.
        ConnectivityService.throwIfNeeded();

        String requestUrl = this.authManager.getInit().getEpgHttpsUrl() + HUAWEI_API_GET_ISO_CODE_TABLE;

        authManager.checkAndWaitForSilentLogin();

        // Uses the cached REST client, so a repeated request with the same body may be served
        // without a new network call.
        HuaweiIsoCodeResponse isoTable = Utils.getCachedRestClientPostBodyJson(requestUrl, getISOCodeTableReqBody(language), authManager)
                .fetchResponse(new EpgResponseChecker(this, authManager))
                .parse(new SimpleParser<HuaweiIsoCodeResponse>() {
                });
        codeItems = isoTable == null ? null : isoTable.list; // avoids a NullPointerException on an empty response
    }

    @Override
    @SneakyThrows
    public List<HuaweiCastDetail> getCastDetail(List<String> contentIDs) {
        authManager.checkAndWaitForSilentLogin();
        return Utils.getRestClientPostBodyJson(this.authManager.getInit().getEpgHttpsUrl() + PATH_GET_CAST_DETAIL, getCastDetailReqBody(contentIDs), authManager)
                .fetchResponse(new EpgResponseChecker(this, this.authManager).disableRetryOnFailure())
                .parse(new VsonParser<List<HuaweiCastDetail>>() {
                });
    }

    @SneakyThrows
    public DtCastDetail getDtCastDetail(String castId) {
        authManager.checkAndWaitForSilentLogin();
        return Utils.getCachedRestClientPostBodyJson(this.authManager.getInit().getEpgHttpsUrl() + PATH_GET_DT_CAST_DETAIL, getDtCastDetailReqBody(castId), authManager)
                .fetchResponse(new EpgResponseChecker(this, this.authManager).disableRetryOnFailure())
                .parse(new VsonParser<DtCastDetail>() {
                });
    }

    @Override
    public String getNameForCode(String code) {
        // Returns null when no table is loaded, the code's name when found, and the code itself
        // when the table lacks it. For example, with a table holding only ("deu", German), "fra"
        // comes back as "fra".
        if (codeItems != null && !codeItems.isEmpty()) {
            for (HuaweiCodeItem item : codeItems) {
                // Compared with item.getCode().equals, so the match is case-sensitive and an item
                // with a null code throws.
                if (item.getCode().equals(code)) {
                    return item.getName();
                }
            }
        } else {
            return null;
        }

        return code;
    }

    public String setGlobalFilterCond() {
        return null;
    }

    @Override
    public hu.sydator.commons.threading.Cancellable getDtCastDetail(
        final String castId,
        Callback<DtCastDetail> successCallback,
        Callback<ServiceException> errorCallback) {
        // Runs getDtCastDetail in a CallbackTask and returns the task as a Cancellable; the result
        // or ServiceException goes to the matching callback.
        return new hu.sydator.commons.threading.CallbackTask<DtCastDetail, ServiceException>(successCallback, errorCallback) {
            @Override
            public DtCastDetail call(Void... voids) {
                return HuaweiGeneralServiceImpl.this.getDtCastDetail(castId);
            }
        }.executeAndReturn();
    }

    @Override
    public hu.sydator.commons.threading.Cancellable fetchIsoCodeTable(
        final Language language,
        Callback<Void> successCallback,
        Callback<ServiceException> errorCallback) {
        // Success reports null; the loaded table is read afterwards through getNameForCode.
        return new hu.sydator.commons.threading.CallbackTask<Void, ServiceException>(successCallback, errorCallback) {
            @Override
            public Void call(Void... voids) {
                HuaweiGeneralServiceImpl.this.fetchIsoCodeTable(language);
                return null;
            }
        }.executeAndReturn();
    }


    /**
     * Holds the parsed response; its list field becomes codeItems.
     */
    private static class HuaweiIsoCodeResponse {
        private List<HuaweiCodeItem> list;
    }
}
