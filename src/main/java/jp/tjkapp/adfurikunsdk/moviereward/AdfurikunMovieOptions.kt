/*
 * Holds one sound setting for every movie ad in the process; it stays DEFAULT until the app sets
 * it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Options the app sets for every movie ad.
 */
object AdfurikunMovieOptions {
    private var soundStatus = AdfurikunSdk.Sound.DEFAULT

    fun getSoundStatus(): AdfurikunSdk.Sound = soundStatus

    fun setSoundStatus(status: AdfurikunSdk.Sound) {
        soundStatus = status
    }
}
