/*
 * Ticking the rules box hides the rules error at once. Unticking leaves the error view as it is
 * until the next submit checks again.
 */
package handlers;

import android.view.View;
import android.widget.CompoundButton;

import com.melretra.talasea.VerificationActivity;

/**
 * Accepting the rules clears their error.
 */
public final class RulesCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final VerificationActivity activity;

    public RulesCheckedListener(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            activity.rulesError.setVisibility(View.GONE);
        }
    }
}
