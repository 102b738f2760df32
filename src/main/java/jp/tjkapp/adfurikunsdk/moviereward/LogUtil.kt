/*
 * Sends debug and error lines to Android's log under the caller's tag.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.util.Log

object LogUtil {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
