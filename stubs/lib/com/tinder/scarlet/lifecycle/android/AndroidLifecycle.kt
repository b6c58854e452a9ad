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
     * Started while one of the application's activities is started, else Stopped.
     */
    fun ofApplicationForeground(application: Application): Lifecycle {
        val registry = LifecycleRegistry(LifecycleState.Stopped)
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            private var started = 0
            override fun onActivityStarted(activity: Activity) {
                if (started++ == 0) registry.onNext(LifecycleState.Started)
            }
            override fun onActivityStopped(activity: Activity) {
                if (--started == 0) registry.onNext(LifecycleState.Stopped)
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
