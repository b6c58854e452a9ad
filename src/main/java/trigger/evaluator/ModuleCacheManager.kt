/*
 * Keeps per-module evaluation state for one SDK instance. Each module maps to an ActivityNavigator
 * that holds its campaign paths, its primary and secondary event lookups, its pending campaigns
 * and events, a path-available flag and its evaluation listener. addModuleForCampaignEvaluation
 * must register a module before any other method is called with it. Every other method looks the
 * module up and throws ModuleNotInitialisedException when the entry is absent. The getters return
 * the holder's collections typed as mutable, and the notify methods forward results only to that
 * module's listener, so the state and callbacks of different modules stay apart.
 */
package trigger.evaluator

import com.moengage.trigger.evaluator.internal.exceptions.ModuleNotInitialisedException
import model.CampaignEvaluationListener
import model.DownloadUpdater
import model.FailureReason
import model.NavigationHelper
import model.TriggerPoint
import coremodel.Event
import coremodel.SdkInstance

/**
 * TriggerEvaluatorFactory.getCacheManager creates and stores one instance per SDK instance id.
 * sdkInstance is used here for logging and is passed into each new holder.
 */
internal class ModuleCacheManager(private val sdkInstance: SdkInstance) {

    /**
     * Caches :
     *  1. Path for evaluation for campaigns.
     *  2. Campaigns for primary and secondary triggers.
     *  3. Pending campaigns for evaluation.
     *  4. Pending events.
     *  5. Campaign evaluation listener
     */

    private val tag = "TriggerEvaluator_1.3.0_ModuleCacheManager"

    /**
     * Entries are only added or replaced and never removed, so a module stays registered after
     * deleteCache.
     */
    private val moduleCaches = mutableMapOf<NavigationHelper, ActivityNavigator>()

    fun addCacheForCampaignPath(campaignPathInfo: DownloadUpdater) {
        sdkInstance.logger.log { "$tag addCacheForCampaignPath() : ${campaignPathInfo.campaignPath}" }

        // The module is taken from campaignPathInfo itself, so the caller passes no separate
        // module; how the path is stored is left to addCampaignPath.
        val module = moduleCaches[campaignPathInfo.module]

        if (module != null) {
            module.addCampaignPath(campaignPathInfo)
        } else {
            throw ModuleNotInitialisedException()
        }
    }

    /**
     * Method which adds campaignId to pending campaigns list
     */
    fun addCampaignToPendingCampaigns(
        module: NavigationHelper,
        campaignId: String,
        triggerPoint: TriggerPoint,
    ) {
        sdkInstance.logger.log {
            "$tag addCampaignToPendingCampaigns() : module = $module, campaignId = $campaignId, triggerPoint = $triggerPoint"
        }

        val moduleCache = moduleCaches[module]

        if (moduleCache != null) {
            // Keyed by campaign id, so adding the same campaign twice keeps one entry and its
            // trigger point is overwritten by the latest call.
            moduleCache.pendingCampaigns[campaignId] = triggerPoint
        } else {
            throw ModuleNotInitialisedException()
        }
    }

    /**
     * Method which adds event into pending events list
     *
     */
    fun addEventToPendingEvents(module: NavigationHelper, event: Event) {
        sdkInstance.logger.log { "$tag addEventToPendingEvents() : module = $module, event = $event" }

        val moduleCache = moduleCaches[module]

        if (moduleCache != null) {
            // The events are held in a set, so an event equal to one already held adds no second
            // copy.
            moduleCache.pendingEvents.add(event)
        } else {
            throw ModuleNotInitialisedException()
        }

    }

    fun addModuleForCampaignEvaluation(
        module: NavigationHelper,
        campaignEvaluationListener: CampaignEvaluationListener,
    ) {
        sdkInstance.logger.log { "$tag addModuleForCampaignEvaluation() : module = $module" }

        // Always builds a fresh holder, so registering a module a second time drops its cached
        // paths, lookups, pending work and old listener.
        moduleCaches[module] =
            ActivityNavigator(sdkInstance, campaignEvaluationListener = campaignEvaluationListener)
    }

    /**
     * Delete module specific caches
     *
     */
    fun deleteCache(module: NavigationHelper) {
        sdkInstance.logger.log { "$tag deleteCache() : module = $module" }
        val module = moduleCaches[module]

        // Empties all five collections and clears the flag. It keeps the map entry and its
        // listener, so the module needs no new registration afterwards.
        if (module != null) {
            module.campaignPaths.clear()
            module.campaignsForSecondaryEvent.clear()
            module.campaignsForPrimaryEvent.clear()
            module.pendingCampaigns.clear()
            module.pendingEvents.clear()
            module.isEvaluationPathAvailable = false
        } else {
            throw ModuleNotInitialisedException()
        }
    }

    /**
     * Get campaignPaths Info
     */
    fun getCampaignPaths(module: NavigationHelper): MutableMap<String, DownloadUpdater?> {
        sdkInstance.logger.log { "$tag getCampaignPath() : module = $module" }

        val module = moduleCaches[module]

        if (module != null) {
            return module.campaignPaths
        } else {
            throw ModuleNotInitialisedException()
        }
    }

    /**
     * Get campaignPath info based on campaignId
     */
    fun getCampaignPath(module: NavigationHelper, campaignId: String): DownloadUpdater? {
        sdkInstance.logger.log { "$tag getCampaignPath() : module = $module, campaignId = $campaignId" }

        val module = moduleCaches[module]

        if (module != null) {
            // Returns null both when the campaign id has no entry and when its entry holds null,
            // since the map's value type allows null.
            return module.campaignPaths[campaignId]
        } else {
            throw ModuleNotInitialisedException()
        }
    }

    /**
     * Get campaignIds which have a trigger with primary event
     */
    fun getCampaignsForPrimaryEvent(module: NavigationHelper, eventName: String): Set<String> {

        sdkInstance.logger.log { "$tag getCampaignsForPrimaryEvent() : module = $module, event = $eventName" }

        val module = moduleCaches[module]

        if (module != null) {
            // An event name with no campaigns yields an empty set rather than null, so callers can
            // iterate it without a check.
            return module.campaignsForPrimaryEvent[eventName] ?: setOf()
        } else {
            throw ModuleNotInitialisedException()
        }
    }

    /**
     * Get campaignIds which have a trigger with secondary event
     */
    fun getCampaignsForSecondaryEvent(module: NavigationHelper, eventName: String): Set<String> {

        sdkInstance.logger.log { "$tag getCampaignsForSecondaryEvent() : module = $module, event = $eventName" }

        val module = moduleCaches[module]

        if (module != null) {
            // Same empty-set fallback as the primary lookup, read from the secondary-event map.
            return module.campaignsForSecondaryEvent[eventName] ?: setOf()
        } else {
            throw ModuleNotInitialisedException()
        }
    }

    /**
     * Get campaignIds which are pending for evaluation
     */
    fun getPendingCampaigns(module: NavigationHelper): MutableMap<String, TriggerPoint> {
        sdkInstance.logger.log { "$tag getPendingCampaigns() : module = $module" }

        val module = moduleCaches[module]

        if (module != null) {
            return module.pendingCampaigns
        } else {
            throw ModuleNotInitialisedException()
        }
    }

    /**
     * Get events which are pending for evaluation
     */
    fun getPendingEvents(module: NavigationHelper): MutableSet<Event> {
        sdkInstance.logger.log { "$tag getPendingEvents() :" }

        val module = moduleCaches[module]

        if (module != null) {
            return module.pendingEvents
        } else {
            throw ModuleNotInitialisedException()
        }
    }

    fun isEvaluationPathAvailable(module: NavigationHelper): Boolean {

        sdkInstance.logger.log { "$tag isEvaluationPathAvailable() : module = $module" }

        val module = moduleCaches[module]

        if (module != null) {
            // Reports the value last set by updateEvaluationPathAvailableStatus, or false after
            // deleteCache.
            return module.isEvaluationPathAvailable
        } else {
            throw ModuleNotInitialisedException()
        }
    }

    fun notifyCampaignEvaluationFailed(
        module: NavigationHelper,
        failureReason: FailureReason,
        campaignIds: Set<String>,
    ) {
        sdkInstance.logger.log {
            "$tag notifyCampaignEvaluationFailed() : module = $module, failureReason = $failureReason, campaignIds = $campaignIds"
        }

        val module = moduleCaches[module]

        if (module != null) {
            // Only the listener given at registration for this module is called.
            module.evaluationListener.onEvaluationFailed(failureReason, campaignIds)
        } else {
            throw ModuleNotInitialisedException()
        }
    }

    fun notifyCampaignEvaluationSuccess(
        module: NavigationHelper,
        campaignIds: MutableMap<String, Event>,
    ) {
        sdkInstance.logger.log {
            "$tag notifyCampaignEvaluationSuccess() : module = $module, campaignIds = $campaignIds"
        }

        val module = moduleCaches[module]

        if (module != null) {
            module.evaluationListener.onEvaluationSuccess(campaignIds)
        } else {
            throw ModuleNotInitialisedException()
        }
    }

    /**
     * Method which removes campaignId from the cache.
     */
    fun removeCampaignFromCache(module: NavigationHelper, campaignId: String) {
        sdkInstance.logger.log {
            "$tag removeCampaignFromCache() : module = $module, campaignId = $campaignId"
        }
        val module = moduleCaches[module]

        if (module != null) {
            // The holder decides which of its collections drop the campaign id.
            module.removeCampaign(campaignId)
        } else {
            throw ModuleNotInitialisedException()
        }
    }

    /**
     * Remove all pending events and campaigns
     */
    fun removePendingCache(module: NavigationHelper) {
        sdkInstance.logger.log { "$tag removePendingCache() : module = $module" }

        val module = moduleCaches[module]

        if (module != null) {
            // Unlike deleteCache, this keeps campaign paths, event lookups and the path flag, and
            // clears only work still waiting for evaluation.
            module.pendingCampaigns.clear()
            module.pendingEvents.clear()
        } else {
            throw ModuleNotInitialisedException()
        }
    }

    /**
     * Method which updates the isEvaluationPathAvailable flag
     */
    fun updateEvaluationPathAvailableStatus(module: NavigationHelper, isPathAvailable: Boolean) {
        sdkInstance.logger.log {
            "$tag updateEvaluationPathAvailableStatus() : module = $module, isPathAvailable = $isPathAvailable"
        }

        val module = moduleCaches[module]

        if (module != null) {
            module.isEvaluationPathAvailable = isPathAvailable
        } else {
            throw ModuleNotInitialisedException()
        }
    }
}
