/*
 * Wires the MoEngage SDK into the app through one lazily created helper plus static routing
 * methods. Clicks on in-app messages and clicks on push notifications both end in openDeepLink. It
 * sends app links to MainActivity as extras and plain web URLs to WebviewActivity. initialize sets
 * up and starts the default SDK instance in a chosen state and registers the in-app click
 * listener. enableSdk and disableSdk then switch that state and save it in Settings. On enable,
 * they also send user attributes, a hashed unique id and the push token. syncNotifications,
 * enableSdk, initialize and optOut do nothing without Google Play services.
 */
package de.meldalio.entertaintv.smartphone.utils;

import com.moengage.inapp.MoEInAppHelper;
import com.moengage.inapp.model.ClickData;
import com.moengage.inapp.model.actions.Action;
import com.moengage.inapp.model.actions.CustomAction;
import com.moengage.inapp.model.actions.NavigationAction;
import com.moengage.inapp.model.enums.ActionType;
import com.moengage.inapp.model.enums.NavigationType;
import com.moengage.pushamp.MoEPushAmpHelper;

import com.moengage.core.DataCenter;
import com.moengage.core.MoECoreHelper;
import com.moengage.core.analytics.MoEAnalyticsHelper;
import com.moengage.core.config.FcmConfig;
import com.moengage.core.config.InAppConfig;
import com.moengage.core.config.LogConfig;
import com.moengage.core.config.NotificationConfig;
import com.moengage.core.model.AppStatus;
import com.moengage.core.model.SdkState;
import com.moengage.firebase.MoEFireBaseHelper;
import com.moengage.firebase.listener.NonMoEngagePushListener;
import com.moengage.pushbase.model.NotificationPayload;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.moengage.core.MoEngage;
import com.moengage.pushbase.push.PushMessageListener;

import app.core3.SessionApplication;

import app.core.ServiceLocator;

import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.activities.SplashActivity;
import de.meldalio.entertaintv.smartphone.activities.WebviewActivity;
import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;

import logging.Logger;

import app.resources.ColorIds;
import app.resources.DrawableIds;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds the MoEngage SDK lifecycle: start-up configuration, enabling after login, disabling,
 * opt-out and push callbacks. sdkEnabled is set by initialize, enableSdk and disableSdk, and gates the enable
 * and disable paths.
 */
public class MoEngageHelper {

    /**
     * Log tag used by the static helpers and by both nested push listeners; getTag makes it
     * available inside the package.
     */
    private static final String TAG = "X0";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MoEngageHelper instance;

    /**
     * Lets repeated enable or disable calls skip the SDK call and the Settings write when the
     * state already matches.
     */
    private boolean sdkEnabled;

    static String getTag() {
        return TAG;
    }

    /**
     * Asks the push-amp module to sync with its server now, using the application context; skipped
     * when Google Play services are absent.
     */
    public static void syncNotifications() {
        if (AppUtils.isGooglePlayServicesAvailable()) {
            MoEPushAmpHelper.getInstance().forceServerSync(SessionApplication.getAppContext());
        }
    }

    public static MoEngageHelper getInstance() {
        if (instance == null) instance = new MoEngageHelper();
        return instance;
    }

    /**
     * Returns true only when openDeepLink handled the link. A custom action uses the value under
     * "navigate" if that key exists; otherwise it uses the value of whichever entry the map's
     * iterator returns first. A navigation action is used only when it is of deep-linking type
     * with a non-empty URL. Any other action, or an empty custom map, returns false.
     */
    public static boolean handleInAppMessageNavigation(@NonNull Context context, @NonNull ClickData data) {
        Logger.debug(TAG, "MoEngage handleInAppMessageNavigation: " + data);
        Action action = data.getAction();

        // The type is checked before the cast, so only a CustomAction is ever cast.
        if (action.actionType == ActionType.CUSTOM_ACTION) {
            CustomAction customAction = (CustomAction) action;

            Logger.debug(TAG, "MoEngage onNavigation -> CustomAction ->  " + customAction);
            Map<String, Object> customActionData = customAction.keyValuePairs;
            if (null != customActionData && !customActionData.isEmpty()) {
                // Example: {"navigate": "x"} gives "x". String.valueOf turns a null value into the
                // text "null", which is then passed on like any other link.
                String deepLink = customActionData.containsKey("navigate") ?
                        String.valueOf(customAction.keyValuePairs.get("navigate")) : String.valueOf(customAction.keyValuePairs.entrySet()
                        .iterator()
                        .next()
                        .getValue());

                return openDeepLink(context, deepLink);
            }
        } else if (action instanceof NavigationAction) {
            NavigationAction deepLinkAction = (NavigationAction) action;

            if (deepLinkAction.navigationType == NavigationType.DEEP_LINKING) {
                String deepLink = deepLinkAction.navigationUrl;
                if (!TextUtils.isEmpty(deepLink)) {
                    return openDeepLink(context, deepLink);
                }
            }
        }

        return false;
    }

    /**
     * Tries the link as an app deep link first: if DeepLinkHelper resolves it to a non-empty URL,
     * that URL becomes extras on a MainActivity intent. Otherwise, a raw link that ServiceTools
     * accepts as a URL opens in WebviewActivity. Returns false when neither case applies, or when
     * parsing or starting an activity throws; the exception is logged.
     */
    private static boolean openDeepLink(@NonNull Context context, @NonNull String deepLink) {
        try {
            String url = DeepLinkHelper.resolveDeepLink(Uri.parse(deepLink));
            if (!TextUtils.isEmpty(url)) {
                Bundle bundle = new Bundle();
                DeepLinkHelper.putDeepLinkExtras(url, bundle);

                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtras(bundle);
                // CLEAR_TOP brings an existing MainActivity to the front and removes the
                // activities above it, instead of stacking a new copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // An in-app message's click hands the application, which starts activities only as a new task.
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } else if (ServiceTools.isUrl(deepLink)) {
                WebviewActivity.startUrl(context, deepLink);
                return true;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

        return false;
    }

    /**
     * Does nothing unless this helper believes the SDK is on; in that case it disables the SDK and
     * stores false in Settings.
     */
    public void disableSdk() {
        if (this.sdkEnabled) {
            MoEngage.disableSdk(SessionApplication.getAppContext());
            this.sdkEnabled = false;
            Settings.setMoEngageEnabled(false);
        }
    }

    /**
     * Runs only for a logged-in user on a device with Google Play services. The SDK is enabled
     * only once, but the attributes, unique id and push token are sent again on every call that
     * passes the check. Calling it again after a login or a token change therefore refreshes them.
     */
    public void enableSdk() {
        AuthService authService = ServiceLocator.authManager;
        if (authService.isLoggedIn() && AppUtils.isGooglePlayServicesAvailable()) {
            if (!this.sdkEnabled) {
                MoEngage.enableSdk(SessionApplication.getAppContext());
                this.sdkEnabled = true;
                Settings.setMoEngageEnabled(true);
            }

            MoEAnalyticsHelper analytics = MoEAnalyticsHelper.INSTANCE;
            analytics.setUserAttribute(SessionApplication.getAppContext(), "Customer Group", ServiceLocator.sessionManager.getUserGroup());
            analytics.setUserAttribute(SessionApplication.getAppContext(), "OS Version", "Android " + Build.VERSION.RELEASE);
            analytics.setUserAttribute(SessionApplication.getAppContext(), "Device Name", AppUtils.capitalizeFirst(Build.MANUFACTURER) + " " + Build.DEVICE);
            analytics.setUserAttribute(SessionApplication.getAppContext(), "Device Model ID", Build.MODEL);
            analytics.setUserAttribute(SessionApplication.getAppContext(), "App Version", "3.15.0");

            // Stays empty when the authentication has no user info. The value goes through
            // ServiceTools.md5 before it is set as the unique id.
            String anid = "";

            if (null != authService.getAuthentication().getUserInfo()) {
                anid = authService.getAuthentication().getUserInfo().getAnid();
            }

            analytics.setUniqueId(SessionApplication.getAppContext(), ServiceTools.md5(anid));

            Logger.info(TAG, "Enable SDK, passing token");
            // The token is handed over here because FcmConfig in initialize is built with
            // registration turned off.
            MoEFireBaseHelper.getInstance().passPushToken(SessionApplication.getAppContext(), AppSettings.getPushNotificationsToken());

        }
    }

    /**
     * Returns before touching the SDK when Google Play services are missing, which leaves
     * sdkEnabled false. SplashActivity and PlayerActivity are passed to InAppConfig as the
     * activities where in-app messages are not shown.
     */
    public void initialize(@NonNull Application application, boolean sdkEnabled) {
        if (!AppUtils.isGooglePlayServicesAvailable()) {
            return;
        }

        Set<Class> hibernatedClasses = new HashSet<>();
        hibernatedClasses.add(SplashActivity.class);
        hibernatedClasses.add(PlayerActivity.class);

        MoEngage.Builder builder = new MoEngage.Builder(application, "YOUR_MOENGAGE_APP_ID", DataCenter.DATA_CENTER_2)
                .configureInApps(new InAppConfig(hibernatedClasses))
                .configureNotificationMetaData(new NotificationConfig(DrawableIds.ic_notification_chromecast, DrawableIds.ic_notification_chromecast, ColorIds.accent, true, true, true))
                .configureFcm(new FcmConfig(false))
                .configureLogs(new LogConfig(5));

        // The SDK starts in the requested state and the field is set to match, so later enableSdk
        // and disableSdk calls compare against it.
        MoEngage.initialiseDefaultInstance(builder.build(), sdkEnabled ? SdkState.ENABLED : SdkState.DISABLED);
        this.sdkEnabled = sdkEnabled;
        // The listener passes the Application, not an activity, into handleInAppMessageNavigation.
        MoEInAppHelper.getInstance().setClickActionListener(data -> handleInAppMessageNavigation(application, data));

        // compareVersions is checked first, and a result above zero against the stored previous
        // version reports UPDATE. Only when that fails does an empty previous version report
        // INSTALL; any other case reports no status.
        String previousVersion = Settings.getPreviousVersion();
        if (ControlMetadata.compareVersions("3.15.0", previousVersion) > 0) {
            MoEAnalyticsHelper.INSTANCE.setAppStatus(application, AppStatus.UPDATE);
        } else if (TextUtils.isEmpty(previousVersion)) {
            MoEAnalyticsHelper.INSTANCE.setAppStatus(application, AppStatus.INSTALL);
        }
    }

    /**
     * Reads the state from the SDK itself rather than from sdkEnabled.
     */
    public boolean isPushEnabled() {
        return MoEngage.isSdkEnabled();
    }

    /**
     * Logs the user out of the SDK before calling disableSdk; without Google Play services neither
     * call runs.
     */
    public void optOut() {
        if (AppUtils.isGooglePlayServicesAvailable()) {
            MoECoreHelper.INSTANCE.logoutUser(SessionApplication.getAppContext());
            disableSdk();
        }
    }


    /**
     * Receives pushes that are not meant for MoEngage and only logs them.
     */
    public static class FallbackPushListener implements NonMoEngagePushListener {
        @Override
        public void onPushReceived(RemoteMessage remoteMessage) {
            Logger.info(TAG, "NonMoEngagePushListener received: " + remoteMessage);
        }
    }

    /**
     * Each override calls the superclass, so the SDK's default handling stays in place, and adds a
     * log line. Only onNotificationClick adds routing of its own.
     */
    public static class MoEngagePushListener extends PushMessageListener {
        @Override
        public void handleCustomAction(Context context, String s) {
            super.handleCustomAction(context, s);
            Logger.info(TAG, "handleCustomAction" + s);
        }

        @Override
        public boolean isNotificationRequired(Context context, Bundle bundle) {
            Logger.info(TAG, "isNotificationRequired" + bundle);
            return super.isNotificationRequired(context, bundle);
        }

        @Override
        public NotificationCompat.Builder onCreateNotification(Context context, NotificationPayload pushPayload) {
            Logger.info(TAG, "onCreateNotification" + pushPayload);
            return super.onCreateNotification(context, pushPayload);
        }

        @Override
        public void onNotificationCleared(Context context, Bundle bundle) {
            super.onNotificationCleared(context, bundle);
            Logger.info(TAG, "onNotificationCleared" + bundle);
        }

        @Override
        public boolean onNotificationClick(Activity context, Bundle bundle) {
            super.onNotificationClick(context, bundle);
            Logger.info(TAG, "onNotificationClick" + bundle);

            if (bundle.containsKey("gcm_webUrl")) {
                return openDeepLink(context, bundle.getString("gcm_webUrl"));
            }

            return false;
        }

        @Override
        public void onNotificationReceived(Context context, Bundle bundle) {
            super.onNotificationReceived(context, bundle);
            Logger.info(TAG, "onNotificationReceived" + bundle);
        }

        @Override
        public void onPostNotificationReceived(Context context, Bundle bundle) {
            super.onPostNotificationReceived(context, bundle);
            Logger.info(TAG, "onPostNotificationReceived" + bundle);
        }
    }
}
