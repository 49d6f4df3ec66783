/*
 * Starts each client effect handler once, in a fixed order; the static flag makes any later call
 * return at once, so no receiver is registered twice.
 */
package com.melrolor.client;

public final class MelroLorClient {
    private static boolean initialized;

    private MelroLorClient() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        WatchedPhotoClient.initialize();
        PrivateSignClient.initialize();
        ChatTakeoverClient.initialize();
        RealityDistortionClient.initialize();
        FakePlayerChatClient.initialize();
        RealityFractureClient.initialize();
        SensoryCueClient.initialize();
        MissingPersonClient.initialize();
        PossessionClient.initialize();
    }
}
