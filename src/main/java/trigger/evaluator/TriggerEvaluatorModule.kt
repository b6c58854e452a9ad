/*
 * Plugs trigger evaluation into the SDK module system. It reports its name and version as module
 * info, and when onDatabaseMigration is called it passes both instances and both adapters
 * unchanged to TriggerEvaluatorHelper.migrateDatabase.
 */
package trigger.evaluator

import storage.DbAdapter
import modules.SdkModule
import android.content.Context
import coremodel.ModuleInfo
import coremodel.SdkInstance

class TriggerEvaluatorModule : SdkModule {

    /**
     * A new list is built on each read.
     */
    override val moduleInfo: List<ModuleInfo>
        get() = listOf(ModuleInfo("trigger-evaluator", "1.3.0", true))

    override fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter,
    ) {
        TriggerEvaluatorHelper.migrateDatabase(
            context, unencryptedSdkInstance, encryptedSdkInstance, unencryptedDbAdapter,
            encryptedDbAdapter
        )
    }
}
