// Stand-in for the Vungle ad SDK, which can't be had here: only the members this project calls.
// Init always succeeds; a load before init fails; the banner is a plain placeholder that reports
// a click when tapped. Callbacks come on the main looper.
package com.vungle.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

object VungleAds {
    internal var initialized = false

    /**
     * Never calls onError and ignores appId, unlike the real init.
     */
    fun init(context: Context, appId: String, listener: InitializationListener) {
        Handler(Looper.getMainLooper()).post {
            initialized = true
            listener.onSuccess()
        }
    }

    fun isInitialized(): Boolean = initialized

    /**
     * A fixed string, not the real SDK version.
     */
    fun getSdkVersion(): String = "stand-in"
}

interface InitializationListener {
    fun onSuccess()
    fun onError(vungleError: VungleError)
}

class VungleError(val code: Int, val errorMessage: String) : Exception(errorMessage)

/** In dp. */
class VungleAdSize(val width: Int, val height: Int) {
    companion object {
        val BANNER = VungleAdSize(320, 50)
        val MREC = VungleAdSize(300, 250)
    }
}

interface BaseAd {
    val placementId: String
    val creativeId: String?
}

interface BannerAdListener {
    fun onAdLoaded(baseAd: BaseAd)
    fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError)
    fun onAdStart(baseAd: BaseAd)
    fun onAdImpression(baseAd: BaseAd)
    fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError)
    fun onAdClicked(baseAd: BaseAd)
    fun onAdLeftApplication(baseAd: BaseAd)
    fun onAdEnd(baseAd: BaseAd)
}

class VungleBannerView(context: Context, override val placementId: String, private val adSize: VungleAdSize) :
    FrameLayout(context), BaseAd {
    var adListener: BannerAdListener? = null
    override var creativeId: String? = null
        private set

    /**
     * Makes no request: the view fills with a placeholder sized from adSize, whereas the real load
     * fetches a creative and can fail after init.
     */
    fun load() {
        val handler = Handler(Looper.getMainLooper())
        if (!VungleAds.isInitialized()) {
            handler.post { adListener?.onAdFailedToLoad(this, VungleError(6, "SDK is not initialized")) }
            return
        }
        val density = resources.displayMetrics.density
        addView(TextView(context).apply {
            text = if (adSize === VungleAdSize.MREC) "Rectangle ad" else "Banner ad"
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(150, 30, 60))
            setOnClickListener { adListener?.onAdClicked(this@VungleBannerView) }
        }, LayoutParams((adSize.width * density).toInt(), (adSize.height * density).toInt(), Gravity.CENTER))
        creativeId = "$placementId-creative"
        handler.post { adListener?.onAdLoaded(this) }
    }

    fun finishAd() {
        removeAllViews()
    }
}
