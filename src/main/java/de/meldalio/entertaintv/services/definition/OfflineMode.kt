/*
 * Maps offline-module template names to offline modes and back, and classifies which modes count
 * as outages. An empty or unknown name falls back to Offline.
 */
package de.meldalio.entertaintv.services.definition

import android.text.TextUtils

enum class OfflineMode private constructor(
        val templateName: String) {
    Offline("offlineModuleTemplate"),
    OutageGenericMagenta("offlineModuleTemplateGenericMagentaOutage"),
    OutageVodas("offlineModuleTemplateVodasOutage"),
    OutageSam3("offlineModuleTemplateSam3Outage"),
    OutageHuawei("offlineModuleTemplateHuaweiOutage"),
    NoOutage("noOutage");

    companion object {

        @JvmStatic
        fun containsTemplate(templateName: String?): Boolean {
            if (TextUtils.isEmpty(templateName)) {
                return false
            }
            val offlineModes = values()
            for (offlineMode in offlineModes) {
                if (offlineMode.templateName == templateName) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun getOfflineModeFromTemplateName(templateName: String?): OfflineMode {
            // Null, empty and unmatched names all map to Offline, so this lookup never yields
            // null. For example, an unknown name returns Offline, not NoOutage.
            if (TextUtils.isEmpty(templateName)) {
                return Offline
            }
            val offlineModes = values()
            for (currentOfflineMode in offlineModes) {
                if (currentOfflineMode.templateName == templateName) {
                    return currentOfflineMode
                }
            }
            return Offline
        }

        @JvmStatic
        fun isOutageMode(offlineMode: OfflineMode?): Boolean {
            // Only OutageHuawei, OutageSam3 and OutageGenericMagenta count as outages.
            // OutageVodas, Offline, NoOutage and null all give false.
            return offlineMode != null && (offlineMode == OutageHuawei || offlineMode == OutageSam3 || offlineMode == OutageGenericMagenta)
        }

        @JvmStatic
        fun isOutageMode(templateName: String?): Boolean {
            // Runs the same three-mode check directly on the template name, without resolving an
            // OfflineMode first.
            return !TextUtils.isEmpty(templateName) && (OutageHuawei.templateName == templateName || OutageSam3.templateName == templateName || OutageGenericMagenta.templateName == templateName)
        }
    }
}
