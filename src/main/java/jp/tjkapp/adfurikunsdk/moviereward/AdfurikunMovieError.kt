/*
 * Wraps the type of a movie ad's play failure for the listeners' callbacks.
 */
package jp.tjkapp.adfurikunsdk.moviereward

class AdfurikunMovieError(val errorType: MovieErrorType) {
    enum class MovieErrorType { INTERNAL_ERROR, NOT_PREPARED }
}
