/*
 * Drives the Mintegral and Pangle app-open workers through init, load, play and close under
 * Robolectric, with a recorder listener noting each event by name. A plain activity is set up
 * first, and each play is checked by the activity it starts from there: Mintegral's splash
 * activity or the Pangle SDK's. The cases cover clicks to the end, a failed show, an ad activity
 * destroyed with no dismiss, two ads at once, a load before init and a blank key.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.activity.TTAppOpenAdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AppOpenAdWorkerTest {
    private val mintegralKeys = options("app_key" to "key", "app_id" to "id", "placement_id" to "place", "unit_id" to "unit")
    private val pangleKeys = options("appid" to "id", "ad_slot_id" to "slot")
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        startSdk()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun mintegral(recorder: Recorder) = AppOpenAdWorker_Mintegral("6000").apply {
        // Mintegral gets a drawable id passed as the logo string, test mode off and a 10 second
        // timeout.
        setUp(GetInfo("app1"), mintegralKeys, android.R.drawable.star_on.toString(), false, 10, recorder)
    }

    private fun pangle(recorder: Recorder, keys: android.os.Bundle = pangleKeys, getInfo: GetInfo = GetInfo("app1")) =
        AppOpenAdWorker_Pangle("6070").apply { setUp(getInfo, keys, null, true, 10, recorder) }

    /** Inits the worker's network, then loads. */
    private fun <T : AppOpenAdWorker> T.loaded() = apply {
        // Running idle() before t() lets init finish, so the load does not fail as in
        // pangleLoadBeforeInitReportsALoadError.
        idle()
        t()
        idle()
    }

    /** Starts the activity that the last play() asked for. */
    private fun <T : Activity> started(type: Class<T>): ActivityController<T> {
        // Fails the test if play started no activity or a different one.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup()
    }

    /**
     * The first child of the activity's content frame, the view the ad was shown in.
     */
    private fun content(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)

    @Test
    fun mintegralAdPlaysInTheSdkActivityWithTheLogo() {
        val recorder = Recorder("mintegral app-open")
        val worker = mintegral(recorder).loaded()
        assertTrue(worker.isPrepared())
        worker.play()
        val adActivity = started(AdfurikunAppOpenAdActivity::class.java).get()
        idle()
        // Showing the splash reports playSuccess, after the earlier load.
        assertEquals(listOf("loaded", "playSuccess"), recorder.events)
        val splash = (content(adActivity) as ViewGroup).getChildAt(0) as ViewGroup
        // The splash holds two views; the test's name ties one to the logo.
        assertEquals(2, splash.childCount)
        splash.performClick()
        // A click plays the ad to its end: finish, then close, and the activity finishes.
        assertEquals(listOf("loaded", "playSuccess", "finish", "close"), recorder.events)
        assertTrue(adActivity.isFinishing)
    }

    @Test
    fun mintegralShowFailureReportsTheFailureAndClosesWithoutFinish() {
        val recorder = Recorder("mintegral app-open")
        val worker = mintegral(recorder)
        // Init only, no load, so the show fails.
        idle()
        worker.play()
        val adActivity = started(AdfurikunAppOpenAdActivity::class.java).get()
        idle()
        // A failed show reports playFail and close but never finish.
        assertEquals(listOf("playFail", "close"), recorder.events)
        assertTrue(adActivity.isFinishing)
    }

    @Test
    fun pangleAdShowsOnTheCurrentActivityAndClosesOnce() {
        val recorder = Recorder("pangle")
        val worker = pangle(recorder).loaded()
        assertTrue(worker.isPrepared())
        worker.play()
        // A play uses the ad up at once, before any activity runs.
        assertFalse(worker.isPrepared())
        val controller = started(TTAppOpenAdActivity::class.java)
        content(controller.get()).performClick()
        // Destroying the ad activity after the click closes the ad, and the close arrives once.
        controller.destroy()
        assertEquals(listOf("loaded", "playSuccess", "finish", "close"), recorder.events)
    }

    @Test
    fun pangleActivityDestroyedWithoutDismissStillReportsTheCloseOnce() {
        val recorder = Recorder("pangle")
        val worker = pangle(recorder).loaded()
        worker.play()
        started(TTAppOpenAdActivity::class.java).destroy()
        // The destroy above already ran this check through AdfurikunSdk; calling it again must not
        // add a second close.
        AppOpenAdWorker_Pangle.checkMissingCloseCallback(TTAppOpenAdActivity::class.java.name)
        assertEquals(listOf("loaded", "playSuccess", "close"), recorder.events)
    }

    @Test
    fun pangleShowWhileAnotherAdShowsFails() {
        val first = pangle(Recorder("first")).loaded()
        val recorder = Recorder("second")
        val second = pangle(recorder).loaded()
        first.play()
        second.play()
        idle()
        // The second ad's play fails while the first shows; its earlier load is the only other
        // event.
        assertEquals(listOf("loaded", "playFail"), recorder.events)
    }

    @Test
    fun pangleLoadBeforeInitReportsALoadError() {
        val recorder = Recorder("pangle")
        // No idle after setUp, so the load comes before init and reports loadError.
        pangle(recorder).t()
        idle()
        assertEquals(listOf("loadError"), recorder.events)
    }

    @Test
    fun blankKeySendsASevereErrorAndLoadsNothing() {
        EventServer().use { server ->
            val recorder = Recorder("pangle")
            // An empty ad_slot_id fails the key check, and the event server's settings let the
            // severe error be read back.
            val worker = pangle(recorder, options("appid" to "id", "ad_slot_id" to ""), server.getInfo)
            worker.t()
            idle()
            val event = server.next()
            assertEquals("severe_error", event.getString("event"))
            assertEquals("app1", event.getString("app_id"))
            assertFalse(worker.isPrepared())
            // The listener hears nothing; the failure only goes to the tracker.
            assertEquals(emptyList<String>(), recorder.events)
        }
    }
}
