/*
 * Runs a two-step phone login: the user enters a phone number to ask for a one-time code, then
 * sends that code to be checked. onCreate binds the views and sends every click and text change to
 * LoginClickListener or LoginTextWatcher, each told apart by an index. requestOtp and verifyOtp
 * share the isLoading flag and the stored phoneNumber, so a verify only carries a number after a
 * request has stored one.
 */
package com.melretra.talasea;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import handlers.LoginClickListener;
import handlers.LoginTextWatcher;
import handlers.RequestOtpCallback;
import handlers.VerifyOtpCallback;

import webServises.Req_otp;
import webServises.Req_verifyOtp;
import webServises.RetrofitClientInstance;
import webServises.WebServise;

public class LoginActivity extends AppCompatActivity {
    public EditText phoneNumberInput, otpInput;
    public Button getOtpButton, verifyOtpButton;
    public TextView phoneNumberText, changePhoneNumberText, phoneNumberError, counterText;
    public RelativeLayout rootLayout;
    public LinearLayout getOtpLayout, verifyOtpLayout;
    public String phoneNumber;
    /**
     * These are boxed Booleans that are unboxed in if checks, so isLoading starts as false; a null
     * value would throw when read.
     */
    public Boolean isLoading = false, loadingFlagCopy=false;
    /**
     * This class only cancels it, and requestOtp stops it before each new request.
     */
    public CountDownTimer resendTimer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        verifyOtpButton = findViewById(R.id.btn_verifyOTP);
        rootLayout = findViewById(R.id.rl_main);

        otpInput = findViewById(R.id.et_otp);

        phoneNumberText = findViewById(R.id.tv_phoneNumber);
        changePhoneNumberText = findViewById(R.id.tv_changePhoneNumber);

        TextView filter = findViewById(R.id.tv_rules);
        filter.setOnClickListener(new LoginClickListener(this,0));

        getOtpLayout = findViewById(R.id.ll_getOTP);
        verifyOtpLayout = findViewById(R.id.ll_verifyOTP);

        phoneNumberInput = findViewById(R.id.et_phoneNumber);
        getOtpButton = findViewById(R.id.btn_getOTP);
        phoneNumberError = findViewById(R.id.tv_phoneNumberError);
        counterText = findViewById(R.id.tv_counter);

        phoneNumberInput.addTextChangedListener(new LoginTextWatcher(this,0));


        //                         ------------------------------------------------------                    ---------------Get OTP---------------

        getOtpButton.setOnClickListener(new LoginClickListener(this,1));

        //                             ------------------------------------------                            -----------Verify OTP-----------
        verifyOtpButton.setOnClickListener(new LoginClickListener(this,2));
        otpInput.addTextChangedListener(new LoginTextWatcher(this,1));

        changePhoneNumberText.setOnClickListener(new LoginClickListener(this,3));

        counterText.setOnClickListener(new LoginClickListener(this,4));
    }


    /**
     * Returns at once while a request is in flight. This method and verifyOtp only ever set
     * isLoading to true, so it must be reset to false somewhere, or later taps do nothing.
     */
    public final void requestOtp(String phoneNumber) {
        if (isLoading)
            return;

        isLoading = true;

        // Errors from cancel are swallowed so that a failing timer can't block the new request.
        if (resendTimer != null) {
            try {
                resendTimer.cancel();
            } catch (Exception ignored) {
            }
        }

        getOtpButton.setText(R.string.loading_btn_text);

        // Saved before the call so that verifyOtp sends the same number; if verifyOtp runs before
        // any request, it sends null.
        this.phoneNumber = phoneNumber;
        WebServise api = RetrofitClientInstance.getInstance().create(WebServise.class);
        api.postRequestOtp(new Req_otp(this.phoneNumber, App.deviceInfo)).enqueue(new RequestOtpCallback(this,phoneNumber));
    }

    /**
     * Shares the isLoading guard with requestOtp, so a pending code request also blocks
     * verification, and the other way round.
     */
    public final void verifyOtp(String code) {
        if (isLoading)
            return;

        isLoading = true;

        verifyOtpButton.setText(R.string.loading_btn_text);

        WebServise api = RetrofitClientInstance.getInstance().create(WebServise.class);
        api.postVerifyOtp(new Req_verifyOtp(phoneNumber, code)).enqueue(new VerifyOtpCallback(this));
    }
}
