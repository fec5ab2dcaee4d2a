/*
 * Collects identity details for verification: national code, bank card number, birth year, month
 * and day, an optional referral code, and agreement to the rules. onCreate binds the views and
 * hands each input to InputFields.watch with a check object. Clicks on the rules link, the
 * referral text and the submit button go to VerificationClickListener with indices 0, 1 and 2, and
 * the exit text goes to SignOutClickListener.
 */
package com.melretra.talasea;

import shared.IndexedCallback;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import actions.SignOutClickListener;

import inputs.InputFields;

import listeners.NationalCodeCheck;

import handlers.BirthYearCheck;
import handlers.VerificationClickListener;
import handlers.VerificationInputCheck;
import handlers.RulesCheckedListener;

public class VerificationActivity extends AppCompatActivity {

    public EditText nationalCodeInput, bankcardInput, birthYearInput, birthDayInput, birthMonthInput, referalInput;
    public TextView exitText, referalText, nationalCodeError, bankcardError, birthdateError, rulesError;
    public CheckBox rulesCheckBox;
    public Button submitButton;
    public RelativeLayout rootLayout;
    public Boolean isSubmitting = false, validFlag=false;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);


        rootLayout = findViewById(R.id.rl_main);
        nationalCodeInput = findViewById(R.id.et_nationalCode);
        bankcardInput = findViewById(R.id.et_bankcardNumber);
        birthYearInput = findViewById(R.id.et_birthdate_year);
        birthMonthInput = findViewById(R.id.et_birthdate_month);
        birthDayInput = findViewById(R.id.et_birthdate_day);
        nationalCodeError = findViewById(R.id.tv_err_nationalCode);
        bankcardError = findViewById(R.id.tv_err_bankcardNumber);
        birthdateError = findViewById(R.id.tv_err_birthdate);
        rulesError = findViewById(R.id.tv_err_rules);
        rulesCheckBox = findViewById(R.id.cb_rules);
        submitButton = findViewById(R.id.btn_submit);
        exitText = findViewById(R.id.tv_exit);

        TextView visitRulesMessage = findViewById(R.id.tv_visit_rules);
        visitRulesMessage.setOnClickListener(new VerificationClickListener(this,0));
            exitText.setOnClickListener(new SignOutClickListener(4,this));

        // The watch calls form a chain: the second argument of each call is the input watched by
        // the next one (national code, bank card, year, month, day), and the day call passes null
        // to end it. Moving a field therefore means updating both neighbouring calls.
        InputFields.watch(10, bankcardInput, nationalCodeError, nationalCodeInput, new NationalCodeCheck(14,this));
        InputFields.watch(16, birthYearInput, bankcardError, bankcardInput, new VerificationInputCheck(this,0));
        // The year, month and day calls all share the one birthdateError view rather than having
        // one each.
        InputFields.watch(4, birthMonthInput, birthdateError, birthYearInput, new BirthYearCheck(2,this));
        InputFields.watch(2 , birthDayInput, birthdateError, birthMonthInput, new IndexedCallback(1,this));
        InputFields.watch(2 , null,birthdateError, birthDayInput, new VerificationInputCheck(this,1));

        referalText = findViewById(R.id.tv_referal);
        referalInput = findViewById(R.id.et_referal);

        // Agreement to the rules is handled by this listener, apart from the watched inputs.
        // rulesError is bound above but is not passed to any watch call.
        rulesCheckBox.setOnCheckedChangeListener(new RulesCheckedListener(this));
        referalText.setOnClickListener(new VerificationClickListener(this,1));

        submitButton.setOnClickListener(new VerificationClickListener(this,2));
    }


}
