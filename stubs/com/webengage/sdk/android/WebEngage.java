// Stand-in for the WebEngage engagement SDK (a service that can't be had here): it keeps the
// registration id and the messages it was given, and shows nothing.
package com.webengage.sdk.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class WebEngage {
    private static final WebEngage INSTANCE = new WebEngage();
    public WebEngageConfig config;
    public volatile String registrationId;
    public final List<Map<String, String>> received = new ArrayList<>();

    public static WebEngage get() {
        return INSTANCE;
    }

    public synchronized void receive(Map<String, String> data) {
        // Only records the data, unlike WebEngage, which renders the campaign's notification.
        received.add(data);
    }

    public void setRegistrationID(String id) {
        registrationId = id;
    }
}
