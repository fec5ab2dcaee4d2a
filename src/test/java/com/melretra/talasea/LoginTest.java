/*
 * Drives the phone-number login flow of LoginActivity against a local ApiServer. Each test builds
 * a fresh activity after baseUrl is set. requestCode types a number, taps the request button and
 * waits until isLoading is false, so any assertion made afterwards sees the finished request. The
 * server keeps each code it issues in its codes map under the phone number, which lets the tests
 * type the right code or a wrong one, or check that no request was sent.
 */
package com.melretra.talasea;

import static com.melretra.talasea.MainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import apiserver.ApiServer;


import localStorage.Local_UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import webServises.RetrofitClientInstance;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String PHONE = "09121234567";
    ApiServer server;
    LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(0).start();
        RetrofitClientInstance.baseUrl = server.url();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void requestCode(String phone) throws InterruptedException {
        activity.phoneNumberInput.setText(phone);
        // isLoading is true while the request is in flight; waiting for it to turn false covers
        // both success and failure.
        activity.getOtpButton.performClick();
        waitFor(() -> !activity.isLoading);
    }

    @Test
    public void rightCodeLogsInStoresUserAndOpensVerification() throws Exception {
        requestCode(PHONE);
        assertEquals(View.VISIBLE, activity.verifyOtpLayout.getVisibility());
        assertEquals(PHONE, activity.phoneNumberText.getText().toString());
        // The countdown shows minutes and seconds; the pattern accepts 1:00 to 2:59, so the timer
        // has just started from about two minutes.
        assertTrue(activity.counterText.getText().toString().matches("[12]:[0-5][0-9]"));

        // Setting the text is enough: the activity verifies once the code is entered, with no
        // button press.
        activity.otpInput.setText(server.codes.get(PHONE));
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
        // A successful verify leaves a token in App.userToken, a database row holding the phone
        // number, and App.userPhone set.
        assertFalse(App.userToken.isEmpty());
        Local_UserData stored = App.database.userDataDao().getAll().get(0);
        assertEquals(PHONE, stored.phoneNumber);
        assertEquals(PHONE, App.userPhone);
    }

    @Test
    public void wrongCodeShowsServerMessageAndResendWaitsForCountdown() throws Exception {
        requestCode(PHONE);
        String code = server.codes.get(PHONE);
        // Picks a code that differs from the issued one; the toast must show the server's "Wrong
        // code" message, and the screen must stay open and usable.
        activity.otpInput.setText(code.equals("00000") ? "11111" : "00000");
        waitFor(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isLoading);
        assertFalse(activity.isFinishing());

        // Clearing the entry makes a resend visible: a tap before the countdown ends must not
        // request a new code, and a tap after 121 seconds must.
        server.codes.remove(PHONE);
        activity.counterText.performClick();
        assertNull(server.codes.get(PHONE));
        // Advances the looper's clock past the countdown without waiting in real time.
        ShadowLooper.idleMainLooper(121, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.resend_otp), activity.counterText.getText().toString());
        activity.counterText.performClick();
        waitFor(() -> server.codes.get(PHONE) != null && activity.resendTimer != null);
    }

    @Test
    public void malformedNumberIsRefusedUntilEdited() throws Exception {
        // Seven digits fail the check, so nothing is sent and the error shows; editing the field
        // hides the error again even though "09121" is still too short.
        activity.phoneNumberInput.setText("0912123");
        activity.getOtpButton.performClick();
        assertFalse(activity.isLoading);
        assertEquals(View.VISIBLE, activity.phoneNumberError.getVisibility());
        activity.phoneNumberInput.setText("09121");
        assertEquals(View.GONE, activity.phoneNumberError.getVisibility());
        assertTrue(server.codes.isEmpty());
    }

    @Test
    public void unreachableServerSaysSoAndLeavesScreenUsable() throws Exception {
        // With the server stopped the request fails, and the button text and the first step are
        // restored so the user can try again.
        server.stop();
        requestCode(PHONE);
        assertEquals(activity.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.get_otp), activity.getOtpButton.getText().toString());
        assertEquals(View.VISIBLE, activity.getOtpLayout.getVisibility());
    }
}
