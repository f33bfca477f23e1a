/*
 * Drives one provider's banner and interstitial ads through the static AdNetwork calls. initialize
 * creates the banner view, so it should run before the view is used; updateBanner tolerates a null
 * view. Banner visibility comes from two flags, bannerWanted (set by showBanner and hideBanner)
 * and bannerLoaded (set by the load callbacks), and every change to either goes through
 * updateBanner, which sets the view and tells the listener. Interstitials are shown when ready;
 * otherwise a load is requested and its result is only logged.
 */
package ads;

import android.app.Activity;
import android.view.View;

import ads.provider.AdNetwork;
import logging.AppLog;

/**
 * Banner and interstitial ads of one provider. The banner is visible only while it is wanted
 * (showBanner) and loaded; the listener hears of every change and of failed requests.
 */
public class AdManager {

    public final String providerName;

    private final Activity activity;
    private AdListener adListener;
    private View bannerView;
    private boolean bannerLoaded;
    private boolean bannerWanted;

    /**
     * Protected, but still reachable from AdManagerFactory in the same package.
     */
    protected AdManager(String providerName, Activity activity) {
        this.providerName = providerName;
        this.activity = activity;
    }

    public void initialize() {
        bannerView = AdNetwork.createBannerView(activity);
        // adListener is read at click time, so a listener set after initialize still hears clicks.
        bannerView.setOnClickListener(v -> {
            if (adListener != null)
                adListener.onAdClicked();
        });
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public View getBannerView() {
        return bannerView;
    }

    public boolean isBannerLoaded() {
        return bannerLoaded;
    }

    public void loadBanner() {
        AdNetwork.load(new AdNetwork.LoadCallback() {
            @Override
            public void onLoaded() {
                bannerLoaded = true;
                updateBanner();
            }

            @Override
            public void onLoadFailed(int errorCode) {
                // Clearing the flag hides a banner shown by an earlier load before the listener
                // hears of the error.
                bannerLoaded = false;
                updateBanner();
                if (adListener != null)
                    adListener.onAdLoadFailed(errorCode);
            }
        });
    }

    public void showBanner() {
        bannerWanted = true;
        updateBanner();
    }

    public void hideBanner() {
        bannerWanted = false;
        updateBanner();
    }

    private void updateBanner() {
        // Example: showBanner before a load finishes gives wanted true and loaded false, so the
        // view is GONE and onHideBanner fires; the later onLoaded makes it VISIBLE and fires
        // onShowBanner.
        boolean visible = bannerWanted && bannerLoaded;
        if (bannerView != null)
            bannerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (adListener == null)
            return;
        // The listener is told on every update, even when visibility did not change, so
        // onShowBanner can repeat.
        if (visible)
            adListener.onShowBanner();
        else
            adListener.onHideBanner();
    }

    /** Shows an interstitial if one is ready; otherwise requests one for a later call. */
    public void showInterstitial(InterstitialListener listener) {
        // A false result means nothing was ready; the listener is then not called for this
        // request.
        if (!AdNetwork.showFullScreen(activity, listener::onSuccess))
            loadInterstitial();
    }

    public void loadInterstitial() {
        AdNetwork.load(new AdNetwork.LoadCallback() {
            @Override
            public void onLoaded() {
                AppLog.log("Ads: " + providerName + " interstitial loaded");
            }

            @Override
            public void onLoadFailed(int errorCode) {
                AppLog.log("Ads: " + providerName + " interstitial failed: " + errorCode);
            }
        });
    }
}
