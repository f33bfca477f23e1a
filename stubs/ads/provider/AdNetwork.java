// Stand-in for an ad network SDK (banner, interstitial and rewarded ads), which cannot be had here.
// There is no ad network: every ad request fails with ERROR_NETWORK, so banners never load and
// full-screen ads (interstitial, rewarded) are never ready to show.
package ads.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public final class AdNetwork {

    /** Request error: the ad network could not be reached. */
    public static final int ERROR_NETWORK = 2;

    public interface LoadCallback {
        void onLoaded();

        void onLoadFailed(int errorCode);
    }

    private AdNetwork() {
    }

    /** The view a banner is drawn into; it stays empty while no banner has loaded. */
    public static View createBannerView(Context context) {
        return new FrameLayout(context);
    }

    /** Requests an ad. With no network the request fails, reported on the main thread. */
    public static void load(LoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onLoadFailed(ERROR_NETWORK));
    }

    /**
     * Shows a loaded full-screen ad and runs onCompleted when the user has watched it. Returns
     * false when no ad is ready, which here is always.
     */
    public static boolean showFullScreen(Activity activity, Runnable onCompleted) {
        return false;
    }
}
