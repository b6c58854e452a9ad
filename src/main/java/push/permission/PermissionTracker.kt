/*
 * Reads whether notifications are enabled, records that as a device attribute, stamps the time of
 * this check and can then trigger a data sync for the instance.
 */
package push.permission

import android.content.Context
import core.CoreInstanceProvider
import model.Attribute
import model.AttributeType
import model.SdkInstance
import sync.DataSyncManager
import utils.TimeUtils
import utils.isNotificationEnabled

internal fun trackNotificationPermissionState(context: Context, sdkInstance: SdkInstance, shouldIgnoreCachedValue: Boolean = false, shouldTriggerSync: Boolean = false) {
    sdkInstance.logger.log { "Core_PermissionTracker trackNotificationPermissionState() : shouldIgnoreCachedValue: $shouldIgnoreCachedValue, shouldTriggerSync: $shouldTriggerSync" }
    val isNotificationEnabled = context.isNotificationEnabled()
    sdkInstance.logger.log { "Core_PermissionTracker trackNotificationPermissionState() : isNotificationEnabled: $isNotificationEnabled" }
    // The boolean goes into the moe_push_opted device attribute; shouldIgnoreCachedValue is handed
    // to the data handler unchanged.
    CoreInstanceProvider.getControllerForInstance(sdkInstance).getDataHandler().trackDeviceAttribute(context, Attribute("moe_push_opted", isNotificationEnabled, AttributeType.DEVICE), shouldIgnoreCachedValue)
    CoreInstanceProvider.getRepositoryForInstance(context, sdkInstance).storeLastNotificationPermissionSyncTime(TimeUtils.currentMillis())
    // Sync runs only on request and after the attribute has been passed to the data handler.
    if (shouldTriggerSync) {
        sdkInstance.logger.log { "Core_PermissionTracker trackNotificationPermissionState() : triggering data sync." }
        DataSyncManager.syncData(context, sdkInstance.instanceMeta.instanceId)
    }
}
