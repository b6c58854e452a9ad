/*
 * Hands out one evaluator, one cache manager and one evaluation handler per SDK instance id,
 * creating each on first request and reusing it afterwards. Each getter first reads its map
 * without a lock. On a miss it locks that map, checks again, and only then builds and stores the
 * object, so concurrent first calls for one id end up sharing one object.
 */
package trigger.evaluator

import android.content.Context
import model.NavigationHelper
import handler.EvaluationHandler
import repository.EvaluationDataSource
import coremodel.SdkInstance
import core.SdkComponents

internal object TriggerEvaluatorFactory {

    private val handlers = mutableMapOf<String, EvaluationHandler>()
    private val cacheManagers = mutableMapOf<String, ModuleCacheManager>()
    private val evaluators = mutableMapOf<String, TriggerEvaluator>()

    fun getEvaluator(
        context: Context,
        sdkInstance: SdkInstance,
        module: NavigationHelper,
    ): TriggerEvaluator {
        // context and module are used only when the evaluator is first built for this instance id.
        // Later calls return the stored evaluator whatever module they pass.
        return evaluators[sdkInstance.instanceMeta.instanceId]
            ?: synchronized(evaluators) {
                evaluators[sdkInstance.instanceMeta.instanceId]
                    ?: TriggerEvaluator(context, sdkInstance, module).also {
                        evaluators[sdkInstance.instanceMeta.instanceId] = it
                    }
            }
    }

    fun getCacheManager(sdkInstance: SdkInstance): ModuleCacheManager {
        return cacheManagers[sdkInstance.instanceMeta.instanceId]
            ?: synchronized(cacheManagers) {
                cacheManagers[sdkInstance.instanceMeta.instanceId]
                    ?: ModuleCacheManager(sdkInstance)
                        .also { cacheManagers[sdkInstance.instanceMeta.instanceId] = it }

            }
    }

    fun getHandler(context: Context, sdkInstance: SdkInstance): EvaluationHandler {
        return handlers[sdkInstance.instanceMeta.instanceId]
            ?: synchronized(handlers) {
                // The handler is built over an EvaluationDataSource made from the context, the SDK
                // repository for this instance, and the instance itself.
                handlers[sdkInstance.instanceMeta.instanceId]
                    ?: EvaluationHandler(
                        sdkInstance,
                        EvaluationDataSource(
                            context, SdkComponents.getRepository(context, sdkInstance),
                            sdkInstance
                        )
                    )
                        .also {
                            handlers[sdkInstance.instanceMeta.instanceId] = it
                        }

            }
    }
}
