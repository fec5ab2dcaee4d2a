/*
 * Checks two verification fields. With index 0 it checks the bank card number by format and Luhn
 * sum. With any other index it checks the birth day against the month currently typed in the month
 * field.
 */
package handlers;

import com.melretra.talasea.R;
import com.melretra.talasea.VerificationActivity;

import inputs.InputCheck;
import inputs.InputFields;

/**
 * Field checks of the verification form: 0 the bank card number, 1 the birth day, which depends
 * on the month typed.
 */
public final class VerificationInputCheck implements InputCheck {
    public final VerificationActivity activity;
    public final int index;

    public VerificationInputCheck(VerificationActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final String check(String value) {
        if (index == 0) {
            return InputFields.isCardNumber(value) ? null : activity.getString(R.string.err_bankcard);
        }
        // The month is read from its field, not from value. An empty or non-numeric month gives
        // -1, which fails every day.
        int month = InputFields.number(activity.birthMonthInput.getText().toString());
        return InputFields.isBirthDay(month, InputFields.number(value)) ? null : activity.getString(R.string.err_birthdate);
    }
}
