// Stand-in for the Pangle ad SDK's init API, which can't be had here: only the members this
// project calls. Init always succeeds, reported on the main looper.
package com.bytedance.sdk.openadsdk.api.init

import android.content.Context
import android.os.Handler
import android.os.Looper

class PAGConfig private constructor(val appId: String?, val debugLog: Boolean) {
    class Builder {
        private var appId: String? = null
        private var debugLog = false

        fun appId(appId: String?): Builder = apply { this.appId = appId }
        /**
         * Ignores the flag, unlike the real builder.
         */
        fun useTextureView(useTextureView: Boolean): Builder = this
        fun debugLog(debugLog: Boolean): Builder = apply { this.debugLog = debugLog }
        fun build(): PAGConfig = PAGConfig(appId, debugLog)
    }
}

object PAGSdk {
    interface PAGInitCallback {
        fun success()
        fun fail(code: Int, message: String?)
    }

    internal var isInitSuccess = false

    fun init(context: Context, config: PAGConfig, callback: PAGInitCallback?) {
        Handler(Looper.getMainLooper()).post {
            isInitSuccess = true
            callback?.success()
        }
    }

    /**
     * A fixed string, not the real SDK version.
     */
    fun getSDKVersion(): String = "stand-in"
}
