/*
 * Routes to login when no user is stored and to the main screen otherwise. Whenever either screen
 * returns RESULT_OK it runs that check again, and any other result finishes this activity.
 */
package vn.evrero.uismobie;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import vn.evrero.uismobie.common.AppManager;
import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.model.User;

public class ActivityStart extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.initialize(this);
        setContentView(R.layout.activity_start);
        checkApp();
    }

    private void checkApp() {
        User user = UserManager.getUser();
        if (user == null) {
            // Request code RESPONSE_LOGIN_CODE is used for login and 1 for the main screen.
            startActivityForResult(new Intent(this, ActivityLogin.class), ActivityLogin.RESPONSE_LOGIN_CODE);
        } else {
            startActivityForResult(new Intent(this, ActivityMain.class), 1);
        }
        // Starts the next screen with no transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For example, logout in ActivityMain returns RESULT_OK under code 1, the user is now
        // null, and checkApp opens login; leaving the main screen with back gives a cancel result
        // and this activity finishes.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                checkApp();
            } else
                finish();
        }
        if (requestCode == ActivityLogin.RESPONSE_LOGIN_CODE) {
            if (resultCode == RESULT_OK) {
                checkApp();
            } else
                finish();
        }
    }
}
