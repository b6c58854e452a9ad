// Stand-in for Scarlet (com.tinder.scarlet): see LifecycleState.kt.
package com.tinder.scarlet.lifecycle.android

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.LifecycleState
import com.tinder.scarlet.lifecycle.LifecycleRegistry

object AndroidLifecycle {

    /**
     * Started while the application is in the foreground. It is taken to be so when the lifecycle is
     * built (by the screen in use); afterwards it goes to Stopped when the last started activity
     * stops, and back to Started when one starts.
     */
    fun ofApplicationForeground(application: Application): Lifecycle {
        val registry = LifecycleRegistry(LifecycleState.Started)
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            private var started = 0
            override fun onActivityStarted(activity: Activity) {
                if (started++ == 0) registry.onNext(LifecycleState.Started)
            }
            override fun onActivityStopped(activity: Activity) {
                started = maxOf(0, started - 1)
                if (started == 0) registry.onNext(LifecycleState.Stopped)
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
        return registry
    }
}
