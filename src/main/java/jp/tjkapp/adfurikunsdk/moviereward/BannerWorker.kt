/*
 * Holds the state and reporting shared by every banner and rectangle worker, while each network's
 * subclass inits, loads, supplies the ad's view and plays. setUp stores the app settings, options,
 * slot kind and listener and then calls initWorker, so it must come first. Results go out through
 * the notify methods, which drop events once destroy has cleared the listener. adNfrmDirPath gives
 * the per-app folder that FileUtil.saveAdnwState writes init states under, as app1/6140 in the
 * tests.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker

/**
 * Base of the banner and rectangle workers: one per ad network. The caller sets it up once, then
 * loads, takes the ad's view and plays; the worker reports back through its listener.
 */
abstract class BannerWorker {
    /** The events a worker reports to its caller. */
    interface Listener {
        fun onLoadSuccess(adInfo: AdfurikunAdInfo)
        fun onLoadFail(error: AdNetworkError)
        fun onShow(isSuccess: Boolean)
        fun onViewable()
        fun onMovieFailed(error: AdfurikunMovieError, errorCode: Int?, errorMessage: String?)
        fun onClick()
    }

    private var mListener: Listener? = null
    /**
     * Built on the main looper, so posts from any thread run where views may be read.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    abstract val adNetworkKey: String
    var mGetInfo: GetInfo? = null
    var adNetworkKeyParameters: Bundle? = null
    var isRectangle = false
    var isFullScreen = false
    var mInitErrMsg: String? = null
    /**
     * Set by loadBanner; this class never clears it.
     */
    var mIsLoading = false
    var mIsSdkInitialized = false
    var mSdkVersion = ""
    var mCreativeId: String? = null

    val adNetworkDebugName: String
        get() = "${getAdNetworkName()}($adNetworkKey)"

    /** The folder, under the app's files dir, where the network's state is saved. */
    val adNfrmDirPath: String
        get() = mGetInfo?.appId ?: ""

    /** Hands the worker the app's settings, the network's options, the slot's kind and the listener, then inits it. */
    fun setUp(getInfo: GetInfo, options: Bundle?, isRectangle: Boolean, isFullScreen: Boolean, listener: Listener) {
        mGetInfo = getInfo
        adNetworkKeyParameters = options
        this.isRectangle = isRectangle
        this.isFullScreen = isFullScreen
        mListener = listener
        // Called last, so the subclass's init sees the options and listener; the tests show a
        // Vungle banner's init state written before setUp returns.
        initWorker()
    }

    abstract fun getAdNetworkName(): String
    abstract fun getNativeAdView(): View?
    protected abstract fun initWorker()
    abstract fun isCheckParams(options: Bundle?): Boolean
    abstract fun isPrepared(): Boolean
    abstract fun isProvideTestMode(): Boolean
    abstract fun play()
    abstract fun checkSdkInitialized(): Boolean

    open fun loadBanner() {
        LogUtil.d("adfurikun", "$adNetworkDebugName: loadBanner")
        // Marks a load in flight before an override makes its request.
        mIsLoading = true
    }

    /** After destroy no event reaches the caller. */
    open fun destroy() {
        LogUtil.d("adfurikun", "$adNetworkDebugName: destroy")
        // Leaves mIsLoading and any running viewable checks alone; only the listener goes.
        mListener = null
    }

    fun notifyLoadSuccess(adInfo: AdfurikunAdInfo) {
        mListener?.onLoadSuccess(adInfo)
    }

    fun notifyLoadFail(error: AdNetworkError) {
        mListener?.onLoadFail(error)
    }

    fun trackingLoadError(adNetworkKey: String, errorCode: Int, errorMessage: String?) {
        // Posts only when the settings carry an event address; otherwise the tracker just logs.
        AdfurikunEventTracker.sendLoadError(adNetworkKey, errorCode, errorMessage, mGetInfo)
    }

    fun notifyShow(isSuccess: Boolean) {
        mListener?.onShow(isSuccess)
    }

    fun notifyMovieFailed(error: AdfurikunMovieError, errorCode: Int? = null, errorMessage: String? = null) {
        // Code and message default to null for failures the network gives no detail on.
        mListener?.onMovieFailed(error, errorCode, errorMessage)
    }

    fun notifyClick() {
        mListener?.onClick()
    }

    fun saveCreativeId(creativeId: String?) {
        mCreativeId = creativeId
    }

    /**
     * Checks on the main thread, once a second, until the ad's view is on screen, then reports it
     * viewable once. The checks stop when the worker no longer has a view.
     */
    fun createViewableChecker() {
        mainHandler.post(object : Runnable {
            override fun run() {
                // No view ends the checks: nothing is posted again.
                val view = getNativeAdView() ?: return
                // isShown needs the view and all its parents visible and attached, and
                // getGlobalVisibleRect is false when no part of it is on screen. When both are
                // true it reports once and stops.
                if (view.isShown && view.getGlobalVisibleRect(Rect())) {
                    mListener?.onViewable()
                } else {
                    // A view attached but off screen is checked again at 1000 ms, 2000 ms and so
                    // on, until it scrolls in or the worker has no view.
                    mainHandler.postDelayed(this, 1000)
                }
            }
        })
    }
}
