/*
 * Checks that a network's options carry every key its workers need, and applies network SDK
 * settings before init.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.mbridge.msdk.MBridgeSDK

/**
 * Per-network settings: the option keys each network's workers need, and the SDK settings applied
 * before init.
 */
object AdNetworkSetting {
    fun isCheckParams(options: Bundle?, adNetwork: AdfurikunAdNetwork.AdNetwork): Boolean {
        // The when covers every AdNetwork, so adding a network fails to compile until its keys are
        // listed here.
        val keys = when (adNetwork) {
            AdfurikunAdNetwork.AdNetwork.MINTEGRAL -> listOf("app_key", "app_id", "placement_id", "unit_id")
            AdfurikunAdNetwork.AdNetwork.PANGLE -> listOf("appid", "ad_slot_id")
            AdfurikunAdNetwork.AdNetwork.VUNGLE -> listOf("application_id", "placement_reference_id")
        }
        // Passes only if every key maps to a non-blank string. Null options, a missing key or a
        // value of " " fail, so PANGLE with ad_slot_id " " returns false.
        return keys.all { !options?.getString(it).isNullOrBlank() }
    }

    fun setPangle(builder: PAGConfig.Builder, isTestMode: Boolean) {
        builder.debugLog(isTestMode)
    }

    fun setMintegral(context: Context, sdk: MBridgeSDK) {
    }

    fun setVungle() {
    }
}
