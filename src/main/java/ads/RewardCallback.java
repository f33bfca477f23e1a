package ads;

/** Told whether the user earned the reward of a rewarded ad. */
public interface RewardCallback {
    /**
     * Runs as the network's completion action for a shown rewarded ad.
     */
    void onRewarded();

    /** The ad was not ready or failed to show. */
    void onError();
}
