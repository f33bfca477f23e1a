package ads;

/** Banner events of an {@link AdManager}. */
public interface AdListener {

    void onAdClicked();

    /** A banner request failed; code 2 means the network could not be reached. */
    void onAdLoadFailed(int errorCode);

    /**
     * Called after every banner update that leaves the banner visible.
     */
    void onShowBanner();

    void onHideBanner();
}
