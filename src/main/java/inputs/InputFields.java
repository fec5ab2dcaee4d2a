/*
 * Validation helpers shared by the login and verification forms. watch makes a field, once full,
 * move focus on and show its check result. show is the one place that writes or hides an error
 * view, and the forms combine its boolean into their valid flag. The is… methods hold the format
 * rules, and number turns text into an int, with -1 for anything unparseable, which every range
 * check rejects.
 */
package inputs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Form fields that check themselves once full, and the rules they check.
 */
public final class InputFields {

    /**
     * Once field holds length characters, moves the focus to next (if any) and shows what check
     * says of it in errorView.
     */
    public static void watch(int length, EditText next, TextView errorView, EditText field, InputCheck check) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shorter text neither moves focus nor shows an error, so a partly typed field is
                // never flagged; longer text is still checked.
                if (s.length() < length) {
                    return;
                }
                if (next != null) {
                    next.requestFocus();
                }
                show(errorView, check.check(s.toString()));
            }
        });
    }

    /** Shows error in errorView, or hides it when null; returns whether there was none. */
    public static boolean show(TextView errorView, String error) {
        errorView.setText(error);
        errorView.setVisibility(error == null ? View.GONE : View.VISIBLE);
        return error == null;
    }

    /** An Iranian mobile number: 09 and nine more digits. */
    public static boolean isMobileNumber(String phone) {
        return phone != null && phone.matches("09[0-9]{9}");
    }

    /** Ten digits, not all the same, whose last digit is the check digit of the other nine. */
    public static boolean isNationalCode(String code) {
        // A code of one repeated digit, such as "1111111111", passes the checksum, so it is
        // refused up front.
        if (code == null || !code.matches("[0-9]{10}") || code.chars().distinct().count() == 1) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            sum += (code.charAt(i) - '0') * (10 - i);
        }
        int rest = sum % 11;
        int check = code.charAt(9) - '0';
        // Weights run from 10 down to 2. When the weighted sum leaves remainder 7, the last digit
        // must be 4, while remainders 0 and 1 require the last digit to equal the remainder
        // itself.
        return rest < 2 ? check == rest : check == 11 - rest;
    }

    /** Sixteen digits that pass the Luhn check. */
    public static boolean isCardNumber(String number) {
        if (number == null || !number.matches("[0-9]{16}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 16; i++) {
            // Digits are walked from the right, and every second one is doubled, with 9 taken off
            // results above 9; for example, 8 becomes 16 and then 7.
            int digit = number.charAt(15 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** A solar hijri year from 1300 to this one. */
    public static boolean isBirthYear(int year) {
        return year >= 1300 && year <= Calendar.getInstance().get(Calendar.YEAR) - 621;
    }

    public static boolean isBirthMonth(int month) {
        return month >= 1 && month <= 12;
    }

    /** A day of a valid month: the first six months have 31 days, the others 30. */
    public static boolean isBirthDay(int month, int day) {
        return isBirthMonth(month) && day >= 1 && day <= (month > 6 ? 30 : 31);
    }

    /** The number in text, or -1 when it holds none. */
    public static int number(String text) {
        try {
            // parseInt accepts a leading sign, so "-5" gives -5 rather than -1; every range check
            // rejects it either way.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
