/*
 * Handles the login screen's clicks, choosing the action by the index given at construction. Get
 * code validates the typed number, shows or hides its error, and asks LoginActivity to request a
 * code. Verify passes the entered code to verifyOtp, and change number stops the resend countdown
 * and returns to number entry. Resend asks again for the stored phoneNumber, but only once the
 * countdown has ended. openRules is shared with the verification screen.
 */
package handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melretra.talasea.LoginActivity;
import com.melretra.talasea.R;

import inputs.InputFields;

/**
 * Clicks of the login screen: 0 the rules link, 1 get code, 2 verify, 3 change number, 4 resend.
 */
public final class LoginClickListener implements View.OnClickListener {
    public static final String RULES_URL = "https://app.example/rules";
    public final LoginActivity activity;
    public final int index;

    public LoginClickListener(LoginActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    /** Opens the rules page outside the app. */
    public static void openRules(android.app.Activity activity) {
        // On a device with no app for the link, the click simply has no effect.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RULES_URL)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                openRules(activity);
                break;
            case 1: {
                String phone = activity.phoneNumberInput.getText().toString().trim();
                // show returns true only for a null error, so a code is requested only for a valid
                // number. For example, "0912345678" has ten digits, one short, so err_phone is
                // shown.
                if (InputFields.show(activity.phoneNumberError,
                        InputFields.isMobileNumber(phone) ? null : activity.getString(R.string.err_phone))) {
                    activity.requestOtp(phone);
                }
                break;
            }
            case 2:
                activity.verifyOtp(activity.otpInput.getText().toString().trim());
                break;
            case 3:
                // Cancelling stops the countdown before onFinish can run, so resendTimer is
                // cleared here to let a later request go through.
                if (activity.resendTimer != null) {
                    activity.resendTimer.cancel();
                    activity.resendTimer = null;
                }
                activity.otpInput.setText("");
                activity.verifyOtpLayout.setVisibility(View.GONE);
                activity.getOtpLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                // The countdown clears resendTimer when it ends.
                if (activity.resendTimer == null) {
                    activity.requestOtp(activity.phoneNumber);
                }
                break;
        }
    }
}
