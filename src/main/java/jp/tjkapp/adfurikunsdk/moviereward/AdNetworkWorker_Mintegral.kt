/*
 * Connects the Mintegral SDK to the shared ad network worker. initWorker checks the credentials in
 * the options, starts SDK initialization and builds either an interstitial handler or a reward
 * video handler, chosen by isInterstitial(). loadAd, isPrepared and play then act only on that
 * handler, and its listener turns SDK events into the base class's notify calls. The playing flag,
 * set in play, is shared with isPrepared, and the SDK init flag is set only from the init success
 * callback. initWorker must run before loading or playing, and destroy nulls the handlers so that
 * later calls do nothing.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.mbridge.msdk.out.SDKInitStatusListener

/**
 * adNetworkKey is handed back by getAdNetworkKey and is also used as the key for saved init state
 * and for load failure reports.
 */
internal open class AdNetworkWorker_Mintegral(private val adNetworkKey: String) : AdNetworkWorker() {

    /**
     * Set only by createRewardVideoHandler, so it stays null in interstitial mode and before
     * initWorker gets past its credential checks.
     */
    private var rewardVideoHandler: MBRewardVideoHandler? = null
    /**
     * Set only by createInterstitialHandler; like rewardVideoHandler, a null value makes
     * isPrepared return false and turns loadAd and play into no-ops.
     */
    private var interstitialHandler: MBNewInterstitialHandler? = null

    /**
     * After this runs, both handlers are null, so isPrepared reports false and loadAd and play
     * skip their work until initWorker builds a new handler.
     */
    override fun destroy() {
        super.destroy()

        rewardVideoHandler?.clearVideoCache()
        rewardVideoHandler = null

        interstitialHandler?.clearVideoCache()
        interstitialHandler = null
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Mintegral"
    }

    override fun initWorker() {
        LogUtil.d("adfurikun", "${logPrefix()}: mintegral init")

        // Without an application context this returns silently, with no init failure notice and no
        // handler created.
        val context = AdfurikunSdk.appContext ?: return
        // 動画再生に必要な値の確認
        val appKey = getOptions()?.getString("app_key") ?: ""
        // A missing options Bundle or a missing key both become "", so the isBlank check below
        // catches them in the same way as an empty value.
        val appId = getOptions()?.getString("app_id") ?: ""
        if (appKey.isBlank() || appId.isBlank()) {
            val errorMsg = "${logPrefix()}: init is failed. app_key is empty or app_id is empty"
            LogUtil.d("adfurikun", errorMsg)
            notifyInitFail(errorMsg)
            return
        }
        val placementId = getOptions()?.getString("placement_id") ?: ""
        val unitId = getOptions()?.getString("unit_id") ?: ""
        // Both ids are passed to the handler constructor, so a blank one stops init before the SDK
        // is touched or any state is saved.
        if (placementId.isBlank() || unitId.isBlank()) {
            // 動画再生に必要なデータが存在していなかったらエラーで返す。
            val errorMsg = "${logPrefix()}: init is failed. placement_id is empty or unit_id is empty"
            LogUtil.d("adfurikun", errorMsg)
            notifyInitFail(errorMsg)
            return
        }

        // Marked INITIALIZING before init starts; each of the two init callbacks writes NOTHING
        // back once the SDK answers.
        FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)
        
        //SDK初期化
        val mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
        // When no configuration map comes back, SDK init and the Mintegral settings step are
        // skipped, but the handler below is still created.
        val map = mBridgeSDK.getMBConfigurationMap(appId, appKey)
        if (map != null) {
            AdNetworkSetting.setMintegral(context, mBridgeSDK)

            // onInitSuccess is the only place that sets the init flag that isSdkInitialized
            // reports; onInitFail only resets the saved state and logs.
            mBridgeSDK.init(map, context, object: SDKInitStatusListener {
                override fun onInitFail(errorMsg:String?) {
                    FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                    LogUtil.d("adfurikun", "${logPrefix()}: SDKInitStatusListener.onInitFail message: $errorMsg")
                }

                override fun onInitSuccess() {
                    setMIsSdkInitialized(true)
                    FileUtil.saveAdnwState(getAppId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                    LogUtil.d("adfurikun", "${logPrefix()}: SDKInitStatusListener.onInitSuccess")
                }
            })
        }

        // インステ作成
        if (isInterstitial()) {
            // The handler is built straight after init is requested and does not wait for either
            // init callback.
            createInterstitialHandler(context, placementId, unitId)
        } else {
            createRewardVideoHandler(context, placementId, unitId)
        }

        setMSdkVersion("MAL_17.0.61")
        LogUtil.d("adfurikun", "${logPrefix()}: >>>>>> sdk_version:${getMSdkVersion()}")
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.MINTEGRAL)
    }

    /**
     * Only the reward branch checks the playing flag. For example, a ready reward ad with
     * mIsPlaying true gives false, while a ready interstitial gives true in the same state.
     */
    override fun isPrepared(): Boolean {
        val result = if (isInterstitial()) {
            if (this.interstitialHandler != null) {
                this.interstitialHandler!!.isReady
            } else {
                false
            }
        } else {
            this.rewardVideoHandler != null && this.rewardVideoHandler!!.isReady && !getMIsPlaying()
        }
        LogUtil.d("adfurikun", "${logPrefix()}: try isPrepared: $result")
        return result
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    /**
     * super.play() runs first, even when the ad is not ready and nothing is shown. Sound ENABLE
     * maps to playVideoMute(2) and DISABLE to playVideoMute(1); any other status leaves the
     * handler's mute setting untouched.
     */
    override fun play() {
        super.play()
        if (isInterstitial()) {
            if (this.interstitialHandler != null && this.interstitialHandler!!.isReady) {
                // 動画再生
                if (AdfurikunMovieOptions.getSoundStatus() == AdfurikunSdk.Sound.ENABLE) {
                    this.interstitialHandler!!.playVideoMute(2)
                } else if (AdfurikunMovieOptions.getSoundStatus() == AdfurikunSdk.Sound.DISABLE) {
                    this.interstitialHandler!!.playVideoMute(1)
                }
                // Here the playing flag is set after the mute choice, but in both branches it is
                // set before show(), so isPrepared sees it as soon as the ad is shown.
                setMIsPlaying(true)
                this.interstitialHandler!!.show()
            }
        } else {
            if (this.rewardVideoHandler != null && this.rewardVideoHandler!!.isReady) {
                // 動画再生
                setMIsPlaying(true)
                if (AdfurikunMovieOptions.getSoundStatus() == AdfurikunSdk.Sound.ENABLE) {
                    this.rewardVideoHandler!!.playVideoMute(2)
                } else if (AdfurikunMovieOptions.getSoundStatus() == AdfurikunSdk.Sound.DISABLE) {
                    this.rewardVideoHandler!!.playVideoMute(1)
                }
                this.rewardVideoHandler!!.show()
            }
        }
    }

    override fun isSdkInitialized(): Boolean {
        return getMIsSdkInitialized()
    }

    /**
     * A load starts only when the handler exists and is not already ready, and super.loadAd runs
     * only in that case; calling this on a ready handler does nothing at all.
     */
    override fun loadAd() {
        if (isInterstitial()) {
            if (this.interstitialHandler != null && !this.interstitialHandler!!.isReady) {
                super.loadAd()
                // データのロード
                this.interstitialHandler!!.load()
            }
        } else {
            if (this.rewardVideoHandler != null && !this.rewardVideoHandler!!.isReady) {
                super.loadAd()
                // データのロード
                this.rewardVideoHandler!!.load()
            }
        }
    }

    /**
     * For reward video, onVideoLoadSuccess counts as ready to play, while onLoadSuccess,
     * onEndcardShow and clicks are only logged.
     */
    private fun createRewardVideoHandler(context: Context, placementId: String, unitId: String) {
        this.rewardVideoHandler = MBRewardVideoHandler(context, placementId, unitId)
        this.rewardVideoHandler!!.setRewardVideoListener(object: RewardVideoListener {
            override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
                LogUtil.d("adfurikun", "${logPrefix()}: RewardVideoListener.onAdClose placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                // close
                notifyAdClose()
                // notifyAdClose is called before afterAdClose, so close listeners are told before
                // the post-close handling runs.
                afterAdClose()
            }

            override fun onAdShow(ids: MBridgeIds?) {
                LogUtil.d("adfurikun", "${logPrefix()}: RewardVideoListener.onAdShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                // start playing
                notifyStartPlaying()
            }

            override fun onEndcardShow(ids: MBridgeIds?) {
                LogUtil.d("adfurikun", "${logPrefix()}: RewardVideoListener.onEndcardShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }

            override fun onLoadSuccess(ids: MBridgeIds?) {
                LogUtil.d("adfurikun", "${logPrefix()}: RewardVideoListener.onLoadSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }

            // The SDK gives no error code, so both numeric arguments are 0, and a null message
            // becomes "".
            override fun onShowFail(ids: MBridgeIds?, errorMsg: String?) {
                LogUtil.d("adfurikun", "${logPrefix()}: RewardVideoListener.onShowFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $errorMsg")
                // 動画再生失敗
                notifyFailedPlaying(0, errorMsg ?: "", 0, AdfurikunMovieError.MovieErrorType.INTERNAL_ERROR)
            }

            override fun onVideoAdClicked(ids: MBridgeIds?) {
                LogUtil.d("adfurikun", "${logPrefix()}: RewardVideoListener.onVideoAdClicked placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }

            // Completion, not close, is what reports a finished play, so a close without
            // onVideoComplete ends without notifyFinishPlaying.
            override fun onVideoComplete(ids: MBridgeIds?) {
                LogUtil.d("adfurikun", "${logPrefix()}: RewardVideoListener.onVideoComplete placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                // 動画再生成功
                notifyFinishPlaying()
            }

            override fun onVideoLoadFail(ids: MBridgeIds?, errorMsg: String?) {
                LogUtil.d("adfurikun", "${logPrefix()}: RewardVideoListener.onVideoLoadFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $errorMsg")
                // 動画のロード失敗
                sendLoadFail(getAdNetworkKey(), 0, errorMsg ?: "", true)
                // The failure is sent through sendLoadFail first and then passed to listeners
                // through notifyLoadFail, and both get the same message, with null turned into "".
                notifyLoadFail(AdNetworkError(getAdNetworkKey(), null, errorMsg ?: ""))
            }

            override fun onVideoLoadSuccess(ids: MBridgeIds?) {
                LogUtil.d("adfurikun", "${logPrefix()}: RewardVideoListener.onVideoLoadSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                // ロード完了は動画再生の準備完了扱い
                notifyPrepareSuccess()
            }
        })
    }

    /**
     * For interstitials, onResourceLoadSuccess counts as ready to play. onLoadCampaignSuccess,
     * onAdCloseWithNIReward, onEndcardShow and onAdClicked are only logged.
     */
    private fun createInterstitialHandler(context: Context, placementId: String, unitId: String) {
        this.interstitialHandler = MBNewInterstitialHandler(context, placementId, unitId)
        this.interstitialHandler!!.setInterstitialVideoListener(object : NewInterstitialListener {
            override fun onAdCloseWithNIReward(ids: MBridgeIds?, info: RewardInfo?) {
                LogUtil.d("adfurikun", "${logPrefix()}: NewInterstitialListener.onAdCloseWithNIReward placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }

            override fun onResourceLoadSuccess(ids: MBridgeIds?) {
                LogUtil.d("adfurikun", "${logPrefix()}: NewInterstitialListener.onResourceLoadSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                // 動画再生の準備完了
                notifyPrepareSuccess()
            }

            override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
                LogUtil.d("adfurikun", "${logPrefix()}: NewInterstitialListener.onLoadCampaignSuccess placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }

            override fun onResourceLoadFail(ids: MBridgeIds?, errorMsg: String?) {
                LogUtil.d("adfurikun", "${logPrefix()}: NewInterstitialListener.onResourceLoadFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $errorMsg")
                // 動画のロード失敗
                sendLoadFail(getAdNetworkKey(), 0, errorMsg ?: "", true)
                // Same order as the reward path: sendLoadFail first, then notifyLoadFail with the
                // key and the message, where null becomes "".
                notifyLoadFail(AdNetworkError(getAdNetworkKey(), null, errorMsg ?: ""))
            }

            override fun onAdShow(ids: MBridgeIds?) {
                LogUtil.d("adfurikun", "${logPrefix()}: NewInterstitialListener.onAdShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                // 動画再生開始
                notifyStartPlaying()
            }

            override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
                LogUtil.d("adfurikun", "${logPrefix()}: NewInterstitialListener.onAdClose placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                // 動画再生クローズ
                notifyAdClose()
                // Same order as the reward close: notifyAdClose first, then afterAdClose.
                afterAdClose()
            }

            override fun onShowFail(ids: MBridgeIds?, errorMsg: String?) {
                LogUtil.d("adfurikun", "${logPrefix()}: NewInterstitialListener.onShowFail placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $errorMsg")
                // 動画再生失敗
                notifyFailedPlaying(0, errorMsg ?: "", 0, AdfurikunMovieError.MovieErrorType.INTERNAL_ERROR)
            }

            override fun onVideoComplete(ids: MBridgeIds?) {
                LogUtil.d("adfurikun", "${logPrefix()}: NewInterstitialListener.onVideoComplete placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                // 動画再生成功
                notifyFinishPlaying()
            }

            override fun onEndcardShow(ids: MBridgeIds?) {
                LogUtil.d("adfurikun", "${logPrefix()}: NewInterstitialListener.onEndcardShow placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }

            override fun onAdClicked(ids: MBridgeIds?) {
                LogUtil.d("adfurikun", "${logPrefix()}: NewInterstitialListener.onAdClicked placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
            }
        })
    }
}
