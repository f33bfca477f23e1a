package ads;

import android.app.Activity;

import ads.provider.AdNetwork;

/**
 * Makes the rewarded ad of the configured provider ("app_ad_provider"). The only provider here is
 * the no-network stand-in ads.provider.AdNetwork, whose ads never load.
 */
public class RewardedAdFactory {

    private final Activity activity;

    /** provider names the ad network; every name gets the one network there is. */
    public RewardedAdFactory(String provider, Activity activity) {
        this.activity = activity;
    }

    public RewardedAd create() {
        // Never null.
        return new NetworkRewardedAd(activity);
    }

    private static final class NetworkRewardedAd implements RewardedAd, AdNetwork.LoadCallback {
        private final Activity activity;
        private boolean loaded;

        NetworkRewardedAd(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void load() {
            AdNetwork.load(this);
        }

        @Override
        public void onLoaded() {
            loaded = true;
        }

        @Override
        public void onLoadFailed(int errorCode) {
            // loaded always follows the latest load result.
            loaded = false;
        }

        @Override
        public void show(RewardCallback callback) {
            // The network is asked to show only when an ad is loaded. A false return from it also
            // reports onError.
            if (!loaded || !AdNetwork.showFullScreen(activity, callback::onRewarded)) {
                callback.onError();
                return;
            }
            // A shown ad is used up, so the next one is requested at once, ready for the next
            // show.
            loaded = false;
            load();
        }
    }
}
