/*
 * Runs a fade in and then a fade out on a real view under Robolectric. After each step it checks
 * the view's visibility, the events the dispatcher records and currentAnimation.
 */
package com.dralanix.uniwebview.internal.obfuscated

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.animation.AlphaAnimation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TransitionHostTest {
    @Test
    fun showThenHideSendTheirFinishedEvents() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        activity.setContentView(view)
        val events = mutableListOf<String>()
        // The dispatcher joins its three arguments, so the show with id "1" records "fade
        // ShowTransitionFinished 1".
        val host = TransitionHost(view, TransitionDefinition("fade"), TransitionEventDispatcher { name, event, id -> events += "$name $event $id" })
        val looper = shadowOf(Looper.getMainLooper())

        // Starts invisible so the test can see the show make it visible before any frame runs.
        view.visibility = View.INVISIBLE
        host.startTransition(AlphaAnimation(0f, 1f).apply { duration = 300 }, true, "1")
        assertEquals(View.VISIBLE, view.visibility)
        // Moving the main looper a second ahead takes the 300 ms animation past its end, which
        // fires the listener.
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("fade ShowTransitionFinished 1"), events)
        assertNull(host.currentAnimation)

        host.startTransition(AlphaAnimation(1f, 0f).apply { duration = 300 }, false, "2")
        // A hide leaves the view visible at its start; only the end hides it.
        assertEquals(View.VISIBLE, view.visibility)
        assertNotNull(host.currentAnimation)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("fade ShowTransitionFinished 1", "fade HideTransitionFinished 2"), events)
        assertEquals(View.INVISIBLE, view.visibility)
        assertNull(host.currentAnimation)
    }
}
