/*
 * Checks BannerWorker_Vungle against the VungleAds stub by asserting, in order, the event names a
 * Recorder collects. Each test builds a worker and drains the main looper so the posted init
 * callback runs. It then loads and drains again before asserting, since every stub callback is
 * posted there. VungleAds.initialized carries init state between steps, and startSdk clears it
 * before each test.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.vungle.ads.VungleAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BannerWorkerVungleTest {
    private val keys = options("application_id" to "app", "placement_reference_id" to "place")

    @Before
    fun setUp() = startSdk()

    private fun worker(rectangle: Boolean, recorder: Recorder, options: android.os.Bundle = keys, getInfo: GetInfo = GetInfo("app1")) =
        BannerWorker_Vungle("6140").apply { setUp(getInfo, options, rectangle, false, recorder) }

    @Test
    fun bannerAndRectangleLoadShowOnScreenAndClick() {
        // Heights are asserted in pixels. The stub sizes the child as dp × density, so 50 and 250
        // match only at density 1.
        for ((rectangle, info, heightDp) in listOf(Triple(false, "AdfurikunBannerAdInfo", 50), Triple(true, "AdfurikunRectangleAdInfo", 250))) {
            val recorder = Recorder(if (rectangle) "rectangle" else "banner")
            val worker = worker(rectangle, recorder)
            // Skipping this idle leaves VungleAds uninitialized and the load fails, which is the
            // case loadBeforeInitFailsAndIsTracked covers.
            idle()
            worker.loadBanner()
            idle()
            assertEquals(listOf("loaded $info"), recorder.events)
            val view = worker.getNativeAdView() as ViewGroup
            assertEquals(heightDp, view.getChildAt(0).layoutParams.height)
            worker.play()
            // play() records nothing by itself; advancing the clock three seconds runs the delayed
            // posts before "show" is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertEquals(listOf("loaded $info", "show"), recorder.events)
            // Only after the view sits in a started activity does "viewable" appear, ahead of the
            // click.
            Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            view.getChildAt(0).performClick()
            assertEquals(listOf("loaded $info", "show", "viewable", "click"), recorder.events)
            worker.destroy()
        }
    }

    @Test
    fun failedReloadIsNotPrepared() {
        val recorder = Recorder("banner")
        val worker = worker(false, recorder)
        idle()
        worker.loadBanner()
        idle()
        // Makes the second load fail in the stub after a first success, so the worker must report
        // loadFail and stop being prepared.
        VungleAds.initialized = false
        worker.loadBanner()
        idle()
        assertEquals(listOf("loaded AdfurikunBannerAdInfo", "loadFail"), recorder.events)
        assertFalse(worker.isPrepared())
    }

    @Test
    fun loadBeforeInitFailsAndIsTracked() {
        EventServer().use { server ->
            val recorder = Recorder("banner")
            // There is no idle() after setUp, so init has not run; the failure should also post a
            // load_error event to the server.
            worker(false, recorder, getInfo = server.getInfo).loadBanner()
            idle()
            assertEquals(listOf("loadFail"), recorder.events)
            assertEquals("load_error", server.next().getString("event"))
        }
    }

    @Test
    fun missingPlacementKeepsTheInitErrorAndLoadsNothing() {
        val recorder = Recorder("banner")
        // With an empty placement id, setUp is expected to record mInitErrMsg, and loadBanner to
        // make no view and report nothing.
        val worker = worker(false, recorder, options("application_id" to "app", "placement_reference_id" to ""))
        worker.loadBanner()
        idle()
        assertNotNull(worker.mInitErrMsg)
        assertNull(worker.getNativeAdView())
        assertEquals(emptyList<String>(), recorder.events)
    }
}
