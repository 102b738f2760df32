/*
 * Checks three shared pieces under Robolectric. The first is each network's required option keys.
 * The second is the init state file a banner worker writes under its app id and network key. The
 * third is the foreground activity that AdfurikunSdk tracks through resume and destroy.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdfurikunSdkTest {
    @Before
    fun setUp() = startSdk()

    @Test
    fun paramsAreCheckedPerNetwork() {
        // Must list the same keys as AdNetworkSetting.isCheckParams.
        val keys = mapOf(
            AdfurikunAdNetwork.AdNetwork.MINTEGRAL to listOf("app_key", "app_id", "placement_id", "unit_id"),
            AdfurikunAdNetwork.AdNetwork.PANGLE to listOf("appid", "ad_slot_id"),
            AdfurikunAdNetwork.AdNetwork.VUNGLE to listOf("application_id", "placement_reference_id"))
        for ((network, names) in keys) {
            assertTrue(AdNetworkSetting.isCheckParams(options(*names.map { it to "x" }.toTypedArray()), network))
            for (blank in names) {
                // Each key in turn is set to a space and then removed, and both must fail the
                // check.
                val options = options(*names.map { it to if (it == blank) " " else "x" }.toTypedArray())
                assertFalse("$network $blank", AdNetworkSetting.isCheckParams(options, network))
                options.remove(blank)
                assertFalse("$network $blank", AdNetworkSetting.isCheckParams(options, network))
            }
        }
    }

    @Test
    fun initStateIsSavedUnderTheAppIdNamedAfterTheNetworkKey() {
        // The file is written during setUp, before idle runs the network's init.
        BannerWorker_Vungle("6140").setUp(GetInfo("app1"), options("application_id" to "a", "placement_reference_id" to "p"), false, false, Recorder("banner"))
        val file = File(AdfurikunSdk.appContext!!.filesDir, "app1/6140")
        assertEquals("INITIALIZING", file.readText())
        idle()
        // Once the init settles, the same file holds NOTHING.
        assertEquals("NOTHING", file.readText())
    }

    @Test
    fun currentActivityIsTracked() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(controller.get(), AdfurikunSdk.getCurrentActivity())
        // Destroying the only activity clears it, since pause and stop leave it current.
        controller.pause().stop().destroy()
        assertNull(AdfurikunSdk.getCurrentActivity())
    }
}
