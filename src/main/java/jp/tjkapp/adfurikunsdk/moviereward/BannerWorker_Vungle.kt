/*
 * Connects the Vungle SDK to the banner worker base class. initWorker reads application_id and
 * placement_reference_id from the key parameters, records the adapter state and starts the Vungle
 * SDK if it is not running yet. loadBanner builds a fresh VungleBannerView in banner or MREC size
 * and routes its listener callbacks to the base class notify methods. play only reports a show
 * once a loaded view exists. The shared state is bannerView, isAdLoaded and placementReferenceId,
 * and initWorker must store a non-blank placement before loadBanner does anything.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError

internal class BannerWorker_Vungle(override val adNetworkKey: String): BannerWorker() {

    /**
     * Holds the view that getNativeAdView returns; loadBanner replaces it on every call and
     * destroy sets it back to null.
     */
    private var bannerView: VungleBannerView? = null
    /**
     * Set to true only in onAdLoaded and reset to false at the start of each loadBanner, so a view
     * still loading never counts as prepared.
     */
    private var isAdLoaded: Boolean = false
    /**
     * Set by initWorker and used by loadBanner both as the Vungle placement and in the ad info it
     * reports.
     */
    private var placementReferenceId: String? = null

    /**
     * If isRectangle is true the size is MREC, otherwise it is BANNER; onAdLoaded makes the same
     * choice for its ad info type.
     */
    private fun selectAdSize(): VungleAdSize {
        return if (isRectangle) {
            VungleAdSize.MREC
        } else {
            VungleAdSize.BANNER
        }
    }

    /**
     * The view is finished and its listener cleared before the reference is dropped; afterwards
     * isPrepared returns false.
     */
    override fun destroy() {
        super.destroy()
        bannerView?.finishAd()
        bannerView?.adListener = null
        bannerView = null
    }

    override fun getAdNetworkName(): String {
        return "Vungle"
    }

    override fun getNativeAdView(): View? {
        return bannerView
    }

    override fun initWorker() {
        LogUtil.d("adfurikun", "${adNetworkDebugName}: init")

        // Without an application context, init returns silently and leaves mInitErrMsg unset.
        val context = AdfurikunSdk.appContext ?: return

        // A missing application_id stores the failure in mInitErrMsg and stops before the
        // placement is read.
        val appId = adNetworkKeyParameters?.getString("application_id") ?: run {
            val msg = "${adNetworkDebugName}: init is failed. application_id is empty"
            LogUtil.d("adfurikun", msg)
            mInitErrMsg = msg
            return
        }
        // The placement is stored even when blank; loadBanner then skips loading.
        placementReferenceId = adNetworkKeyParameters?.getString("placement_reference_id")
        placementReferenceId.let { placementId ->
            if (!placementId.isNullOrBlank()) {
                // The state is INITIALIZING before the SDK call and goes back to NOTHING on
                // success, on error, or at once if the SDK is already initialized.
                FileUtil.saveAdnwState(adNfrmDirPath, adNetworkKey, FileUtil.AdnwState.INITIALIZING)
                AdNetworkSetting.setVungle()
                // The Vungle SDK is process-wide, so if it is already initialized this worker
                // marks itself ready without waiting for a callback.
                if (!VungleAds.isInitialized()) {
                    VungleAds.init(context, appId, object : InitializationListener {
                        override fun onError(vungleError: VungleError) {
                            FileUtil.saveAdnwState(adNfrmDirPath, adNetworkKey, FileUtil.AdnwState.NOTHING)
                            LogUtil.e("adfurikun",
                                "${adNetworkDebugName}: InitializationListener.onError, reason: ${vungleError.localizedMessage}")
                        }
                        override fun onSuccess() {
                            // This flag is set only here and in the already-initialized branch, so
                            // after onError checkSdkInitialized stays false.
                            mIsSdkInitialized = true
                            FileUtil.saveAdnwState(adNfrmDirPath, adNetworkKey, FileUtil.AdnwState.NOTHING)
                            LogUtil.d("adfurikun", "${adNetworkDebugName}: InitializationListener.onSuccess")
                        }
                    })
                    // The version is read right after init is called, before any callback, and
                    // only on this branch.
                    mSdkVersion = VungleAds.getSdkVersion()
                    LogUtil.d("adfurikun", "${adNetworkDebugName}: >>>>>> sdk_version:$mSdkVersion")
                } else {
                    FileUtil.saveAdnwState(adNfrmDirPath, adNetworkKey, FileUtil.AdnwState.NOTHING)
                    mIsSdkInitialized = true
                }
            } else {
                val msg = "${adNetworkDebugName}: init is failed. placement_id is empty"
                LogUtil.d("adfurikun", msg)
                mInitErrMsg = msg
                return
            }
        }
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.VUNGLE)
    }

    override fun isPrepared(): Boolean {
        val isPrepared = bannerView != null && isAdLoaded
        LogUtil.d("adfurikun", "${adNetworkDebugName}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    /**
     * play does not touch the view; it reports the show and starts the viewable checker. When
     * isFullScreen is true, nothing is reported at all, neither a show nor a failure.
     */
    override fun play() {
        if (isPrepared()) {
            if (!isFullScreen) {
                notifyShow(true)
                createViewableChecker()
            }
        } else {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NOT_PREPARED))
        }
    }

    /**
     * Both this worker's flag and the SDK's own global state must be true.
     */
    override fun checkSdkInitialized(): Boolean {
        return mIsSdkInitialized && VungleAds.isInitialized()
    }

    override fun loadBanner() {
        // With no placement id, or a blank one, nothing is loaded and super.loadBanner is not called.
        placementReferenceId?.takeIf { it.isNotBlank() }?.let { placementReferenceId ->
            super.loadBanner()

            // A missing context returns after super.loadBanner has already run and before any view
            // is created.
            val context = AdfurikunSdk.appContext ?: return

            // The new view is not ready until its own load succeeds; the old one is finished and
            // its listener dropped, as in destroy.
            isAdLoaded = false
            bannerView?.finishAd()
            bannerView?.adListener = null
            bannerView = VungleBannerView(context, placementReferenceId, selectAdSize())
                .apply {
                    adListener = object : BannerAdListener {
                        override fun onAdClicked(baseAd: BaseAd) {
                            LogUtil.d("adfurikun", "${adNetworkDebugName}: BaseAdListener.onAdClicked")
                            notifyClick()
                        }

                        override fun onAdEnd(baseAd: BaseAd) {
                        }

                        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                            // mIsLoading is cleared on both load outcomes, in this method and in
                            // onAdLoaded.
                            mIsLoading = false

                            LogUtil.e("adfurikun",
                                "${adNetworkDebugName}: BaseAdListener.onAdFailedToLoad " +
                                    "baseAd.placementId:${baseAd.placementId}")
                            LogUtil.e("adfurikun", adError.toString())

                            // The Vungle error code and message are tracked before the generic
                            // load failure is reported.
                            trackingLoadError(adNetworkKey, adError.code, adError.localizedMessage)
                            notifyLoadFail(AdNetworkError(adNetworkKey))
                        }

                        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                            // Every play failure is reported as INTERNAL_ERROR and carries the
                            // Vungle code and message.
                            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.INTERNAL_ERROR),
                                adError.code, adError.errorMessage)
                        }

                        override fun onAdImpression(baseAd: BaseAd) {
                        }

                        override fun onAdLeftApplication(baseAd: BaseAd) {
                            LogUtil.d("adfurikun", "${adNetworkDebugName}: BaseAdListener.onAdLeftApplication")
                        }

                        override fun onAdLoaded(baseAd: BaseAd) {
                            mIsLoading = false
                            isAdLoaded = true

                            val adInfo = if (isRectangle) {
                                AdfurikunRectangleAdInfo(this@BannerWorker_Vungle, adNetworkKey, placementReferenceId)
                            } else {
                                AdfurikunBannerAdInfo(this@BannerWorker_Vungle, adNetworkKey, placementReferenceId)
                            }
                            adInfo.mediaTypeStatus = "Image"
                            notifyLoadSuccess(adInfo)
                            LogUtil.d("adfurikun", "${adNetworkDebugName}: BaseAdListener.onAdLoaded " +
                                "baseAd.placementId:${baseAd.placementId}, baseAd.creativeId:${baseAd.creativeId}")

                            // The creative id is saved only after the load success has been
                            // reported.
                            saveCreativeId(baseAd.creativeId)
                        }

                        override fun onAdStart(baseAd: BaseAd) {
                        }
                    }
                    // load starts the request; the result arrives through onAdLoaded or
                    // onAdFailedToLoad on this listener.
                    load()
                }
        }
    }
}
