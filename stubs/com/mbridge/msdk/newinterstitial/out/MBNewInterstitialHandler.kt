// Stand-in for the Mintegral ad SDK's interstitial handler: only the members this project calls.
package com.mbridge.msdk.newinterstitial.out

import android.content.Context
import com.mbridge.msdk.out.MBVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

interface NewInterstitialListener {
    fun onLoadCampaignSuccess(ids: MBridgeIds?)
    fun onResourceLoadSuccess(ids: MBridgeIds?)
    fun onResourceLoadFail(ids: MBridgeIds?, errorMsg: String?)
    fun onAdShow(ids: MBridgeIds?)
    fun onAdClose(ids: MBridgeIds?, info: RewardInfo?)
    fun onShowFail(ids: MBridgeIds?, errorMsg: String?)
    fun onAdClicked(ids: MBridgeIds?)
    fun onVideoComplete(ids: MBridgeIds?)
    fun onAdCloseWithNIReward(ids: MBridgeIds?, info: RewardInfo?)
    fun onEndcardShow(ids: MBridgeIds?)
}

class MBNewInterstitialHandler(context: Context, placementId: String, unitId: String) : MBVideoHandler(placementId, unitId) {
    private var listener: NewInterstitialListener? = null

    fun setInterstitialVideoListener(listener: NewInterstitialListener) {
        this.listener = listener
    }

    override fun loaded() {
        listener?.onLoadCampaignSuccess(ids)
        listener?.onResourceLoadSuccess(ids)
    }

    override fun loadFailed(message: String) { listener?.onResourceLoadFail(ids, message) }
    override fun shown() { listener?.onAdShow(ids) }
    override fun showFailed(message: String) { listener?.onShowFail(ids, message) }
    override fun completed() { listener?.onVideoComplete(ids) }
    /**
     * Always reports a complete view; this stub never calls onAdClicked, onEndcardShow or
     * onAdCloseWithNIReward, which the real SDK can.
     */
    override fun closed() { listener?.onAdClose(ids, RewardInfo(true)) }
}
