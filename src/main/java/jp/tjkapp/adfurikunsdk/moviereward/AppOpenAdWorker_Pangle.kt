/*
 * Connects the Pangle app-open SDK to the worker lifecycle. initWorker checks appid and ad_slot_id
 * and starts PAGSdk asynchronously. t() loads an ad into appOpenAd through a cached load listener,
 * and isPrepared checks both that ad and the slot id. play() shows the ad with a cached
 * interaction callback, then clears appOpenAd so each loaded ad is shown at most once. The
 * companion keeps the worker whose ad is on screen, so that checkMissingCloseCallback, given the
 * name of a destroyed activity, can send the close notification when the SDK's own activity goes
 * away.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionCallback
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker

internal class AppOpenAdWorker_Pangle(private val networkKey: String) : AppOpenAdWorker() {
    companion object {
        /**
         * Set in onAdShowed; cleared by every call to checkMissingCloseCallback.
         */
        private var currentWorker: AppOpenAdWorker_Pangle? = null

        @JvmStatic
        fun checkMissingCloseCallback(destroyActivityName: String?) {
            // Close is notified only when the destroyed activity is the SDK's TTAppOpenAdActivity,
            // but the reference is cleared whatever the name, so a later call does nothing until
            // another ad is shown.
            if ("com.bytedance.sdk.openadsdk.activity.TTAppOpenAdActivity" == destroyActivityName) {
                currentWorker?.notifyAdClose()
            }
            currentWorker = null
        }
    }

    private var appOpenLoadListener: PAGAppOpenAdLoadListener? = null
    private var adInteractionCallback: PAGAppOpenAdInteractionCallback? = null
    private var appOpenAd: PAGAppOpenAd? = null
    /**
     * Read in initWorker; isPrepared and t() both require it to be non-blank.
     */
    private var adSlotId: String? = null

    override fun destroy() {
        super.destroy()
        appOpenLoadListener = null
        adInteractionCallback = null
        appOpenAd = null
    }

    override fun getAdNetworkKey(): String = networkKey
    override fun getAdNetworkName(): String = "Pangle"

    override fun initWorker() {
        LogUtil.d("adfurikun", "${d()}: init")
        val context = AdfurikunSdk.appContext ?: return

        val appId = l()?.getString("appid")
        adSlotId = l()?.getString("ad_slot_id")
        // If either value is missing, a severe error is sent and init returns before any state is
        // saved.
        if (appId.isNullOrBlank() || adSlotId.isNullOrBlank()) {
            val message = "${d()}: init is failed. app_id or ad_slot_id is empty"
            LogUtil.e("adfurikun", message)
            AdfurikunEventTracker.sendSevereError(message = message, getInfo = mGetInfo)
            return
        }

        FileUtil.saveAdnwState(g(), getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)
        val builder = PAGConfig.Builder()
        builder.appId(appId)
        builder.useTextureView(true)
        // The test-mode flag is handed to AdNetworkSetting together with the builder before the
        // config is built.
        AdNetworkSetting.setPangle(builder, mIsTestMode)
        // Init is asynchronous: mIsSdkInitialized, which s() returns, becomes true only in
        // success(), and both outcomes reset the saved state to NOTHING.
        PAGSdk.init(context, builder.build(), object : PAGSdk.PAGInitCallback {
            override fun success() {
                mIsSdkInitialized = true
                FileUtil.saveAdnwState(g(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                LogUtil.d("adfurikun", "${d()}: PAGInitCallback.success")
            }

            override fun fail(code: Int, message: String?) {
                FileUtil.saveAdnwState(g(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                LogUtil.d("adfurikun", "${d()}: PAGInitCallback.fail code: $code, message: $message")
            }
        })
        // A null SDK version is stored as an empty string.
        mSdkVersion = PAGSdk.getSDKVersion() ?: ""
        LogUtil.d("adfurikun", "${d()}: >>>>>> sdk_version:${mSdkVersion}")
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.PANGLE)
    }

    override fun isPrepared(): Boolean {
        // Requires a configured slot id and an ad delivered by onAdLoaded.
        val isPrepared = !adSlotId.isNullOrBlank() && appOpenAd != null
        LogUtil.d("adfurikun", "${d()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun isProvideTestMode(): Boolean  = false

    override fun play() {
        super.play()
        val ad = appOpenAd
        // If there is no ad or no current activity, nothing is shown and mIsPlaying stays
        // unchanged.
        if (ad != null) {
            val activity = AdfurikunSdk.getCurrentActivity()
            if (activity != null) {
                mIsPlaying = true
                ad.setAdInteractionListener(interactionCallback())
                ad.show(activity)
            }
        }
        // Cleared on every path, so isPrepared stays false until a new load succeeds.
        appOpenAd = null
    }

    override fun s(): Boolean {
        return mIsSdkInitialized
    }

    override fun t() {
        if (adSlotId.isNullOrBlank()) {
            return
        }
        // Local non-null copy of the slot id, for passing to loadAd.
        val slotId = adSlotId ?: ""
        if (slotId.isBlank()) {
            return
        }
        val loadListener = loadListener() ?: return

        super.t()
        val request = PAGAppOpenRequest()
        // adnwTimeout is multiplied by 1000 for the request timeout; for example, 5 becomes 5000.
        request.timeout = adnwTimeout * 1000
        PAGAppOpenAd.loadAd(slotId, request, loadListener)
    }

    private fun loadListener(): PAGAppOpenAdLoadListener? {
        if (appOpenLoadListener == null) {
            appOpenLoadListener = object : PAGAppOpenAdLoadListener {
                override fun onError(code: Int, message: String?) {
                    LogUtil.d("adfurikun", "${d()}: PAGAppOpenAdLoadListener.onError code: $code, message: $message")
                    notifyLoadError(code, message)
                }

                override fun onAdLoaded(ad: PAGAppOpenAd?) {
                    LogUtil.d("adfurikun", "${d()}: PAGAppOpenAdLoadListener.onAdLoaded")
                    // A null ad is ignored: neither success nor error is notified for that load.
                    if (null != ad) {
                        appOpenAd = ad
                        notifyLoadSuccess()
                    }
                }
            }
        }
        return appOpenLoadListener
    }


    private fun interactionCallback(): PAGAppOpenAdInteractionCallback? {
        if (adInteractionCallback == null) {
            adInteractionCallback = object : PAGAppOpenAdInteractionCallback {
                override fun onAdClicked() {
                    LogUtil.d("adfurikun", "${d()}: PAGAppOpenAdInteractionCallback.onAdClicked")
                }

                override fun onAdDismissed() {
                    LogUtil.d("adfurikun", "${d()}: PAGAppOpenAdInteractionCallback.onAdDismissed")
                    // On dismissal, b() runs before the close notification.
                    b()
                    notifyAdClose()
                }

                override fun onAdShowed() {
                    LogUtil.d("adfurikun", "${d()}: PAGAppOpenAdInteractionCallback.onAdShowed")
                    notifyPlaySuccess()
                    // Registered after play success so that checkMissingCloseCallback can still
                    // notify close if the SDK activity is destroyed.
                    currentWorker = this@AppOpenAdWorker_Pangle
                }

                override fun onAdShowFailed(error: PAGErrorModel) {
                    LogUtil.d("adfurikun", "${d()}: PAGAppOpenAdInteractionCallback.onAdShowFailed errorCode: ${error.errorCode}, errorMessage: ${error.errorMessage}")
                    // Show failures are reported with Pangle's own code and message, always typed
                    // as INTERNAL_ERROR.
                    notifyPlayFail(error.errorCode, error.errorMessage, AdfurikunMovieError.MovieErrorType.INTERNAL_ERROR)
                }
            }
        }
        return adInteractionCallback
    }
}
