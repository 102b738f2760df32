/*
 * Keeps the application context and the foreground activity for the rest of the SDK. init must run
 * first: until then appContext is null and nothing is tracked. Each resume makes that activity
 * current, and its destruction clears it. Every destruction is also passed to
 * AppOpenAdWorker_Pangle.checkMissingCloseCallback, which the tests show reporting a close the ad
 * never sent.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * The SDK's entry point. The app hands in its application once; from then on the SDK knows the
 * application context and the activity in the foreground.
 */
object AdfurikunSdk {
    enum class Sound { ENABLE, DISABLE, DEFAULT }

    var appContext: Context? = null
        private set
    private var currentActivity: Activity? = null

    fun init(application: Application) {
        // The application context outlives every activity, so holding it here keeps no activity
        // alive.
        appContext = application.applicationContext
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                // Only a resume sets it, so a paused or stopped activity stays current until
                // another resumes or it is destroyed.
                currentActivity = activity
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                // Compared by identity, so destroying some other activity leaves the current one
                // in place.
                if (currentActivity === activity) {
                    currentActivity = null
                }
                AppOpenAdWorker_Pangle.checkMissingCloseCallback(activity.javaClass.name)
            }
        })
    }

    fun getCurrentActivity(): Activity? = currentActivity
}
