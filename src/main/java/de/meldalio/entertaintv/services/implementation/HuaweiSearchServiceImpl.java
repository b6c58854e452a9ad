/*
 * Sends search and recommendation queries to the EPG server as HTTP GET requests and parses the
 * JSON replies into HuaweiSearchResponse. Each call first waits for the auth service's silent
 * login. It then builds its URL from the session's EPG base URL plus session data such as the
 * channel and partner map ids. The request goes through the shared cached REST client with an
 * EpgResponseChecker. The asynchronous search runs the blocking search on a callback task.
 */
package de.meldalio.entertaintv.services.implementation;

import lombok.SneakyThrows;
import android.text.TextUtils;

import app.core3.Callback;
import app.url.UrlBuilder;
import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.SearchService;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDfcc;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResponse;
import de.meldalio.entertaintv.services.model.huawei.search.SearchRequestParams;
import de.meldalio.entertaintv.services.parser.SimpleParser;
import de.meldalio.entertaintv.services.responsecheckers.EpgResponseChecker;
import de.meldalio.entertaintv.services.util.AuthUtils;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.StepLogger;
import de.meldalio.entertaintv.services.util.Utils;

import rest.HttpRequest;
import rest.HttpResponse;

public class HuaweiSearchServiceImpl implements SearchService, SearchService.SearchAsync {
	/**
	 * Supplies the login wait, the EPG base URL, the DFCC data and the map ids that every request
	 * here depends on.
	 */
	private final AuthService authManager;

	/**
	 * The :searchProfile segment is a placeholder that search() fills with the profile name via
	 * addPathParam.
	 */
	private static final String PATH_SEARCH = "/EPG/search/ngtv/select/:searchProfile/";

	private static final String PATH_RECOMMENDATION_LIVE = "/EPG/recommendations/ngtv/default/i2i-tv/";
	private static final String PATH_RECOMMENDATION_VOD = "/EPG/recommendations/ngtv/default/i2i-vod/";

	HuaweiSearchServiceImpl(AuthService authManager) {
		this.authManager = authManager;
	}

	@Override
	public SearchAsync async() {
		// The class implements SearchAsync itself, so the async view is the same object.
		return this;
	}

	@Override
	@SneakyThrows
	public HuaweiSearchResponse recommendationLive(String itemId, String channelId, int maxResults) {
		// Runs before getInit() is read, so the EPG base URL comes from a finished login.
		authManager.checkAndWaitForSilentLogin();

		// The item id gets a type prefix, so an itemId of 123 is sent as tvBroadcast:123; the VOD
		// variant uses vod: instead.
		return Utils.getCachedRestClient(new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_RECOMMENDATION_LIVE)
				.addQueryParam("itemId", "tvBroadcast:" + itemId)
				.addQueryParam("maxResults", String.valueOf(maxResults))
				.addQueryParam("channelId", channelId)
				.addQueryParam("channelMapId", AuthUtils.INSTANCE.getChannelMapId(authManager))
				.toString(), authManager)
				.method(HttpRequest.HttpMethod.GET)
				.header("Content-Type", "application/json")
				.execute(new EpgResponseChecker(this, authManager).disableRetryOnFailure())
				.parse(new SimpleParser<HuaweiSearchResponse>() {
				});
	}

	@Override
	@SneakyThrows
	public HuaweiSearchResponse recommendationVod(String itemId, String partnerMapId, int maxResults) {
		authManager.checkAndWaitForSilentLogin();

		UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_RECOMMENDATION_VOD)
				.addQueryParam("maxResults", String.valueOf(maxResults))
				.addQueryParam("itemId", "vod:" + itemId);

		// Falls back to the partner map id of the current session.
		partnerMapId = !TextUtils.isEmpty(partnerMapId) ? partnerMapId : AuthUtils.INSTANCE.getPartnerMapId(authManager);
		// When both the argument and the session value are empty, the partnerMapId parameter is
		// left out entirely.
		if (!TextUtils.isEmpty(partnerMapId)) {
			urlBuilder.addQueryParam("partnerMapId", partnerMapId);
		}

		// Both recommendation calls disable the response checker's retry on failure, unlike
		// search().
		return Utils.getCachedRestClient(urlBuilder
				.toString(), authManager)
				.method(HttpRequest.HttpMethod.GET)
				.header("Content-Type", "application/json")
				.execute(new EpgResponseChecker(this, authManager).disableRetryOnFailure())
				.parse(new SimpleParser<HuaweiSearchResponse>() {
				});
	}

	@Override
	@SneakyThrows
	public HuaweiSearchResponse search(SearchRequestParams params) {
		// Marks the Init, Call and Parse phases of this search under the SEARCH_PERF tag.
		StepLogger logger = StepLogger.createStarted("SEARCH_PERF", true);
		authManager.checkAndWaitForSilentLogin();
		UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_SEARCH)
				.addPathParam("searchProfile", params.getProfile().getName())
				.addQueryParam("size", String.valueOf(params.getSize()))
				.addQueryParam("offset", String.valueOf(params.getOffset()))
				.addQueryParam("hideAdult", "true")
				.addQueryParam("query", params.getQuery())
				.addQueryParam("hideUnrated", "" + params.hideUnrated())
				.addQueryParam("showSorts", "true");

		// -1 means no age limit, and the hideAgeRating parameter is then omitted.
		if (params.getHideAgeRating() != -1) {
			urlBuilder.addQueryParam("hideAgeRating", "" + params.getHideAgeRating());
		}

		if (params.getSortCriteria() != null) {
			urlBuilder.addQueryParam("sort", params.getSortCriteria().getId());
		}

		if (!TextUtils.isEmpty(params.getGroupId())) {
			urlBuilder.addQueryParam("groupId", params.getGroupId());
		}

		// May be null, and each map id is sent only when the DFCC exists and that id is non-empty.
		HuaweiDfcc dfcc = authManager.getDfcc();

		if (dfcc != null && !TextUtils.isEmpty(dfcc.getChannelMapId())) {
			urlBuilder.addQueryParam("channelMapId", dfcc.getChannelMapId());
		}

		if (dfcc != null && !TextUtils.isEmpty(dfcc.getPartnerMapId())) {
			urlBuilder.addQueryParam("partnerMapId", dfcc.getPartnerMapId());
		}

		// Filters are appended manually as repeated filter=key:id parameters.
		String url = urlBuilder.toString();
		// Example: filters {genre -> id 7, year -> id 2020} produce
		// "&filter=genre:7&filter=year:2020", giving one repeated filter parameter per map entry.
		// The URL already has a query string, because size and offset are always added.
		if (!ServiceTools.isEmpty(params.getFilters())) {
			StringBuilder filterBuilder = new StringBuilder().append("&");
			for (String key : params.getFilters().keySet()) {
				filterBuilder
						.append("filter=")
						.append(key)
						.append(":")
						.append(params.getFilters().get(key).getId())
						.append("&");
			}
			String filterQuery = filterBuilder.toString();
			// Drops the trailing "&" left by the last entry.
			url += filterQuery.substring(0, filterQuery.lastIndexOf("&"));
		}

		logger.step("Init");

		HttpResponse httpResponse = Utils.getCachedRestClient(url, authManager)
				.method(HttpRequest.HttpMethod.GET)
				.header("Content-Type", "application/json")
				.execute(new EpgResponseChecker(this, authManager));


		logger.step("Call");

		// The empty braces make an anonymous subclass, so the generic HuaweiSearchResponse type
		// argument is kept in its class signature.
		HuaweiSearchResponse response = httpResponse.parse(new SimpleParser<HuaweiSearchResponse>() {
		});

		logger.lastStep("Parse");
		return response;
	}

	@Override
	public hu.sydator.commons.threading.Cancellable search(SearchRequestParams params, Callback<HuaweiSearchResponse> callback, Callback<ServiceException> errorCallback) {
		// The task's result and error types match the two callbacks, and the returned Cancellable
		// comes from executeAndReturn().
		return new hu.sydator.commons.threading.CallbackTask<HuaweiSearchResponse, ServiceException>(callback, errorCallback) {
			@Override
			public HuaweiSearchResponse call(Void... voids) {
				return HuaweiSearchServiceImpl.this.search(params);
			}
		}.executeAndReturn();
	}
}
