// Stand-in for Google Mobile Ads' MobileAds (the ads SDK is not available here). There is no ad
// network, so the ad inspector cannot open: the listener is told so at once.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public interface OnAdInspectorClosedListener {
        void onAdInspectorClosed(AdInspectorError error);
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        listener.onAdInspectorClosed(new AdInspectorError("ad inspector unavailable: no ad network"));
    }
}
