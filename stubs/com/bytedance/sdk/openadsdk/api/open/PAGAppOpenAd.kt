// Stand-in for the Pangle ad SDK's app-open API: only the members this project calls. A load
// before init fails; show() starts the network's own activity, one ad at a time.
package com.bytedance.sdk.openadsdk.api.open

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.openadsdk.activity.TTAppOpenAdActivity
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel

class PAGAppOpenRequest {
    /** In milliseconds. */
    var timeout = 0
}

interface PAGAppOpenAdLoadListener {
    fun onAdLoaded(ad: PAGAppOpenAd?)
    fun onError(code: Int, message: String?)
}

interface PAGAppOpenAdInteractionCallback {
    fun onAdShowed()
    fun onAdShowFailed(error: PAGErrorModel)
    fun onAdClicked()
    fun onAdDismissed()
}

class PAGAppOpenAd private constructor() {
    var listener: PAGAppOpenAdInteractionCallback? = null
        private set
    private var ready = true

    fun setAdInteractionListener(listener: PAGAppOpenAdInteractionCallback?) {
        this.listener = listener
    }

    fun show(activity: Activity) {
        if (!ready || showing != null) {
            val message = if (ready) "another ad is showing" else "ad is not ready"
            Handler(Looper.getMainLooper()).post { listener?.onAdShowFailed(PAGErrorModel(1, message)) }
            return
        }
        ready = false
        showing = this
        activity.startActivity(Intent(activity, TTAppOpenAdActivity::class.java))
    }

    companion object {
        /** The ad that the network's activity shows. */
        internal var showing: PAGAppOpenAd? = null

        /**
         * Makes no network request and ignores slotId and timeout, whereas the real load fetches
         * an ad and can fail after init.
         */
        fun loadAd(slotId: String, request: PAGAppOpenRequest, listener: PAGAppOpenAdLoadListener) {
            val initialized = PAGSdk.isInitSuccess
            Handler(Looper.getMainLooper()).post {
                if (initialized) {
                    listener.onAdLoaded(PAGAppOpenAd())
                } else {
                    listener.onError(1, "SDK is not initialized")
                }
            }
        }
    }
}
