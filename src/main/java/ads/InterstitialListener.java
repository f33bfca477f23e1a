package ads;

/** Told when an interstitial ad has been shown. */
public interface InterstitialListener {

    /**
     * Runs as the network's completion action for a shown interstitial.
     */
    void onSuccess();
}
