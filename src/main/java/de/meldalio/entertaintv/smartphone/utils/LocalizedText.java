/*
 * Resolves user-facing text, preferring strings delivered in the remote control metadata and
 * falling back to the app's bundled string resources. Resource ids are matched to remote entries
 * by their resource entry name, while key-based lookups use the key directly; both paths share the
 * same two maps from ControlMetadata (mobile texts and content descriptions). Error and user
 * messages instead come from the cache service, which receives the user group and subscriber type
 * when someone is logged in. Formatted variants run the resolved text through replacePlaceholders.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import app.model.ExtraInfo;
import app.services.ChannelConfig;
import app.core.ServiceLocator;
import app.core3.SessionApplication;
import logging.Logger;
import app.resources.StringResources;

import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;
import de.meldalio.entertaintv.smartphone.service.model.MtvError;
import de.meldalio.entertaintv.smartphone.service.model.MtvSimpleError;
import de.meldalio.entertaintv.services.definition.AuthService;

import java.util.Map;

public class LocalizedText {

    /**
     * Replaces each {key} with its value, e.g. "Rated {rating}" with rating "12" gives "Rated 12".
     * A null value is set to "" on the passed KeyValue itself. Null template or values return the
     * template unchanged.
     */
    private static String replacePlaceholders(String template, KeyValue... values) {
        if (values != null && template != null) {
            for (KeyValue p : values) {
                if (p.value == null) {
                    p.value = "";
                }
                template = template.replace("{" + p.key + '}', p.value);
            }
        }
        return template;
    }

    public static String getRatingText(String rating) {
        // Empty, "unknown", "0" and "Unbekannt" all count as no rating; any other value fills the
        // {rating} placeholder.
        if (TextUtils.isEmpty(rating) || rating.equals("unknown") || rating.equals("0") || rating.equals("Unbekannt")) {
            return getResourceText(StringResources.details_meta_rating_unknown);
        } else {
            return getFormattedResource(StringResources.details_meta_rating,
                    KeyValue.ofSingle("rating", rating));
        }
    }

    // region Content descriptions

    public static String getContentDescription(@StringRes int resId) {
        return getLocalizedResource(resId, loadContentDescriptions());
    }

    public static String getFormattedContentDescription(@StringRes int resId, KeyValue... values) {
        return replacePlaceholders(getContentDescription(resId), values);
    }

    public static String getContentDescriptionByKey(String key) {
        return resolveTextKey(key, loadContentDescriptions());
    }

    private static Map<String, String> loadContentDescriptions() {
        ControlMetadata meta = ServiceLocator.serviceRegistry.getControlMetadata();
        // Missing control metadata yields a null map, so lookups fall back to the bundled
        // resources.
        return meta != null ? meta.getContentDescriptions() : null;
    }

    // endregion

    // region Labels

    public static String getUserText(String code) {
        return getUserTextInternal(code, true);
    }

    public static String getUserTextInternal(String code, boolean acceptJsCallback) {
        String groupId = null, subscriberType = null;
        AuthService auth = ServiceLocator.authManager;
        // The user group and subscriber type are only sent for a logged-in user; otherwise both
        // stay null.
        if (auth.isLoggedIn()) {
            groupId = ServiceLocator.serviceRegistry.getUserGroup();
            subscriberType = auth.getSubscriberType();
        }
        return ServiceLocator.cacheService.getErrorMessage(code, subscriberType, groupId, acceptJsCallback);
    }

    public static String getErrorBody(MtvSimpleError err) {
        // A null error falls back to the user text for code 4002000.
        return err == null ? LocalizedText.getUserText("4002000") : err.getBody();
    }

    public static MtvSimpleError getError(String code) {
        // Accepts a JS callback by default and uses no fallback user group.
        return getErrorWithFlag(code, true);
    }

    public static MtvSimpleError getErrorWithFlag(String code, boolean acceptJsCallback) {
        return createError(code, acceptJsCallback, null);
    }

    public static MtvSimpleError createError(String code, boolean acceptJsCallback, String fallbackUserGroup) {
        String groupId = null;
        String subscriberType = null;
        AuthService auth = ServiceLocator.authManager;
        if (auth.isLoggedIn()) {
            groupId = ServiceLocator.serviceRegistry.getUserGroup();
            subscriberType = auth.getSubscriberType();
        } else if (!TextUtils.isEmpty(auth.getFailedUserGroup())) {
            groupId = auth.getFailedUserGroup();
            auth.saveFailedUserGroup(null);
            subscriberType = groupId;
        }
        MtvError error = ServiceLocator.cacheService.findErrorWithExtraInfo(code, subscriberType, groupId, acceptJsCallback, fallbackUserGroup);

        // A missing entry for the generic code 1000000 ends in the bundled generic title and text
        // with " (1000000)" appended; this case also ends the fallback recursion below.
        if ("1000000".equals(code) && error == null) {
            return new MtvSimpleError(LocalizedText.getResourceText(StringResources.generic_error_screen_text) + " (" + code + ")",
                    LocalizedText.getResourceText(StringResources.generic_error_screen_title));
        }

        if (error == null) {
            // An unknown code falls back to the 1000000 error, with that code swapped for the
            // requested one. For example, code "42" yields the generic error with "42" in place of
            // 1000000.
            MtvSimpleError defaultError = LocalizedText.createError("1000000", acceptJsCallback, fallbackUserGroup);
            return defaultError.cloneAndReplaceDefaultCode("1000000", code);
        } else {
            // Once an entry exists, the body and title are built by MtvError from the code and
            // user context, not read from the found object.
            return new MtvSimpleError(MtvError.getFormattedErrorBody(code, subscriberType, groupId), MtvError.getErrorTitle(code));
        }
    }

    @SuppressWarnings("unchecked")
    public static String getResourceText(@StringRes int resId) {
        return getLocalizedResource(resId, loadTextMap());
    }

    public static String getLocalizedResource(@StringRes int resId, Map<String, String> remoteText) {
        Context context = SessionApplication.getAppContext();
        // Catching exception as it's an Android Resources API , hence can not fully trust the success
        try {
            // The entry name is the key in the remote map, e.g. a string resource named
            // login_title is looked up under "login_title".
            String resourceName = context.getResources().getResourceEntryName(resId);
            if (remoteText != null && remoteText.containsKey(resourceName)) {
                return remoteText.get(resourceName);
            }
        } catch (Exception nfe) {
            Logger.warn("I18N", "No translation found for resId: " + resId);
        }

        // The bundled string is used whenever the map is null, lacks the name or the lookup
        // failed. This call sits outside the try, so an unknown resId throws to the caller.
        return context.getString(resId);
    }

    public static String getFormattedResource(@StringRes int resId, KeyValue... values) {
        return replacePlaceholders(getResourceText(resId), values);
    }

    public static String getTextByKey(String key) {
        return resolveTextKey(key, loadTextMap());
    }

    public static String resolveTextKey(String key, Map<String, String> remoteTextMap) {
        // A remote entry wins; the key is only treated as a resource name when the map does not
        // contain it.
        if (remoteTextMap != null && remoteTextMap.containsKey(key)) {
            return remoteTextMap.get(key);
        }
        Context ctx = SessionApplication.getAppContext();
        // Catching exception as it's an Android Resources API , hence can not fully trust the success
        try {
            // getIdentifier returns 0 for an unknown name and getString(0) throws, which is
            // caught; the raw key is then returned as the text.
            int resId = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
            return ctx.getString(resId);
        } catch (Exception e) {
            Logger.warn("I18N", "No translation found for " + key + ", and it's also missing from strings.xml.");
        }
        return key;
    }

    private static Map<String, String> loadTextMap() {
        ControlMetadata meta = ServiceLocator.serviceRegistry.getControlMetadata();
        return meta != null ? meta.getTextMobile() : null;
    }

    public static String getSubscriberFormattedResource(@StringRes int resId, KeyValue... values) {
        // Logged-out users always get the generic text.
        if (!ServiceLocator.authManager.isLoggedIn()) {
            return getFormattedResource(resId, values);
        }

        ChannelConfig ch = ServiceLocator.serviceRegistry;

        try {
            String userGroup = ch.getUserGroup();
            // Tries "<entryName>_<group>" and then the lowercased group, e.g. "promo_text_PLUS"
            // and then "promo_text_plus"; only the remote map is searched for these keys.
            String resourceName = SessionApplication.getAppContext().getResources().getResourceEntryName(resId) + '_';
            String subscriberSpecific = resourceName + userGroup;
            String alternativeSubscriberSpecific = resourceName + userGroup.toLowerCase();

            Map<String, String> remoteText = ch.getControlMetadata().getTextMobile();

            if (remoteText.containsKey(subscriberSpecific)) {
                return replacePlaceholders(remoteText.get(subscriberSpecific), values);
            } else if (remoteText.containsKey(alternativeSubscriberSpecific)) {
                return replacePlaceholders(remoteText.get(alternativeSubscriberSpecific), values);
            }
        } catch (Exception e) {
            // Any failure, such as a null group or null metadata, is logged and the generic text
            // is used instead.
            Logger.error(e);
        }
        return getFormattedResource(resId, values);
    }

    public static void requestText(String code, ExtraInfo cb) {
        String groupId = null, subscriberType = null;
        AuthService auth = ServiceLocator.authManager;
        if (auth.isLoggedIn()) {
            groupId = ServiceLocator.serviceRegistry.getUserGroup();
            subscriberType = auth.getSubscriberType();
        }
        // Sends the same user context as getUserTextInternal, together with cb, to trackError.
        ServiceLocator.cacheService.trackError(code, subscriberType, groupId, cb);
    }

    // endregion
}
