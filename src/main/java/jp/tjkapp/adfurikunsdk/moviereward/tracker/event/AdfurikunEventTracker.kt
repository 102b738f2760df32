/*
 * Builds each tracked event as a JSON object, adds the app id, always logs it, and posts it only
 * when the settings carry an event address. Posts run one at a time on a single background thread,
 * in the order sent; failures are only logged.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker.event

import jp.tjkapp.adfurikunsdk.moviereward.GetInfo
import jp.tjkapp.adfurikunsdk.moviereward.LogUtil
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Posts tracked events as small JSON bodies to the app's event address, off the main thread.
 */
object AdfurikunEventTracker {
    private val executor = Executors.newSingleThreadExecutor()

    fun sendSevereError(message: String, getInfo: GetInfo?) {
        send(getInfo, JSONObject().put("event", "severe_error").put("message", message))
    }

    fun sendLoadError(adNetworkKey: String, errorCode: Int, errorMessage: String?, getInfo: GetInfo?) {
        send(getInfo, JSONObject().put("event", "load_error").put("adnetwork_key", adNetworkKey)
            .put("error_code", errorCode).put("message", errorMessage ?: ""))
    }

    private fun send(getInfo: GetInfo?, body: JSONObject) {
        // Written into the caller's object; with no settings the id is blank.
        body.put("app_id", getInfo?.appId ?: "")
        LogUtil.d("adfurikun", "event: $body")
        val url = getInfo?.eventUrl
        // Without an address, as with GetInfo("app1") in the tests, the event is only logged.
        if (url.isNullOrBlank()) {
            return
        }
        executor.execute {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                // Reading the response code waits for the reply, so the post completes before
                // disconnect.
                LogUtil.d("adfurikun", "event sent: ${connection.responseCode}")
                connection.disconnect()
            } catch (e: Exception) {
                LogUtil.e("adfurikun", "event not sent: ${e.message}")
            }
        }
    }
}
