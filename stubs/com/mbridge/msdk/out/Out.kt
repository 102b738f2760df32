// Stand-in for the Mintegral ad SDK's public API (com.mbridge.msdk.out): only the members this
// project calls. A load before init fails; a video shows, completes and closes at once; the
// splash is a plain placeholder that closes when tapped.
package com.mbridge.msdk.out

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.MBridgeSDK.Companion.onMain

object MBridgeSDKFactory {
    private val sdk = MBridgeSDK()

    fun getMBridgeSDK(): MBridgeSDK = sdk
}

class MBridgeIds(val placementId: String, val unitId: String)

class RewardInfo(val isCompleteView: Boolean)

interface SDKInitStatusListener {
    fun onInitSuccess()
    fun onInitFail(errorMsg: String?)
}

/** What the rewarded and interstitial handlers share: load, mute and show. */
abstract class MBVideoHandler(placementId: String, unitId: String) {
    protected val ids = MBridgeIds(placementId, unitId)
    var isReady = false
        private set
    /** 1: muted, 2: with sound. */
    var muteMode = 0
        private set

    /**
     * Only stored; since nothing plays, it changes no sound.
     */
    fun playVideoMute(mute: Int) {
        muteMode = mute
    }

    /**
     * No download happens: isReady turns true at once, before the posted callback, whereas the
     * real handler waits for the campaign to load.
     */
    fun load() {
        if (!MBridgeSDK.isInitialized) {
            onMain { loadFailed("SDK is not initialized") }
            return
        }
        isReady = true
        onMain { loaded() }
    }

    /**
     * Starts no activity or video, whereas the real handler plays the ad full screen and spreads
     * these callbacks over playback.
     */
    fun show() {
        if (!isReady || MBridgeSDK.isShowing) {
            onMain { showFailed(if (isReady) "another ad is showing" else "ad is not ready") }
            return
        }
        isReady = false
        MBridgeSDK.isShowing = true
        onMain {
            shown()
            completed()
            MBridgeSDK.isShowing = false
            closed()
        }
    }

    fun clearVideoCache() {
        isReady = false
    }

    protected abstract fun loaded()
    protected abstract fun loadFailed(message: String)
    protected abstract fun shown()
    protected abstract fun showFailed(message: String)
    protected abstract fun completed()
    protected abstract fun closed()
}

interface RewardVideoListener {
    fun onLoadSuccess(ids: MBridgeIds?)
    fun onVideoLoadSuccess(ids: MBridgeIds?)
    fun onVideoLoadFail(ids: MBridgeIds?, errorMsg: String?)
    fun onAdShow(ids: MBridgeIds?)
    fun onAdClose(ids: MBridgeIds?, info: RewardInfo?)
    fun onShowFail(ids: MBridgeIds?, errorMsg: String?)
    fun onVideoAdClicked(ids: MBridgeIds?)
    fun onVideoComplete(ids: MBridgeIds?)
    fun onEndcardShow(ids: MBridgeIds?)
}

class MBRewardVideoHandler(context: Context, placementId: String, unitId: String) : MBVideoHandler(placementId, unitId) {
    private var listener: RewardVideoListener? = null

    fun setRewardVideoListener(listener: RewardVideoListener) {
        this.listener = listener
    }

    override fun loaded() {
        listener?.onLoadSuccess(ids)
        listener?.onVideoLoadSuccess(ids)
    }

    override fun loadFailed(message: String) { listener?.onVideoLoadFail(ids, message) }
    override fun shown() { listener?.onAdShow(ids) }
    override fun showFailed(message: String) { listener?.onShowFail(ids, message) }
    override fun completed() { listener?.onVideoComplete(ids) }
    /**
     * Always a complete view here, whatever was watched.
     */
    override fun closed() { listener?.onAdClose(ids, RewardInfo(true)) }
}

interface MBSplashLoadListener {
    fun onLoadSuccessed(ids: MBridgeIds?, value: Int)
    fun onLoadFailed(ids: MBridgeIds?, message: String?, code: Int)
    fun isSupportZoomOut(ids: MBridgeIds?, isSupport: Boolean)
}

interface MBSplashShowListener {
    fun onShowSuccessed(ids: MBridgeIds?)
    fun onShowFailed(ids: MBridgeIds?, message: String?)
    fun onDismiss(ids: MBridgeIds?)
}

class MBSplashHandler(placementId: String, unitId: String) {
    private val ids = MBridgeIds(placementId, unitId)
    private var loadListener: MBSplashLoadListener? = null
    private var showListener: MBSplashShowListener? = null
    private var logoView: View? = null
    private var logoWidth = 0
    private var logoHeight = 0
    private var ready = false

    /**
     * Empty, so the orientation is ignored, unlike the real handler.
     */
    fun setOrientation(orientation: Int) {
    }

    fun setSplashLoadListener(listener: MBSplashLoadListener?) {
        loadListener = listener
    }

    fun setSplashShowListener(listener: MBSplashShowListener?) {
        showListener = listener
    }

    fun setLogoView(view: View, width: Int, height: Int) {
        logoView = view
        logoWidth = width
        logoHeight = height
    }

    fun isReady(): Boolean = ready

    fun preLoad() {
        if (!MBridgeSDK.isInitialized) {
            onMain { loadListener?.onLoadFailed(ids, "SDK is not initialized", 1) }
            return
        }
        ready = true
        onMain { loadListener?.onLoadSuccessed(ids, 1) }
    }

    /** Shows the ad, with the logo below it, in [group]; a tap on it closes it. */
    fun show(group: ViewGroup) {
        if (!ready) {
            onMain { showListener?.onShowFailed(ids, "ad is not ready") }
            return
        }
        ready = false
        val context = group.context
        val splash = LinearLayout(context)
        splash.orientation = LinearLayout.VERTICAL
        splash.addView(TextView(context).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0, 70, 140))
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        logoView?.let { splash.addView(it, LinearLayout.LayoutParams(logoWidth, logoHeight).apply { gravity = Gravity.CENTER }) }
        splash.setOnClickListener {
            group.removeView(splash)
            showListener?.onDismiss(ids)
        }
        group.addView(splash, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        onMain { showListener?.onShowSuccessed(ids) }
    }

    fun onDestroy() {
        ready = false
        loadListener = null
        showListener = null
    }
}
