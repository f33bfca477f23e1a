// Stand-in for Google Mobile Ads' ad inspector error (the ads SDK is not available here).
package com.google.android.gms.ads;

public class AdInspectorError {

    private final String message;

    AdInspectorError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
