/*
 * Runs delayed tasks on the main thread, keyed by an integer id so a caller can later fire a
 * pending task early or cancel it; the map entry is the only handle to each posted Runnable.
 */
package com.welvotra.sdks.smartvoicekitcommons.utils

import android.os.Handler
import android.os.Looper

import java.util.HashMap

internal object TasksScheduler {

    private val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    private val tasks = HashMap<Int, Runnable>()

    fun schedule(taskId: Int, action: () -> Unit, delay: Long) {

        tasks[taskId] = Runnable { action() }

        tasks[taskId]?.let {
            handler.postDelayed(
                it,
                delay
            )
        }
    }

    fun runNow(taskId: Int) {

        val task = tasks[taskId] ?: return

        // Removing the delayed post first makes the task run once, now, and clears its id.
        cancel(taskId)

        handler
            .post (task)
    }

    fun cancel(taskId: Int) {

        val task = tasks[taskId] ?: return

        handler.removeCallbacks(task)

        tasks.remove(taskId)
    }

}
