/*
 * One TextWatcher serves both login fields. Built with index 0, it hides the number error on every
 * edit. With any other index, it calls verifyOtp as soon as the text is exactly CODE_LENGTH
 * characters long.
 */
package handlers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.melretra.talasea.LoginActivity;

/**
 * Text watchers of the login screen: 0 the number field, whose error a new entry clears; 1 the
 * code field, which verifies the code once all its digits are typed.
 */
public final class LoginTextWatcher implements TextWatcher {
    public static final int CODE_LENGTH = 5;
    public final LoginActivity activity;
    public final int index;

    public LoginTextWatcher(LoginActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (index == 0) {
            activity.phoneNumberError.setVisibility(View.GONE);
        } else if (s.length() == CODE_LENGTH) {
            activity.verifyOtp(s.toString());
        }
    }
}
