/*
 * Fixtures the Robolectric tests share. Every stub posts its callbacks to the main looper, so
 * tests call idle to deliver them. startSdk clears the stubs' static flags, which would otherwise
 * carry over between tests. options builds the string Bundle that a worker's setUp takes, Recorder
 * flattens listener callbacks into event names, and EventServer collects JSON bodies posted over
 * local HTTP.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.os.Looper
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.mbridge.msdk.MBridgeSDK
import com.sun.net.httpserver.HttpServer
import com.vungle.ads.VungleAds
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Hands the SDK this test's application, as an app would, and starts the networks afresh. */
fun startSdk() {
    AdfurikunSdk.init(RuntimeEnvironment.getApplication())
    // These flags live in singletons and companion objects that outlive a test; if left set, a
    // later test would find init done or an ad still on screen.
    MBridgeSDK.isInitialized = false
    MBridgeSDK.isShowing = false
    PAGSdk.isInitSuccess = false
    PAGAppOpenAd.showing = null
    VungleAds.initialized = false
}

/**
 * Runs only the tasks already due, without moving the clock; delayed posts need idleFor.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun options(vararg pairs: Pair<String, String>) = Bundle().apply { pairs.forEach { putString(it.first, it.second) } }

/** Records, and prints, every event a worker reports. */
class Recorder(private val name: String) : AdNetworkWorker.Listener, AppOpenAdWorker.Listener, BannerWorker.Listener {
    /**
     * Names are kept in call order. Several callbacks share a name (finish, close), and the AdInfo
     * overload appends the class's simple name, e.g. "loaded AdfurikunBannerAdInfo".
     */
    val events = mutableListOf<String>()

    private fun add(event: String) {
        println("$name: $event")
        events += event
    }

    override fun onInitFail(message: String) = add("initFail")
    override fun onPrepareSuccess() = add("prepared")
    override fun onLoadFail(error: AdNetworkError) = add("loadFail")
    override fun onStartPlaying() = add("start")
    override fun onFinishPlaying() = add("finish")
    override fun onFailedPlaying(error: AdNetworkError, movieError: AdfurikunMovieError) = add("failedPlaying")
    override fun onAdClose() = add("close")
    override fun onLoadSuccess() = add("loaded")
    override fun onLoadError(errorCode: Int, errorMessage: String?) = add("loadError")
    override fun onPlaySuccess() = add("playSuccess")
    override fun onPlayFail(errorCode: Int, errorMessage: String?, errorType: AdfurikunMovieError.MovieErrorType) = add("playFail")
    override fun onFinish() = add("finish")
    override fun onClose() = add("close")
    override fun onLoadSuccess(adInfo: AdfurikunAdInfo) = add("loaded ${adInfo.javaClass.simpleName}")
    override fun onShow(isSuccess: Boolean) = add("show")
    override fun onViewable() = add("viewable")
    override fun onMovieFailed(error: AdfurikunMovieError, errorCode: Int?, errorMessage: String?) = add("movieFailed")
    override fun onClick() = add("click")
}

/** A server on 127.0.0.1 that takes the tracker's events. */
class EventServer : AutoCloseable {
    private val bodies = LinkedBlockingQueue<JSONObject>()
    /**
     * Port 0 lets the OS pick a free port, which getInfo reads back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            bodies += JSONObject(exchange.requestBody.readBytes().decodeToString())
            // Status 204 with length -1 sends no response body.
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        start()
    }
    val getInfo = GetInfo("app1", "http://127.0.0.1:${server.address.port}/events")

    /**
     * Bodies arrive on the server's own thread, so this waits up to ten seconds and turns a null
     * from poll into a failure.
     */
    fun next(): JSONObject = bodies.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("no event came")

    override fun close() = server.stop(0)
}
