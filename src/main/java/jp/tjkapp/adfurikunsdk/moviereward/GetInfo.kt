package jp.tjkapp.adfurikunsdk.moviereward

/**
 * The app's ad settings: its app id, and the address that tracked events are posted to (none: they
 * are only logged).
 */
class GetInfo(val appId: String, val eventUrl: String? = null)
