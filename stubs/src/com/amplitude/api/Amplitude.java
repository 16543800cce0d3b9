/* Stand-in for the Amplitude analytics SDK (its real SDK sends events to a public server, which no
 * run here may call): written from this app's callers only. Gives out the one in-memory client. */
package com.amplitude.api;

public class Amplitude {
    private static AmplitudeClient instance;

    private Amplitude() {
    }

    public static synchronized AmplitudeClient getInstance() {
        if (instance == null) {
            instance = new AmplitudeClient();
        }
        return instance;
    }
}
