/*
 * Drives the Mintegral rewarded video and interstitial worker through init, load, play and destroy
 * under Robolectric, with a recorder listener noting each event by name. Between steps idle() lets
 * posted work finish, so a call made without it reaches a network that is not yet ready. The cases
 * cover play with each sound setting, a load before init, a blank key, a second ad shown while
 * another plays, and readiness after destroy.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.mbridge.msdk.out.MBVideoHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdNetworkWorkerMintegralTest {
    private val keys = options("app_key" to "key", "app_id" to "id", "placement_id" to "place", "unit_id" to "unit")

    @Before
    fun setUp() = startSdk()

    /**
     * Uses network key 6000 and app id app1 unless a test passes others, such as an event server's
     * settings.
     */
    private fun worker(interstitial: Boolean, recorder: Recorder, options: Bundle = keys, getInfo: GetInfo = GetInfo("app1")) =
        AdNetworkWorker_Mintegral("6000").apply { setUp(getInfo, options, interstitial, recorder) }

    /**
     * Reads the worker's private handler by reflection, since its mute mode is not exposed
     * otherwise.
     */
    private fun muteMode(worker: AdNetworkWorker_Mintegral, field: String) =
        (AdNetworkWorker_Mintegral::class.java.getDeclaredField(field).apply { isAccessible = true }.get(worker) as MBVideoHandler).muteMode

    @Test
    fun rewardedVideoAndInterstitialLoadAndPlayWithTheSoundOption() {
        // Rewarded video with sound off, then interstitial with sound on; the option is set before
        // setUp and checked on the handler that played.
        for ((interstitial, sound) in listOf(false to AdfurikunSdk.Sound.DISABLE, true to AdfurikunSdk.Sound.ENABLE)) {
            AdfurikunMovieOptions.setSoundStatus(sound)
            val recorder = Recorder("mintegral")
            val worker = worker(interstitial, recorder)
            // Lets the network's init finish before loading.
            idle()
            assertTrue(worker.isSdkInitialized())
            worker.loadAd()
            idle()
            assertTrue(worker.isPrepared())
            worker.play()
            idle()
            assertEquals(listOf("prepared", "start", "finish", "close"), recorder.events)
            assertEquals(if (interstitial) 2 else 1, muteMode(worker, if (interstitial) "interstitialHandler" else "rewardVideoHandler"))
            // A played ad is used up, so it needs a new load.
            assertFalse(worker.isPrepared())
        }
    }

    @Test
    fun loadBeforeInitFailsAndIsTracked() {
        EventServer().use { server ->
            val recorder = Recorder("mintegral")
            // No idle after setUp, so the load comes before init finishes; the failure reaches
            // both the listener and the event server with key 6000.
            worker(false, recorder, getInfo = server.getInfo).loadAd()
            idle()
            assertEquals(listOf("loadFail"), recorder.events)
            val event = server.next()
            assertEquals("load_error", event.getString("event"))
            assertEquals("6000", event.getString("adnetwork_key"))
        }
    }

    @Test
    fun blankKeyFailsInit() {
        val recorder = Recorder("mintegral")
        // app_key holds only a space, which isCheckParams counts as blank, so init fails and
        // reports initFail.
        val worker = worker(false, recorder, options("app_key" to " ", "app_id" to "id", "placement_id" to "place", "unit_id" to "unit"))
        worker.loadAd()
        idle()
        assertEquals(listOf("initFail"), recorder.events)
        assertFalse(worker.isPrepared())
    }

    @Test
    fun showWhileAnotherAdShowsFailsAndCanBePlayedAgain() {
        val first = worker(false, Recorder("first"))
        val recorder = Recorder("second")
        val second = worker(true, recorder)
        idle()
        first.loadAd()
        second.loadAd()
        idle()
        first.play()
        second.play()
        idle()
        // The second worker's play fails while the first ad shows, and its playing flag is cleared
        // so it can be played again.
        assertEquals(listOf("prepared", "failedPlaying"), recorder.events)
        assertFalse(second.getMIsPlaying())
    }

    @Test
    fun nothingIsPreparedAfterDestroy() {
        val worker = worker(false, Recorder("mintegral"))
        idle()
        worker.loadAd()
        idle()
        worker.destroy()
        assertFalse(worker.isPrepared())
    }
}
