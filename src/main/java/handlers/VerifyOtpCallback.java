/*
 * The Retrofit callback for code verification. Both outcomes reset the loading state first. On
 * success it keeps the returned token as App.userToken, copies the user into App's fields, inserts
 * the user into the local database and stops any resend countdown. It then opens the main screen
 * when verificationStatus is 1, and the verification form otherwise. VerificationClickListener
 * also uses keepUser after a successful verification.
 */
package handlers;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melretra.talasea.App;
import com.melretra.talasea.LoginActivity;
import com.melretra.talasea.MainActivity;
import com.melretra.talasea.R;
import com.melretra.talasea.VerificationActivity;

import localStorage.Local_UserData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import webServises.RetrofitClientInstance;

/**
 * The answer to a code: keeps the token and the user and opens the next screen, or says why not.
 */
public final class VerifyOtpCallback implements Callback<JsonObject> {
    public final LoginActivity activity;

    public VerifyOtpCallback(LoginActivity activity) {
        this.activity = activity;
    }

    /** Puts the user in App's fields. */
    public static void keepUser(Local_UserData user) {
        App.userPhone = user.phoneNumber;
        App.userName = user.firstName;
        App.userFullName = user.fullName;
        App.userCode = user.nationalCode;
        App.userBirthdate = user.birthdate;
    }

    @Override
    public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        done();
        if (!response.isSuccessful()) {
            RetrofitClientInstance.showError(activity, response);
            return;
        }
        App.userToken = response.body().get("token").getAsString();
        Local_UserData user = new Gson().fromJson(response.body().get("user"), Local_UserData.class);
        keepUser(user);
        App.database.userDataDao().insert(user);
        // The countdown is cancelled so its ticks stop updating the login screen as it closes.
        if (activity.resendTimer != null) {
            activity.resendTimer.cancel();
        }
        // verificationStatus can be null, so the null check comes first. A missing status then
        // opens the verification form instead of throwing on unboxing.
        boolean verified = user.verificationStatus != null && user.verificationStatus == 1;
        activity.startActivity(new Intent(activity, verified ? MainActivity.class : VerificationActivity.class));
        activity.finish();
    }

    @Override
    public final void onFailure(Call<JsonObject> call, Throwable t) {
        done();
        RetrofitClientInstance.showError(activity, null);
    }

    private void done() {
        activity.isLoading = false;
        activity.verifyOtpButton.setText(R.string.verify_otp);
    }
}
