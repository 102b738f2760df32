// Stand-in for the Mintegral ad SDK, which can't be had here: only the members this project
// calls. Init always succeeds; ads are plain placeholders. Callbacks come on the main looper.
package com.mbridge.msdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.mbridge.msdk.out.SDKInitStatusListener

class MBridgeSDK internal constructor() {
    fun getMBConfigurationMap(appId: String, appKey: String): Map<String, String>? =
        mapOf("appId" to appId, "appKey" to appKey)

    /** Marks the network initialized and reports success, on the main looper. */
    fun init(map: Map<String, String>, context: Context, listener: SDKInitStatusListener?) {
        // Never calls onInitFail and ignores map and context, unlike the real init.
        onMain {
            isInitialized = true
            listener?.onInitSuccess()
        }
    }

    companion object {
        internal var isInitialized = false
        /** Whether a full-screen ad is on screen: only one shows at a time. */
        internal var isShowing = false

        internal fun onMain(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post(block)
        }
    }
}
