package com.melretra.talasea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.webengage.sdk.android.WebEngage;

import io.adtrace.sdk.AdTrace;

import java.util.Map;

import notification.NotificationParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        // Without clearing, messages recorded by an earlier test would still count in the size
        // checks below.
        WebEngage.get().received.clear();
    }

    void deliver(Intent intent) {
        Robolectric.buildService(FireBaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void webEngageNotificationReachesWebEngageOthersDoNot() {
        // The forwarded data must keep campaign c1 but drop the gcm.n.title notification key.
        deliver(FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(),
                Map.of("gcm.n.title", "Gold is up", "source", "webengage", "campaign", "c1")));
        assertEquals(1, WebEngage.get().received.size());
        assertEquals("c1", WebEngage.get().received.get(0).get("campaign"));
        assertFalse(WebEngage.get().received.get(0).containsKey("gcm.n.title"));

        // A crm message must not be forwarded, so the count stays at the 1 from the first
        // delivery.
        deliver(FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(),
                Map.of("title", "Hi", "source", "crm")));
        assertEquals(1, WebEngage.get().received.size());
    }

    @Test
    public void dataOnlyWebEngagePushReachesWebEngageOtherIsLoggedSilent() {
        // Neither message has gcm.n.* keys. The webengage one still reaches WebEngage, and the crm
        // one must only be logged.
        deliver(FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), Map.of("source", "webengage")));
        assertEquals(1, WebEngage.get().received.size());
        deliver(FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), Map.of("source", "crm")));
        assertEquals(1, WebEngage.get().received.size());
        // ShadowLog collects android.util.Log calls, so this reads what the service logged for the
        // dropped crm message.
        assertTrue(ShadowLog.getLogsForTag("AppFCMService").stream().anyMatch(l -> l.msg.contains("Silent")));
    }

    @Test
    public void newTokenReachesWebEngageAndAdTrace() {
        deliver(FirebaseMessagingService.newToken(RuntimeEnvironment.getApplication(), "token-42"));
        assertEquals("token-42", WebEngage.get().registrationId);
        assertEquals("token-42", AdTrace.pushToken);
    }

    @Test
    public void notificationKeysAreParsed() {
        Bundle bundle = new Bundle();
        // Every value arrives as a string. This JSON array must parse to the String "12" and the
        // Integer 3, because assertArrayEquals compares the elements with equals.
        bundle.putString("gcm.n.body_loc_args", "[\"12\", 3]");
        bundle.putString("gcm.n.notification_count", "4");
        bundle.putString("gcm.n.visibility", "x");
        bundle.putString("gcm.n.sticky", "1");
        // The colour #FF0000 is expected back as 0xFFFF0000, with full alpha, followed by the on
        // and off times 100 and 200.
        bundle.putString("gcm.n.light_settings", "[\"#FF0000\", 100, 200]");
        bundle.putString("gcm.n.vibrate_timings", "[0, 250]");
        NotificationParams params = new NotificationParams(bundle);
        assertTrue(NotificationParams.isNotification(bundle));
        assertFalse(NotificationParams.isNotification(new Bundle()));
        assertArrayEquals(new Object[]{"12", 3}, params.getLocalizationArgs("gcm.n.body"));
        // The lookup key is the given prefix plus _loc_args, so gcm.n.body finds the array above,
        // while gcm.n.title finds nothing and gives null.
        assertNull(params.getLocalizationArgs("gcm.n.title"));
        assertEquals(Integer.valueOf(4), params.getInteger("gcm.n.notification_count"));
        // A non-numeric "x" gives null rather than throwing. Below, "1" reads as true and a
        // missing gcm.n.local_only reads as false.
        assertNull(params.getInteger("gcm.n.visibility"));
        assertTrue(params.getBoolean("gcm.n.sticky"));
        assertFalse(params.getBoolean("gcm.n.local_only"));
        assertArrayEquals(new int[]{0xFFFF0000, 100, 200}, params.getLightSettings());
        assertArrayEquals(new long[]{0, 250}, params.getVibrateTimings());
    }
}
