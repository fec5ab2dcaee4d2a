/*
 * Validates one field of the verification form by index: an instance built with 14 rejects any
 * value that InputFields.isNationalCode does not accept and returns the localized national-code
 * error; every other index accepts everything by returning null.
 */
package listeners;

import com.melretra.talasea.R;
import com.melretra.talasea.VerificationActivity;

import inputs.InputCheck;
import inputs.InputFields;

/**
 * Field checks of the verification form; 14 is the national code.
 */
public final class NationalCodeCheck implements InputCheck {
    public final int index;
    public final VerificationActivity activity;

    public NationalCodeCheck(int index, VerificationActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final String check(String value) {
        if (index == 14 && !InputFields.isNationalCode(value)) {
            return activity.getString(R.string.err_national_code);
        }
        return null;
    }
}
