// Stand-in for the Pangle ad SDK's app-open activity: a plain placeholder that closes when tapped.
package com.bytedance.sdk.openadsdk.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd

class TTAppOpenAdActivity : Activity() {
    private var ad: PAGAppOpenAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ad = PAGAppOpenAd.showing ?: return finish()
        this.ad = ad
        setContentView(TextView(this).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0, 110, 60))
            // A tap dismisses here, and this stub never calls onAdClicked, while the real ad
            // reports taps as clicks.
            setOnClickListener {
                ad.listener?.onAdDismissed()
                finish()
            }
        })
        ad.listener?.onAdShowed()
    }

    override fun onDestroy() {
        if (PAGAppOpenAd.showing === ad) {
            PAGAppOpenAd.showing = null
        }
        super.onDestroy()
    }
}
