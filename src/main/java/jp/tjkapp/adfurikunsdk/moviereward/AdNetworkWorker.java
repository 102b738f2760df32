/*
 * Holds the state and reporting shared by every rewarded video and interstitial worker, while each
 * network's subclass does the init, load, readiness check and play. setUp stores the app settings,
 * options, ad kind and listener and then calls initWorker, so it must run before loadAd or play.
 * Subclasses report through the notify methods, which drop every event once destroy has cleared
 * the listener. The playing flag is set through setMIsPlaying and cleared by a failed play, a
 * close or destroy, so one play yields at most one close.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker;

/**
 * Base of the rewarded video and interstitial workers: one per ad network. The caller sets it up
 * once, then loads, checks and plays; the worker reports back through its listener.
 */
public abstract class AdNetworkWorker {
    /** The events a worker reports to its caller. */
    public interface Listener {
        void onInitFail(String message);
        void onPrepareSuccess();
        void onLoadFail(AdNetworkError error);
        void onStartPlaying();
        void onFinishPlaying();
        /**
         * Gets both the network's error, with its key, code and message, and the movie error type;
         * notifyFailedPlaying builds both.
         */
        void onFailedPlaying(AdNetworkError error, AdfurikunMovieError movieError);
        void onAdClose();
    }

    private GetInfo mGetInfo;
    private Bundle mOptions;
    /**
     * Read by subclasses through isInterstitial() to pick the ad kind; the tests show an
     * interstitial played through a separate handler.
     */
    private boolean mIsInterstitial;
    private Listener mListener;
    /**
     * Gates notifyAdClose: only a close while this is true reaches the listener.
     */
    private boolean mIsPlaying;
    private boolean mIsSdkInitialized;
    private String mSdkVersion = "";

    /** Hands the worker the app's settings, the network's options and the listener, then inits it. */
    public void setUp(GetInfo getInfo, Bundle options, boolean isInterstitial, Listener listener) {
        mGetInfo = getInfo;
        mOptions = options;
        mIsInterstitial = isInterstitial;
        mListener = listener;
        // Called last, so the subclass's init already sees the options and listener and can report
        // an init failure.
        initWorker();
    }

    public abstract String getAdNetworkKey();

    public abstract String getAdNetworkName();

    protected abstract void initWorker();

    public abstract boolean isCheckParams(Bundle options);

    public abstract boolean isPrepared();

    public abstract boolean isProvideTestMode();

    public abstract boolean isSdkInitialized();

    public void loadAd() {
        LogUtil.INSTANCE.d("adfurikun", logPrefix() + ": loadAd");
    }

    public void play() {
        LogUtil.INSTANCE.d("adfurikun", logPrefix() + ": play");
    }

    /** After destroy no event reaches the caller. */
    public void destroy() {
        LogUtil.INSTANCE.d("adfurikun", logPrefix() + ": destroy");
        // Done by clearing the listener, which each notify method checks; an override that skips
        // this call keeps reporting.
        mListener = null;
        mIsPlaying = false;
    }

    public String getAppId() {
        // Empty until setUp has stored the settings.
        return mGetInfo != null ? mGetInfo.getAppId() : "";
    }

    public Bundle getOptions() {
        return mOptions;
    }

    public boolean isInterstitial() {
        return mIsInterstitial;
    }

    public String logPrefix() {
        // A network named Name with key 6000 gives "Name(6000)", the tag on every log line.
        return getAdNetworkName() + "(" + getAdNetworkKey() + ")";
    }

    public boolean getMIsPlaying() {
        return mIsPlaying;
    }

    public void setMIsPlaying(boolean isPlaying) {
        mIsPlaying = isPlaying;
    }

    public boolean getMIsSdkInitialized() {
        return mIsSdkInitialized;
    }

    public void setMIsSdkInitialized(boolean isSdkInitialized) {
        mIsSdkInitialized = isSdkInitialized;
    }

    public String getMSdkVersion() {
        return mSdkVersion;
    }

    public void setMSdkVersion(String sdkVersion) {
        mSdkVersion = sdkVersion;
    }

    protected void notifyInitFail(String message) {
        if (mListener != null) mListener.onInitFail(message);
    }

    protected void notifyPrepareSuccess() {
        if (mListener != null) mListener.onPrepareSuccess();
    }

    protected void notifyLoadFail(AdNetworkError error) {
        if (mListener != null) mListener.onLoadFail(error);
    }

    /** Sends the load error to the tracker when asked to. */
    protected void sendLoadFail(String adNetworkKey, int errorCode, String errorMessage, boolean isTracking) {
        LogUtil.INSTANCE.d("adfurikun", logPrefix() + ": load failed " + errorCode + " " + errorMessage);
        // Never calls the listener, so a failed load still needs notifyLoadFail. When tracking,
        // the tracker posts only if the settings carry an event address.
        if (isTracking) {
            AdfurikunEventTracker.INSTANCE.sendLoadError(adNetworkKey, errorCode, errorMessage, mGetInfo);
        }
    }

    protected void notifyStartPlaying() {
        if (mListener != null) mListener.onStartPlaying();
    }

    protected void notifyFinishPlaying() {
        if (mListener != null) mListener.onFinishPlaying();
    }

    /** A failed play ends the play, so the ad can be tried again. */
    protected void notifyFailedPlaying(int errorCode, String errorMessage, int adnwErrorCode,
                                      AdfurikunMovieError.MovieErrorType errorType) {
        // The network's own code only goes to the log; errorCode and errorMessage are what the
        // listener gets.
        LogUtil.INSTANCE.d("adfurikun", logPrefix() + ": failed playing, network code " + adnwErrorCode);
        // Cleared even with no listener, so a failed play cannot leave the worker marked as
        // playing; the tests show such a worker can be played again.
        mIsPlaying = false;
        if (mListener != null) {
            mListener.onFailedPlaying(new AdNetworkError(getAdNetworkKey(), errorCode, errorMessage),
                    new AdfurikunMovieError(errorType));
        }
    }

    /** Reports one close per play. */
    protected void notifyAdClose() {
        // A close with no play under way, such as a second close or one after a failed play, is
        // dropped.
        if (!mIsPlaying) return;
        mIsPlaying = false;
        if (mListener != null) mListener.onAdClose();
    }

    protected void afterAdClose() {
        LogUtil.INSTANCE.d("adfurikun", logPrefix() + ": after ad close");
    }
}
