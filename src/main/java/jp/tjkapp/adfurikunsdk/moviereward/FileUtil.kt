/*
 * Records a network's init state as a file under the app's files dir. The tests show INITIALIZING
 * written during a Vungle banner's setUp and NOTHING once its init settles.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.io.File

object FileUtil {
    enum class AdnwState { NOTHING, INITIALIZING }

    /**
     * Saves a network's init state in the app's files dir, as the file
     * [dirName]/[adNetworkKey] holding the state's name.
     */
    fun saveAdnwState(dirName: String, adNetworkKey: String, state: AdnwState) {
        // Does nothing before AdfurikunSdk.init has stored a context.
        val context = AdfurikunSdk.appContext ?: return
        try {
            val dir = File(context.filesDir, dirName)
            dir.mkdirs()
            // Overwrites any earlier state; failures are logged, never thrown.
            File(dir, adNetworkKey).writeText(state.name)
        } catch (e: Exception) {
            LogUtil.e("adfurikun", "saveAdnwState failed: ${e.message}")
        }
    }
}
