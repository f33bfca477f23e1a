package ads;

/** A full-screen ad that grants a reward when watched to the end. */
public interface RewardedAd {
    void load();

    /**
     * Reports through the callback; onError when no ad is loaded.
     */
    void show(RewardCallback callback);
}
