/*
 * Carries the worker, network key and placement id that a banner or rectangle load hands its
 * caller. The two subclasses add nothing but their type, which tells the slot kinds apart.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * What a banner or rectangle worker reports with a successful load.
 */
open class AdfurikunAdInfo(val worker: BannerWorker, val adNetworkKey: String, val placementId: String) {
    var mediaTypeStatus: String = ""
}

class AdfurikunBannerAdInfo(worker: BannerWorker, adNetworkKey: String, placementId: String) :
    AdfurikunAdInfo(worker, adNetworkKey, placementId)

class AdfurikunRectangleAdInfo(worker: BannerWorker, adNetworkKey: String, placementId: String) :
    AdfurikunAdInfo(worker, adNetworkKey, placementId)
