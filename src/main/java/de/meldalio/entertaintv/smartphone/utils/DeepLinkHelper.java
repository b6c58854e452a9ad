/*
 * Turns an incoming deep-link Uri into an internal navigation string that the app's page
 * navigation can open. resolveDeepLink first tries the bookmark URL mapping table (a path mapped
 * to a structured grid URL), then the document-group map (a path tied to a top-menu item, which
 * becomes an adjust path), and only then falls back to rules per host. Every result is an
 * "adjust/", "tvShow/" or "person/" string, an asset detail URL, or "" when nothing matched.
 * putDeepLinkExtras later splits those prefixes back into Bundle extras. The menu, bookmark table
 * and bootstrap are all read from ServiceLocator.vodasService at call time.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ServiceLocator;
import logging.Logger;
import app.text.TextBuilder;

import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.model.AdjustNavigationAction;
import de.meldalio.entertaintv.services.model.DynamicNavigationAction;
import de.meldalio.entertaintv.services.model.vodas.VodasBootstrap;
import de.meldalio.entertaintv.services.model.vodas.menu.VodasMenuItem;
import de.meldalio.entertaintv.services.model.vodas.page.VodasUrlMappingTable;
import de.meldalio.entertaintv.services.model.vodas.page.urlMappingTable.UrlDocumentGroupMap;
import de.meldalio.entertaintv.services.model.vodas.page.urlMappingTable.UrlIdMap;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.util.Collections;
import java.util.List;

public class DeepLinkHelper {

    private static final String LOG_TAG = "z";

    /**
     * Prefixes "adjust/" and appends each path segment in order, each followed by TextBuilder's
     * optional "/" separator. The segments are taken as given, without trimming or encoding.
     */
    @NonNull
    public static String buildAdjustPath(@NonNull List<String> pathSegments) {
        TextBuilder adjustPath = new TextBuilder();
        adjustPath.addText("adjust/");
        for (String pathSegment : pathSegments) {
            adjustPath.addText(pathSegment)
                .addOptionalText("/");
        }
        return adjustPath.toString();
    }

    /**
     * Only the last segment is compared against the AdjustNavigationAction names. The list must
     * hold at least one element, because get(size - 1) fails on an empty list; both callers check
     * for that first.
     */
    private static boolean isAdjustAction(List<String> pathSegments) {
        String pathPart = pathSegments.get(pathSegments.size() - 1);
        for (AdjustNavigationAction adjustNavigationAction : AdjustNavigationAction.values()) {
            if (adjustNavigationAction.equalsName(pathPart)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public static String resolveDeepLink(@Nullable Uri deepLinkData) {
        if (deepLinkData != null && deepLinkData.getHost() != null) {

            // The mapping table is tried before the host switch, so a path listed there wins over
            // every host rule. A match whose grid URL is empty falls through to the next step.
            String urlMappingPageUrl = tryResolveUrlMapping(deepLinkData);
            if (!TextUtils.isEmpty(urlMappingPageUrl)) {
                Logger.info(LOG_TAG, "Returning with UrlMappingUrl: " + urlMappingPageUrl);
                return urlMappingPageUrl;
            }

            String documentRootMapUrl = tryResolveDocumentRoot(deepLinkData);
            if (!TextUtils.isEmpty(documentRootMapUrl)) {
                Logger.info(LOG_TAG, "Returning with DocumentRootMap: " + documentRootMapUrl);
                return documentRootMapUrl;
            }

            final List<String> pathSegments = deepLinkData.getPathSegments();
            switch (deepLinkData.getHost()) {
                case "navigate": {
                    if (!AppUtils.isEmptyCollection(pathSegments)) {
                        // If the last segment names an adjust action, everything before it is
                        // dropped. For example, navigate/x/y/<action> becomes an adjust path built
                        // from "<action>" alone, while other paths keep all their segments.
                        if (isAdjustAction(pathSegments)) {
                            return buildAdjustPath(Collections.singletonList(pathSegments.get(pathSegments.size() - 1)));
                        } else {
                            return buildAdjustPath(pathSegments);
                        }
                    }
                    break;
                }
                case "handset.video.example":
                    //TODO implement
                    Logger.warn("To get the deep link, we have to make a implementation from this host: handset.video.example");
                    // This host only logs a warning and resolves to "".
                    break;
                case "tv": {
                    // Needs at least three segments with "detail" second. For example,
                    // tv/a/detail/123 gives "tvShow/123", taking the last segment as the id.
                    if (pathSegments.size() > 2 && "detail".equalsIgnoreCase(pathSegments.get(1))) {
                        return "tvShow/" + pathSegments.get(pathSegments.size() - 1);
                    }
                    break;
                }
                case "vod": {
                    // Needs at least two segments with "detail" first. For example, vod/detail/abc
                    // resolves to the detail URL for "abc".
                    if (pathSegments.size() > 1 && "detail".equalsIgnoreCase(pathSegments.get(0))) {
                        return buildDetailUrl(pathSegments.get(pathSegments.size() - 1));
                    }
                    break;
                }
                case "browser.video.example": {
                    Logger.debug(LOG_TAG, deepLinkData.toString());
                    String contentId = "";
                    // The id is cut from the raw Uri string rather than read as a query parameter.
                    // The text after the first "contentId=" is kept up to the next "&", so
                    // "...?contentId=42&x=1" yields "42". If nothing follows "contentId=",
                    // contentId stays "" and is still passed to buildDetailUrl.
                    if (deepLinkData.toString().contains("contentId=")) {
                        String[] split = deepLinkData.toString().split("contentId=");
                        if (split.length > 1) {
                            contentId = split[1];
                            if (contentId.contains("&")) {
                                contentId = contentId.split("&")[0];
                            }
                        }
                        Logger.debug(LOG_TAG, "Identified contentId: " + contentId);
                        return buildDetailUrl(contentId);
                    } else {
                        if (pathSegments.size() >= 1) {
                            contentId = pathSegments.get(pathSegments.size() - 1);
                            Logger.debug(LOG_TAG, "Path segments: " + pathSegments);
                            Logger.debug(LOG_TAG, "Identified contentId: " + contentId);
                            // && binds tighter than ||, so a path containing "assetdetails"
                            // anywhere matches regardless of size. The film/serie test, by
                            // contrast, needs at least two segments.
                            if (pathSegments.size() > 1 && ServiceTools.equalsAny(pathSegments.get(0), "film", "serie") || pathSegments.contains("assetdetails")) {
                                return buildDetailUrl(contentId);
                            } else if (pathSegments.get(0).equals("tv")) {
                                return "tvShow/" + contentId;
                            } else if (pathSegments.get(0).equals("person")) {
                                return "person/" + contentId;
                            } else if (isAdjustAction(pathSegments)) {
                                return "adjust/" + contentId;
                            }
                            // Leaves the switch, so unmatched browser paths resolve to "".
                            break;
                        } else {
                            Logger.error(LOG_TAG, "Something went wrong, contentId is missing!");
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Takes the deep-link URL template from the bootstrap, or the built-in template when there is
     * no bootstrap or the URL is empty. Every "{id}" in the template is then replaced with
     * contentId.
     */
    public static String buildDetailUrl(@NonNull String contentId) {
        VodasBootstrap bootstrap = ServiceLocator.vodasService.getBootstrap();
        String cvssServerUrl = null;
        if (bootstrap != null) {
            cvssServerUrl = ServiceLocator.vodasService.getBootstrap().getDeepLinkUrl();
        }
        if (TextUtils.isEmpty(cvssServerUrl)) {
            cvssServerUrl = "https://assets.video.example/cvss/teamA-IPTV2015@First/vodclient/v2/assetdetails/28931/{id}?$whiteLabelId=OTT";
        }
        return cvssServerUrl != null ? cvssServerUrl.replace("{id}", contentId) : null;
    }

    public static void openDeepLink(@Nullable Context context, @Nullable Uri deepLinkData) {
        if (context != null && deepLinkData != null && deepLinkData.getHost() != null) {
            // An empty resolved link is still passed to Navigator unchanged.
            Navigator.openVodasPage(context, resolveDeepLink(deepLinkData), "");
        }
    }

    /**
     * Each prefix selects exactly one extra: "adjust/" is parsed into a serializable
     * DynamicNavigationAction, "tvShow/" and "person/" pass the bare id, and any other string,
     * such as a detail URL or "", goes in whole under EXTRA_DEEP_LINK.
     */
    public static void putDeepLinkExtras(@NonNull String deepLink, @NonNull Bundle extras) {
        if (deepLink.startsWith("adjust/")) {
            DynamicNavigationAction dynamicNavigationAction = DynamicNavigationAction.parse(deepLink.replace("adjust/", ""));
            Logger.info(LOG_TAG, "DeepLink -> dynamic action: " + dynamicNavigationAction);
            extras.putSerializable("DYNAMIC_NAVIGATION_ACTION", dynamicNavigationAction);
        } else if (deepLink.startsWith("tvShow/")) {
            extras.putString("EXTRA_TV_SHOW", deepLink.replace("tvShow/", ""));
        } else if (deepLink.startsWith("person/")) {
            extras.putString("EXTRA_PERSON", deepLink.replace("person/", ""));
        } else {
            extras.putString("EXTRA_DEEP_LINK", deepLink);
        }
    }

    @Nullable
    private static String tryResolveDocumentRoot(@NonNull Uri deepLinkData) {
        VodasService vodasService = ServiceLocator.vodasService;

        // Without a loaded menu, no document group can be matched, so this step is skipped.
        if (vodasService.getMenu() == null) {
            return null;
        }
        List<VodasMenuItem> menuItemList = vodasService.getMenu().getTopMenu().getSubItems();
        VodasUrlMappingTable urlMappingTable = vodasService.bookmark().getUrlMappingTable();

        if (!AppUtils.isEmptyCollection(menuItemList) && urlMappingTable != null && urlMappingTable.getUrlDocumentGroupMapList() != null) {
            String requestedSearchPath = deepLinkData.getPath();
            Logger.info(LOG_TAG, "tryGetUrlDocumentRootMap path -> " + requestedSearchPath);

            for (UrlDocumentGroupMap urlDocumentGroupMap : urlMappingTable.getUrlDocumentGroupMapList()) {
                // Compares the full path, leading slash included, by exact equality. The first
                // group whose internal document group equals a top-menu item id yields an adjust
                // path built from all of the path's segments.
                if (urlDocumentGroupMap.getNiceUrl().equals(requestedSearchPath)) {
                    for (VodasMenuItem menuItem : menuItemList) {
                        if (menuItem.getMenuId().equals(urlDocumentGroupMap.getInternalDocumentGroup())) {
                            return buildAdjustPath(deepLinkData.getPathSegments());
                        }
                    }
                }
            }
        }

        return null;
    }

    @Nullable
    private static String tryResolveUrlMapping(@NonNull Uri deepLinkData) {
        VodasUrlMappingTable urlMappingTable = ServiceLocator.vodasService.bookmark().getUrlMappingTable();

        if (urlMappingTable != null && urlMappingTable.getUrlIdMapList() != null) {
            String requestedSearchPath = deepLinkData.getPath();
            Logger.info(LOG_TAG, "tryGetUrlMappingUrl path -> " + requestedSearchPath);
            for (UrlIdMap urlIdMap : urlMappingTable.getUrlIdMapList()) {
                // The first entry whose nice URL equals the path wins. Its internal flex id is
                // turned into a grid URL by the control metadata.
                if (urlIdMap.getNiceUrl().equals(requestedSearchPath)) {
                    Logger.info(LOG_TAG, "tryGetUrlMappingUrl - Found valid InternalFlexId: " + urlIdMap.getInternalFlexId());
                    return ServiceLocator.serviceRegistry.getControlMetadata().getStructuredGridUrl(urlIdMap.getInternalFlexId());
                }
            }
        }

        return null;
    }
}
