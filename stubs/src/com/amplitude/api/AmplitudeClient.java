/* Stand-in for the Amplitude analytics SDK (its real SDK sends events to a public server, which no
 * run here may call): written from this app's callers only. Keeps the logged events in memory and
 * sends nothing anywhere. */
package com.amplitude.api;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AmplitudeClient {
    private final List<Object[]> mEvents = new ArrayList<>();

    AmplitudeClient() {
    }

    public AmplitudeClient initialize(Context context, String apiKey, String userId) {
        return this;
    }

    public AmplitudeClient enableForegroundTracking(Application app) {
        return this;
    }

    public void logEvent(String eventType) {
        logEvent(eventType, null);
    }

    public synchronized void logEvent(String eventType, JSONObject eventProperties) {
        mEvents.add(new Object[] {eventType, eventProperties});
    }
}
