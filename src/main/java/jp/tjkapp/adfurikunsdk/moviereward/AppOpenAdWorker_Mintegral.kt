/*
 * Connects the Mintegral splash SDK to the app-open worker lifecycle. initWorker reads the app and
 * unit keys from the settings bundle and starts the SDK asynchronously. It also builds an
 * MBSplashHandler with a portrait orientation and an optional logo view, which t() later preloads.
 * Load results reach the base class through one cached MBSplashLoadListener, and isPrepared asks
 * the handler whether it is ready. play() does not show the ad itself: it hands this worker to
 * AdfurikunAppOpenAdActivity through a static field and starts that activity, and onAdClose is the
 * path back.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker

internal class AppOpenAdWorker_Mintegral(private val networkKey: String) : AppOpenAdWorker() {
    private var splashLoadListener: MBSplashLoadListener? = null
    /**
     * Set only by initWorker once the SDK returns a configuration map; while it is null,
     * isPrepared reports false and t() does nothing.
     */
    internal var mbSplashHandler: MBSplashHandler? = null

    override fun destroy() {
        super.destroy()
        // The handler is given its onDestroy call before the reference is dropped, so the SDK can
        // release its own resources.
        mbSplashHandler?.onDestroy()
        mbSplashHandler = null
        splashLoadListener = null
    }

    override fun getAdNetworkKey(): String = networkKey
    override fun getAdNetworkName(): String = "Mintegral"

    override fun initWorker() {
        LogUtil.d("adfurikun", "${d()}: init")
        // Without an application context, init stops quietly with no error event, unlike the
        // missing-key cases below.
        val context = AdfurikunSdk.appContext ?: return

        // Missing keys become empty strings, so a single isBlank check covers both absent and
        // blank values.
        val appKey = l()?.getString("app_key") ?: ""
        val appId = l()?.getString("app_id") ?: ""
        if (appKey.isBlank() || appId.isBlank()) {
            val message = "${d()}: init is failed. app_key is empty or app_id is empty"
            LogUtil.d("adfurikun", message)
            AdfurikunEventTracker.sendSevereError(message = message, getInfo = mGetInfo)
            return
        }

        val placementId = l()?.getString("placement_id") ?: ""
        val unitId = l()?.getString("unit_id") ?: ""
        if (placementId.isBlank() || unitId.isBlank()) {
            val message = "${d()}: init is failed. placement_id is empty or unit_id is empty"
            LogUtil.d("adfurikun", message)
            AdfurikunEventTracker.sendSevereError(message = message, getInfo = mGetInfo)
            return
        }

        // The state is marked INITIALIZING before the asynchronous init, and both init callbacks
        // set it back to NOTHING, whether init succeeds or fails.
        FileUtil.saveAdnwState(g(), getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        val map = sdk.getMBConfigurationMap(appId, appKey)
        // When the map is null, the SDK is not initialised and no handler is stored, but the SDK
        // version below is still set.
        if (null != map) {
            AdNetworkSetting.setMintegral(context, sdk)
            // The handler below is built right away without waiting for this callback;
            // mIsSdkInitialized, which s() returns, becomes true only in onInitSuccess.
            sdk.init(map, context, object : SDKInitStatusListener {
                override fun onInitFail(message: String?) {
                    FileUtil.saveAdnwState(g(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                    LogUtil.d("adfurikun", "${d()}: SDKInitStatusListener.onInitFail message: $message")
                }

                override fun onInitSuccess() {
                    mIsSdkInitialized = true
                    FileUtil.saveAdnwState(g(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                    LogUtil.d("adfurikun", "${d()}: SDKInitStatusListener.onInitSuccess")
                }
            })
            val handler = MBSplashHandler(placementId, unitId)
            handler.setOrientation(Configuration.ORIENTATION_PORTRAIT)
            handler.setSplashLoadListener(loadListener())

            // Any exception while resolving the logo, such as a non-numeric mAppLogoIcon or a
            // missing resource, is swallowed, so the handler is still stored without a logo.
            try {
                val mAppLogoIcon = mAppLogoIcon
                if (null != mAppLogoIcon) {
                    val logoIconId = mAppLogoIcon.toInt()

                    val drawable = ContextCompat.getDrawable(context, logoIconId)
                    val drawableWidth = drawable?.intrinsicWidth ?: 0
                    val drawableHeight = drawable?.intrinsicHeight ?: 0

                    val logoWidthPx: Int
                    val logoHeightPx: Int
                    // A drawable without an intrinsic size reports -1 (or null gives 0), so the
                    // logo falls back to a square of 48 dp converted to pixels; a 120x60 drawable
                    // keeps 120x60.
                    if (drawableWidth <= 0 || drawableHeight <= 0) {
                        logoWidthPx = Util.convertDpToPx(context, 48)
                        logoHeightPx = logoWidthPx
                    } else {
                        logoWidthPx = drawableWidth
                        logoHeightPx = drawableHeight
                    }

                    val view = ImageView(context)
                    view.setImageResource(logoIconId)

                    handler.setLogoView(view, logoWidthPx, logoHeightPx)
                }
            } catch (e: Exception) {
            }
            // Stored only after the logo setup, so isPrepared and t() see no handler until this
            // point.
            mbSplashHandler = handler
        }
        mSdkVersion = "MAL_17.0.61"
        LogUtil.d("adfurikun", "${d()}: >>>>>> sdk_version:${mSdkVersion}")
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.MINTEGRAL)
    }

    override fun isPrepared(): Boolean {
        // A missing handler counts as not prepared.
        val isPrepared = mbSplashHandler?.isReady() ?: false
        LogUtil.d("adfurikun", "${d()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun isProvideTestMode(): Boolean = false

    /**
     * b() runs only when playback did not fail, but notifyAdClose is sent in both cases.
     */
    fun onAdClose() {
        if (!mIsFailedPlaying) {
            b()
        }
        notifyAdClose()
    }

    override fun play() {
        super.play()
        // With no current activity, play returns before mIsPlaying is set, so the worker is not
        // marked as playing.
        val activity = AdfurikunSdk.getCurrentActivity() ?: return
        mIsFailedPlaying = false
        mIsPlaying = true
        // Static hand-off: the started activity reaches this worker through this field.
        AdfurikunAppOpenAdActivity.sAdWorker = this
        activity.startActivity(Intent(activity, AdfurikunAppOpenAdActivity::class.java))
    }

    override fun s(): Boolean {
        return mIsSdkInitialized
    }

    override fun t() {
        // Returns before super.t() when init produced no handler, so no load is started or
        // tracked.
        val handler = mbSplashHandler ?: return
        super.t()
        handler.preLoad()
    }

    /**
     * Created once and cached; the same instance is given to the handler during initWorker.
     */
    private fun loadListener(): MBSplashLoadListener? {
        if (splashLoadListener == null) {
            splashLoadListener = object : MBSplashLoadListener {
                override fun isSupportZoomOut(ids: MBridgeIds?, isSupport: Boolean) {
                    LogUtil.d("adfurikun", "${d()}: MBSplashLoadListener.isSupportZoomOut")
                }

                override fun onLoadFailed(ids: MBridgeIds?, message: String?, code: Int) {
                    LogUtil.d("adfurikun", "${d()}: MBSplashLoadListener.onLoadFailed code: $code, message: $message")
                    // The SDK's error code and message are forwarded unchanged to the base class.
                    notifyLoadError(code, message)
                }

                override fun onLoadSuccessed(ids: MBridgeIds?, value: Int) {
                    LogUtil.d("adfurikun", "${d()}: MBSplashLoadListener.onLoadSuccessed")
                    notifyLoadSuccess()
                }
            }
        }
        return splashLoadListener
    }
}
