/*
 * Lists the networks whose required option keys AdNetworkSetting knows.
 */
package jp.tjkapp.adfurikunsdk.moviereward

object AdfurikunAdNetwork {
    enum class AdNetwork { MINTEGRAL, PANGLE, VUNGLE }
}
