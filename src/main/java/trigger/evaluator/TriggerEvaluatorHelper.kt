/*
 * Entry points into trigger evaluation for the rest of the SDK. Each one resolves the per-instance
 * objects from TriggerEvaluatorFactory and delegates to them. Listener registration goes to the
 * cache manager; campaign updates, event checks, resets and evaluation runs go to the evaluator;
 * database migration goes to DatabaseMigrator. Only single-campaign evaluation is moved onto the
 * task executor, and it runs across every registered SDK instance.
 */
package trigger.evaluator

import core.SdkRegistry
import android.content.Context
import model.CampaignEvaluationListener
import model.Campaign
import model.NavigationHelper
import model.TriggerPoint
import repository.DatabaseMigrator
import storage.DbAdapter
import coremodel.Event
import coremodel.EvaluationCallbackHolder
import coremodel.EvaluationResult
import coremodel.SdkInstance
import executor.TaskExecutor

internal object TriggerEvaluatorHelper {

    fun addEvaluationListener(
        sdkInstance: SdkInstance,
        module: NavigationHelper,
        campaignEvaluationListener: CampaignEvaluationListener,
    ) {
        // This registers the module in the instance's cache manager, and every other cache manager
        // call for that module requires it.
        TriggerEvaluatorFactory.getCacheManager(sdkInstance)
            .addModuleForCampaignEvaluation(module, campaignEvaluationListener)
    }

    fun evaluateCampaigns(context: Context, sdkInstance: SdkInstance, module: NavigationHelper) {
        TriggerEvaluatorFactory.getEvaluator(context, sdkInstance, module).evaluate()
    }

    fun submitEvaluation(
        context: Context,
        campaignId: String,
        moduleName: String,
        evaluationTriggerPoint: TriggerPoint,
        callback: EvaluationCallbackHolder?,
    ) {
        // Returns without waiting; evaluation and the callback happen on the executor.
        TaskExecutor.getExecutor().submit {
            evaluateCampaignsForAllInstances(
                context, moduleName, campaignId, evaluationTriggerPoint, callback
            )
        }
    }

    private fun evaluateCampaignsForAllInstances(
        context: Context,
        moduleName: String,
        campaignId: String,
        evaluationTriggerPoint: TriggerPoint,
        callback: EvaluationCallbackHolder?,
    ) {
        // With no registered instances nothing is evaluated, but the callback below still runs.
        // The module name is parsed again for each instance.
        SdkRegistry.instances.forEach {
            val module = NavigationHelper.valueOf(moduleName)
            val evaluator = TriggerEvaluatorFactory.getEvaluator(context, it.value, module)
            evaluator.evaluateCampaign(campaignId, evaluationTriggerPoint)
        }
        // Called once, after every instance has been evaluated, with the caller's request id and
        // false. Nothing is sent when callback or its listener is null, and an exception thrown by
        // any evaluation skips this call.
        callback?.listener?.onResult(
            EvaluationResult(callback.requestId, false)
        )
    }

    fun migrateDatabase(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter,
    ) {
        DatabaseMigrator(
            context, unencryptedSdkInstance, encryptedSdkInstance, unencryptedDbAdapter,
            encryptedDbAdapter
        ).migrate()
    }

    fun evaluateEvent(
        context: Context,
        sdkInstance: SdkInstance,
        module: NavigationHelper,
        event: Event,
    ) {
        val evaluator = TriggerEvaluatorFactory.getEvaluator(context, sdkInstance, module)
        evaluator.evaluateEvent(event)
    }

    fun resetEvaluation(context: Context, sdkInstance: SdkInstance, module: NavigationHelper) {
        TriggerEvaluatorFactory.getEvaluator(context, sdkInstance, module).reset()
    }

    fun updateCampaigns(
        context: Context,
        sdkInstance: SdkInstance,
        module: NavigationHelper,
        campaignsData: List<Campaign>,
    ) {
        TriggerEvaluatorFactory.getEvaluator(context, sdkInstance, module)
            .updateCampaigns(campaignsData)
    }
}
