/*
 * Checks the birth-year field of the verification form. It returns the localized birthdate error
 * when the text is not an accepted year, and null otherwise.
 */
package handlers;

import com.melretra.talasea.R;
import com.melretra.talasea.VerificationActivity;

import inputs.InputCheck;
import inputs.InputFields;

/**
 * Field checks of the verification form; 2 is the birth year.
 */
public final class BirthYearCheck implements InputCheck {
    public final int index;
    public final VerificationActivity activity;

    public BirthYearCheck(int index, VerificationActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final String check(String value) {
        // number turns unparseable text into -1, which isBirthYear rejects. With an index other
        // than 2, every value passes.
        if (index == 2 && !InputFields.isBirthYear(InputFields.number(value))) {
            return activity.getString(R.string.err_birthdate);
        }
        return null;
    }
}
