/*
 * Signs the user out, but only when the listener was built with index 4. It deletes every stored
 * user row, blanks the session fields held in App, and opens the login screen as a new task while
 * closing the verification screen.
 */
package actions;

import android.content.Intent;
import android.view.View;

import com.melretra.talasea.App;
import com.melretra.talasea.LoginActivity;
import com.melretra.talasea.VerificationActivity;

import localStorage.Local_UserData;
import localStorage.UserDataDao;

/**
 * Clicks of the verification screen; 4 leaves the account and returns to login.
 */
public final class SignOutClickListener implements View.OnClickListener {
    public final int index;
    public final VerificationActivity activity;

    public SignOutClickListener(int index, VerificationActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Any other index makes clicks do nothing, so only the view given index 4 signs out.
        if (index != 4) {
            return;
        }
        UserDataDao dao = App.database.userDataDao();
        for (Local_UserData user : dao.getAll()) {
            dao.delete(user);
        }
        App.userToken = "";
        App.userName = "";
        App.userPhone = "";
        App.userCode = "";
        App.userBirthdate = "";
        App.userFullName = "";
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to a signed-in
        // screen.
        activity.startActivity(new Intent(activity, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }
}
