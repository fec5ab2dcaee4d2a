/*
 * Robolectric tests of VerificationActivity against a local ApiServer. setUp logs PHONE in over
 * real HTTP through Retrofit and stores an unverified user in the app database. Only after that
 * does it build the activity, so the activity starts with a token and a stored user. The tests
 * fill the form, check each field's error view and the submit flow, which must update the stored
 * user and open MainActivity. They also check the exit action, which must clear the user and token
 * and open LoginActivity. formRules calls the InputFields validators directly.
 */
package com.melretra.talasea;

import static com.melretra.talasea.MainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import apiserver.ApiServer;

import com.google.gson.JsonObject;

import inputs.InputFields;

import localStorage.Local_UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import webServises.Req_otp;
import webServises.Req_verifyOtp;
import webServises.RetrofitClientInstance;
import webServises.WebServise;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    /**
     * PHONE must pass InputFields.isMobileNumber. Otherwise the server answers the code request
     * with 400, stores no code, and the verify call in setUp gets null.
     */
    static final String PHONE = "09351234567";
    ApiServer server;
    VerificationActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads the real port back for
        // Retrofit.
        server = new ApiServer(0).start();
        RetrofitClientInstance.baseUrl = server.url();
        WebServise api = RetrofitClientInstance.getInstance().create(WebServise.class);
        api.postRequestOtp(new Req_otp(PHONE, "device")).execute();
        // No SMS is sent, so the code is read straight from the server's codes map. The verify
        // call removes that code and answers with the token and a user object holding the id.
        JsonObject login = api.postVerifyOtp(new Req_verifyOtp(PHONE, server.codes.get(PHONE))).execute().body();
        App.userToken = login.get("token").getAsString();
        Local_UserData user = new Local_UserData();
        user.id = login.getAsJsonObject("user").get("id").getAsInt();
        user.phoneNumber = PHONE;
        // Status 0 marks the user unverified. The first test expects the submit to raise it to 1.
        user.verificationStatus = 0;
        App.database.userDataDao().insert(user);
        // setup() runs create, start and resume, so the activity reads the token and the stored
        // user already prepared above.
        activity = Robolectric.buildActivity(VerificationActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port, since each test starts a fresh one.
        server.stop();
    }

    /**
     * The error views are checked right after these setText calls, without a submit. The tests
     * therefore expect validation to run as the text changes.
     */
    void fill(String nationalCode, String card, String year, String month, String day) {
        activity.nationalCodeInput.setText(nationalCode);
        activity.bankcardInput.setText(card);
        activity.birthYearInput.setText(year);
        activity.birthMonthInput.setText(month);
        activity.birthDayInput.setText(day);
    }

    @Test
    public void validFormUpdatesStoredUserAndOpensMainScreen() throws Exception {
        // Each invalid value in the next test differs from these only in its last digit (card and
        // national code) or its month. This pins the check-digit rules down to single digits.
        fill("0013542419", "6037991234567893", "1370", "05", "12");
        assertEquals(View.GONE, activity.nationalCodeError.getVisibility());
        assertEquals(View.GONE, activity.bankcardError.getVisibility());
        assertEquals(View.GONE, activity.birthdateError.getVisibility());
        activity.rulesCheckBox.setChecked(true);
        activity.submitButton.performClick();
        assertTrue(activity.validFlag);
        // The submit goes over the network, so the test waits for the activity to finish before
        // reading the started intent.
        waitFor(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Local_UserData stored = App.database.userDataDao().getAll().get(0);
        assertEquals(1, (int) stored.verificationStatus);
        assertEquals("0013542419", stored.nationalCode);
        // The month is entered as "05" but stored as 5, so the fields are expected to be joined as
        // numbers, not as the raw text.
        assertEquals("1370/5/12", stored.birthdate);
    }

    @Test
    public void eachInvalidFieldShowsItsErrorAndBlocksSubmit() {
        // Month 13 alone makes the date invalid, while year 1370 and day 12 are valid on their
        // own.
        fill("0013542418", "6037991234567894", "1370", "13", "12");
        assertEquals(View.VISIBLE, activity.nationalCodeError.getVisibility());
        assertEquals(View.VISIBLE, activity.bankcardError.getVisibility());
        assertEquals(View.VISIBLE, activity.birthdateError.getVisibility());
        activity.submitButton.performClick();
        // With invalid fields and the rules box unchecked, nothing is submitted and the rules
        // error appears too. Ticking the box must hide that error at once.
        assertFalse(activity.validFlag);
        assertFalse(activity.isSubmitting);
        assertEquals(View.VISIBLE, activity.rulesError.getVisibility());
        activity.rulesCheckBox.setChecked(true);
        assertEquals(View.GONE, activity.rulesError.getVisibility());
    }

    @Test
    public void unacceptedRulesBlockValidForm() {
        fill("0013542419", "6037991234567893", "1370", "05", "12");
        // Even with all fields valid, an unticked rules box must stop the submit and keep the
        // activity open.
        activity.submitButton.performClick();
        assertFalse(activity.isSubmitting);
        assertEquals(View.VISIBLE, activity.rulesError.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitRemovesStoredUserAndReturnsToLogin() {
        activity.exitText.performClick();
        assertTrue(App.database.userDataDao().getAll().isEmpty());
        // Exit resets the token to an empty string, not to null.
        assertEquals("", App.userToken);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void formRules() {
        assertTrue(InputFields.isNationalCode("0013542419"));
        // Ten digits alone are not enough: 1111111111 is rejected, and nine digits are rejected
        // too.
        assertFalse(InputFields.isNationalCode("1111111111"));
        assertFalse(InputFields.isNationalCode("001354241"));
        assertTrue(InputFields.isCardNumber("6037991234567893"));
        assertFalse(InputFields.isCardNumber("603799123456789"));
        // Month 6 allows day 31 while month 7 does not. Year 1299 is below the accepted range, and
        // a mobile number needs its leading 0.
        assertTrue(InputFields.isBirthDay(6, 31));
        assertFalse(InputFields.isBirthDay(7, 31));
        assertFalse(InputFields.isBirthYear(1299));
        assertTrue(InputFields.isMobileNumber("09121234567"));
        assertFalse(InputFields.isMobileNumber("9121234567"));
    }
}
