package ads;

import android.app.Activity;

/** Builds the {@link AdManager} for the provider named by the remote config. */
public class AdManagerFactory {

    private final String provider;
    private final Activity activity;

    public AdManagerFactory(String provider, Activity activity) {
        this.provider = provider;
        this.activity = activity;
    }

    /** Every provider name is served by the one ad network linked in (see ads.provider). */
    public AdManager create() {
        // The provider name is only stored, as providerName, for the log lines.
        return new AdManager(provider, activity);
    }
}
