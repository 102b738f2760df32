/*
 * Runs each worker kind once against the stubs, advancing the main looper two seconds after every
 * step so posted callbacks and short delays finish. The order is Mintegral rewarded and
 * interstitial through AdNetworkWorker_Mintegral, app-open through the Mintegral and Pangle
 * app-open workers, then the Vungle banner and rectangle. Last come two TransitionHost animations
 * on a bare view. Each worker's own Recorder name prefixes its printed lines. Nothing is asserted,
 * but a !! or cast throws when a step yields no started activity or no banner view.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import com.dralanix.uniwebview.internal.obfuscated.TransitionDefinition
import com.dralanix.uniwebview.internal.obfuscated.TransitionHost
import com.dralanix.uniwebview.internal.obfuscated.TransitionEventDispatcher
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's example, not a test: plays the app's part under Robolectric, with the networks'
 * stand-ins, and prints every event it hears. Robolectric plays Android's part: it starts the
 * activities that the ads ask for, and the example taps each ad shown full screen to close it.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    private val mintegral = options("app_key" to "key", "app_id" to "id", "placement_id" to "place", "unit_id" to "unit")
    /**
     * Created in run; tapStartedAd reads the intents started from it.
     */
    private lateinit var activity: Activity

    /**
     * Moves the looper clock ahead two seconds, running every post due by then, not only those due
     * now.
     */
    private fun passTime() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** Starts the activity that an ad asked for, and closes the ad with a tap. */
    private fun tapStartedAd() {
        // The last intent started from activity; with none, this is null and the next line throws.
        val intent = shadowOf(activity).nextStartedActivity
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val started = Robolectric.buildActivity(type, intent).setup().get()
        passTime()
        var view: View = started.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        // Descends through first children to the first view with a click listener, such as the
        // TextView TTAppOpenAdActivity shows, whose tap dismisses the ad.
        while (!view.hasOnClickListeners()) view = (view as ViewGroup).getChildAt(0)
        view.performClick()
    }

    @Test
    fun run() {
        AdfurikunSdk.init(RuntimeEnvironment.getApplication())
        AdfurikunMovieOptions.setSoundStatus(AdfurikunSdk.Sound.DISABLE)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val getInfo = GetInfo("example-app")

        // false runs the rewarded path and true the interstitial one, as the Recorder names show.
        for (interstitial in listOf(false, true)) {
            val worker = AdNetworkWorker_Mintegral("6000")
            worker.setUp(getInfo, mintegral, interstitial, Recorder(if (interstitial) "interstitial" else "rewarded video"))
            passTime()
            worker.loadAd()
            passTime()
            // Plays only a prepared ad; after a failed load, the recorder shows just the failure.
            if (worker.isPrepared()) worker.play()
            passTime()
        }

        val appOpen = listOf(
            AppOpenAdWorker_Mintegral("6000") to mintegral,
            AppOpenAdWorker_Pangle("6070") to options("appid" to "id", "ad_slot_id" to "slot"))
        for ((worker, options) in appOpen) {
            // The third argument is the id of android.R.drawable.star_on, passed as a decimal
            // string.
            worker.setUp(getInfo, options, android.R.drawable.star_on.toString(), false, 10, Recorder("app-open ${worker.getAdNetworkName()}"))
            passTime()
            worker.t()
            passTime()
            if (worker.isPrepared()) worker.play()
            tapStartedAd()
        }

        for (rectangle in listOf(false, true)) {
            val worker = BannerWorker_Vungle("6140")
            worker.setUp(getInfo, options("application_id" to "app", "placement_reference_id" to "place"), rectangle, false,
                Recorder(if (rectangle) "rectangle" else "banner"))
            passTime()
            worker.loadBanner()
            passTime()
            val view = worker.getNativeAdView() as ViewGroup
            // Attached before play(), unlike BannerWorkerVungleTest, which attaches it after
            // play().
            activity.setContentView(view)
            worker.play()
            passTime()
            // The first child is the stub's placeholder TextView, whose tap reports onAdClicked.
            view.getChildAt(0).performClick()
        }

        val view = View(activity)
        activity.setContentView(view)
        val host = TransitionHost(view, TransitionDefinition("fade"),
            TransitionEventDispatcher { name, event, callbackId -> println("transition $name: $event ($callbackId)") })
        // 300 ms, well within the two seconds that passTime advances next.
        host.startTransition(AlphaAnimation(0f, 1f).apply { duration = 300 }, true, "show-1")
        passTime()
        host.startTransition(AlphaAnimation(1f, 0f).apply { duration = 300 }, false, "hide-1")
        passTime()
    }
}
