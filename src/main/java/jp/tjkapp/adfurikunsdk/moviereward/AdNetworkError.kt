/*
 * Names the network that failed by its key, with a code and message when it gave them.
 */
package jp.tjkapp.adfurikunsdk.moviereward

class AdNetworkError(val adNetworkKey: String, val errorCode: Int? = null, val errorMessage: String? = null)
