/*
 * Drives the verification form: index 0 opens the rules page, 1 reveals the referral field, and
 * any other index submits. Submit checks every field and posts the national code, card number,
 * birthdate and referral code with the session token, but only when all checks pass. The same
 * object is the Retrofit callback: on success it copies the verified fields into every stored user
 * row and App's fields, then opens the main screen.
 */
package handlers;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melretra.talasea.App;
import com.melretra.talasea.MainActivity;
import com.melretra.talasea.R;
import com.melretra.talasea.VerificationActivity;

import inputs.InputFields;

import listeners.NationalCodeCheck;

import localStorage.Local_UserData;
import localStorage.UserDataDao;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import shared.IndexedCallback;

import webServises.Req_verification;
import webServises.RetrofitClientInstance;
import webServises.WebServise;

/**
 * Clicks of the verification form: 0 the rules page, 1 the referral field, 2 submit; as the
 * submit's callback it takes the server's answer.
 */
public final class VerificationClickListener implements View.OnClickListener, Callback<JsonObject> {
    public final VerificationActivity activity;
    public final int index;

    public VerificationClickListener(VerificationActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        if (index == 0) {
            LoginClickListener.openRules(activity);
        } else if (index == 1) {
            activity.referalInput.setVisibility(View.VISIBLE);
        } else {
            submit();
        }
    }

    private static String text(android.widget.EditText field) {
        return field.getText().toString().trim();
    }

    /** Checks every field and the rules, each failure in its own view, then sends the form. */
    private void submit() {
        VerificationActivity a = activity;
        // isSubmitting ignores repeated taps while a request is in flight. Both onResponse and
        // onFailure clear it.
        if (a.isSubmitting) {
            return;
        }
        // The results are combined with &= rather than &&, so every check runs and every failing
        // field shows its own error, not only the first.
        boolean valid = InputFields.show(a.nationalCodeError, new NationalCodeCheck(14, a).check(text(a.nationalCodeInput)));
        valid &= InputFields.show(a.bankcardError, new VerificationInputCheck(a, 0).check(text(a.bankcardInput)));
        // The three date parts share one error view, so the first failing part wins, in the order
        // year, month, day.
        String dateError = new BirthYearCheck(2, a).check(text(a.birthYearInput));
        if (dateError == null) {
            dateError = new IndexedCallback(1, a).check(text(a.birthMonthInput));
        }
        if (dateError == null) {
            dateError = new VerificationInputCheck(a, 1).check(text(a.birthDayInput));
        }
        valid &= InputFields.show(a.birthdateError, dateError);
        valid &= InputFields.show(a.rulesError, a.rulesCheckBox.isChecked() ? null : a.getString(R.string.err_rules));
        a.validFlag = valid;
        if (!valid) {
            return;
        }
        a.isSubmitting = true;
        a.submitButton.setText(R.string.loading_btn_text);
        // The birthdate is built from parsed numbers, so leading zeros are dropped: year 1370,
        // month 03 and day 5 give "1370/3/5".
        String birthdate = InputFields.number(text(a.birthYearInput)) + "/" + InputFields.number(text(a.birthMonthInput))
                + "/" + InputFields.number(text(a.birthDayInput));
        RetrofitClientInstance.getInstance().create(WebServise.class)
                .postVerification("Bearer " + App.userToken, new Req_verification(text(a.nationalCodeInput),
                        text(a.bankcardInput), birthdate, text(a.referalInput)))
                .enqueue(this);
    }

    @Override
    public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        activity.isSubmitting = false;
        activity.submitButton.setText(R.string.submit);
        if (!response.isSuccessful()) {
            RetrofitClientInstance.showError(activity, response);
            return;
        }
        // Only nationalCode, birthdate and verificationStatus are taken from the server's user
        // object; the other stored fields keep their values.
        Local_UserData verified = new Gson().fromJson(response.body().get("user"), Local_UserData.class);
        UserDataDao dao = App.database.userDataDao();
        for (Local_UserData user : dao.getAll()) {
            user.nationalCode = verified.nationalCode;
            user.birthdate = verified.birthdate;
            user.verificationStatus = verified.verificationStatus;
            dao.update(user);
            // Copying the updated row into App's fields lets the rest of the app see the new
            // values without reading the database.
            VerifyOtpCallback.keepUser(user);
        }
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    @Override
    public final void onFailure(Call<JsonObject> call, Throwable t) {
        activity.isSubmitting = false;
        activity.submitButton.setText(R.string.submit);
        RetrofitClientInstance.showError(activity, null);
    }
}
