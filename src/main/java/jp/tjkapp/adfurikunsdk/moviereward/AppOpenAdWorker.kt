/*
 * Holds the state and reporting shared by every app-open worker, while each network's subclass
 * inits, loads through t(), checks readiness and plays. setUp stores the app settings, options,
 * logo, test mode, timeout and listener and then calls initWorker, so it must come first. Results
 * go out through the notify methods and b(), all of which drop events once destroy has cleared the
 * listener. The playing flag gates the close, and mIsFailedPlaying is what the app-open activity
 * sets when a show fails.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

/**
 * Base of the app-open workers: one per ad network. The caller sets it up once, then loads with
 * t(), checks and plays; the worker reports back through its listener.
 */
abstract class AppOpenAdWorker {
    /** The events a worker reports to its caller. */
    interface Listener {
        fun onLoadSuccess()
        fun onLoadError(errorCode: Int, errorMessage: String?)
        fun onPlaySuccess()
        fun onPlayFail(errorCode: Int, errorMessage: String?, errorType: AdfurikunMovieError.MovieErrorType)
        fun onFinish()
        fun onClose()
    }

    private var mListener: Listener? = null
    private var mOptions: Bundle? = null
    var mGetInfo: GetInfo? = null
    /** The app's logo, a drawable resource id. */
    var mAppLogoIcon: String? = null
    var mIsTestMode = false
    /** The network's load timeout, in seconds. */
    var adnwTimeout = 0
    var mIsFailedPlaying = false
    /**
     * Only a close while this is true reaches the listener, and the close clears it.
     */
    var mIsPlaying = false
    var mIsSdkInitialized = false
    var mSdkVersion = ""

    /** Hands the worker the app's settings, the network's options and the listener, then inits it. */
    fun setUp(getInfo: GetInfo, options: Bundle?, appLogoIcon: String?, isTestMode: Boolean, timeout: Int, listener: Listener) {
        mGetInfo = getInfo
        mOptions = options
        mAppLogoIcon = appLogoIcon
        mIsTestMode = isTestMode
        adnwTimeout = timeout
        mListener = listener
        // Called last, so the subclass's init already sees every setting and the listener.
        initWorker()
    }

    abstract fun getAdNetworkKey(): String
    abstract fun getAdNetworkName(): String
    protected abstract fun initWorker()
    abstract fun isCheckParams(options: Bundle?): Boolean
    abstract fun isPrepared(): Boolean
    abstract fun isProvideTestMode(): Boolean

    /** Whether the network's SDK has been initialized. */
    abstract fun s(): Boolean

    /** Loads an ad. */
    open fun t() {
        // Only logs; any request to the network comes from an override.
        LogUtil.d("adfurikun", "${d()}: load")
    }

    open fun play() {
        LogUtil.d("adfurikun", "${d()}: play")
    }

    /** After destroy no event reaches the caller. */
    open fun destroy() {
        LogUtil.d("adfurikun", "${d()}: destroy")
        // Done by clearing the listener, which b() and each notify method check; an override that
        // skips this call keeps reporting.
        mListener = null
        mIsPlaying = false
    }

    /** The log prefix. */
    fun d(): String = "${getAdNetworkName()}(${getAdNetworkKey()})"

    /** The network's options. */
    fun l(): Bundle? = mOptions

    /** The app id. */
    fun g(): String = mGetInfo?.appId ?: ""

    /** Reports that the ad played to its end. */
    fun b() {
        // Not gated by the playing flag. In the tests an ad clicked to its end reports this before
        // the close, and a failed show never does.
        mListener?.onFinish()
    }

    /**
     * Internal, so code in this module, such as the app-open activity, can report but apps cannot.
     */
    internal fun notifyLoadSuccess() {
        mListener?.onLoadSuccess()
    }

    internal fun notifyLoadError(errorCode: Int, errorMessage: String?) {
        mListener?.onLoadError(errorCode, errorMessage)
    }

    internal fun notifyPlaySuccess() {
        mListener?.onPlaySuccess()
    }

    internal fun notifyPlayFail(errorCode: Int, errorMessage: String?, errorType: AdfurikunMovieError.MovieErrorType) {
        mListener?.onPlayFail(errorCode, errorMessage, errorType)
    }

    /** Reports one close per play. */
    internal fun notifyAdClose() {
        // A close with no play under way, such as a second close for the same play, is dropped;
        // the tests rely on this to see one close.
        if (!mIsPlaying) {
            return
        }
        mIsPlaying = false
        mListener?.onClose()
    }
}
