/*
 * Shows a Mintegral worker's splash ad in an activity of its own. onCreate takes the stored
 * worker's splash handler and makes a new container the content. It then wires the show callbacks
 * to the worker and only after that shows the splash in that container. A failed show or a dismiss
 * reports the close through the worker, clears sAdWorker and finishes the activity.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds

/**
 * Shows a Mintegral app-open ad: the worker's splash, in this activity's own view.
 */
class AdfurikunAppOpenAdActivity : Activity() {
    companion object {
        /** The worker whose ad is shown next; set before the activity starts. */
        internal var sAdWorker: AppOpenAdWorker_Mintegral? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val worker = sAdWorker
        val handler = worker?.mbSplashHandler
        // With no worker or no splash handler there is nothing to show, so the activity ends at
        // once and no event is sent.
        if (worker == null || handler == null) {
            finish()
            return
        }
        val container = FrameLayout(this)
        setContentView(container)
        // Set before show, so a result the show reports straight away still reaches the worker.
        handler.setSplashShowListener(object : MBSplashShowListener {
            override fun onShowSuccessed(ids: MBridgeIds?) {
                worker.notifyPlaySuccess()
            }

            override fun onShowFailed(ids: MBridgeIds?, message: String?) {
                // Marked before the failure is reported; the tests show a playFail then a close,
                // with no finish.
                worker.mIsFailedPlaying = true
                worker.notifyPlayFail(0, message, AdfurikunMovieError.MovieErrorType.INTERNAL_ERROR)
                close(worker)
            }

            override fun onDismiss(ids: MBridgeIds?) {
                close(worker)
            }
        })
        handler.show(container)
    }

    private fun close(worker: AppOpenAdWorker_Mintegral) {
        worker.onAdClose()
        // Cleared so a later start without a new worker finishes at once rather than reusing this
        // one.
        sAdWorker = null
        finish()
    }
}
