// Stand-in for com.kontakt.sdk.android.common.KontaktSDK of the Kontakt.io Android SDK (not served by
// the registry): keeps the API key the app's beacons are registered under.
package com.kontakt.sdk.android.common;

public final class KontaktSDK {
    private static KontaktSDK instance;

    private final String apiKey;

    private KontaktSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    public static synchronized KontaktSDK initialize(String apiKey) {
        if (apiKey == null) {
            throw new IllegalArgumentException("API key must not be null");
        }
        instance = new KontaktSDK(apiKey);
        return instance;
    }
}
