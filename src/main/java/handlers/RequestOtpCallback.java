/*
 * The Retrofit callback for a code request sent for one phone number. Both outcomes first clear
 * LoginActivity's loading state and restore the button text, and a failure or non-success status
 * goes to RetrofitClientInstance.showError. On success it shows the number, switches to code entry
 * and starts a two-minute countdown. The countdown is stored in resendTimer, which
 * LoginClickListener checks before allowing a resend.
 */
package handlers;

import android.os.CountDownTimer;
import android.view.View;

import com.google.gson.JsonObject;
import com.melretra.talasea.LoginActivity;
import com.melretra.talasea.R;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import webServises.RetrofitClientInstance;

/**
 * The answer to a code request: shows code entry and starts the resend countdown, or says why not.
 */
public final class RequestOtpCallback implements Callback<JsonObject> {
    public static final long RESEND_DELAY_MS = 120_000;
    public final LoginActivity activity;
    public final String phone;

    public RequestOtpCallback(LoginActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        done();
        if (!response.isSuccessful()) {
            RetrofitClientInstance.showError(activity, response);
            return;
        }
        activity.phoneNumberText.setText(phone);
        activity.getOtpLayout.setVisibility(View.GONE);
        activity.verifyOtpLayout.setVisibility(View.VISIBLE);
        activity.otpInput.requestFocus();
        activity.resendTimer = new CountDownTimer(RESEND_DELAY_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the display reaches 0:00 only at the end. For example, 119,400 ms
                // left gives 120 s, shown as "2:00", and 59,001 ms gives 60 s, shown as "1:00".
                long seconds = (millisUntilFinished + 999) / 1000;
                activity.counterText.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            }

            @Override
            public void onFinish() {
                // Clearing the field is what lets the resend click request a new code.
                activity.resendTimer = null;
                activity.counterText.setText(R.string.resend_otp);
            }
        }.start();
    }

    @Override
    public final void onFailure(Call<JsonObject> call, Throwable t) {
        done();
        RetrofitClientInstance.showError(activity, null);
    }

    private void done() {
        activity.isLoading = false;
        activity.getOtpButton.setText(R.string.get_otp);
    }
}
