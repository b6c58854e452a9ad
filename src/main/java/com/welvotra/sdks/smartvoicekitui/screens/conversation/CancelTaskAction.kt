/*
 * Cancels the scheduled task with the given integer id by passing it to TasksScheduler.cancel.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitcommons.utils.TasksScheduler

@Suppress("EXPERIMENTAL_API_USAGE")
internal object CancelTaskAction : (Int) -> Unit {
    override fun invoke(it: Int) {
        TasksScheduler.cancel(it)
    }
}
