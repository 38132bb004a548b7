/*
 * Signs a user in either with a student ID and password or with an OIDC account, saves the result
 * through UserManager and returns RESULT_OK. Both paths first call an ApiHelper login method, then
 * call ApiHelper.getUserInfo with the returned token. The token is copied onto the first user in
 * that reply before it is saved. A university must be chosen first: onCreate opens
 * ActivityUniversities when none is saved, and onActivityResult reloads the choice and
 * reinitialises ApiHelper. availableAccounts and selectedAccountIndex are shared by the account
 * picker, the background login task and the token-renewal result.
 */
package vn.evrero.uismobie;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lnikkila.oidc.OIDCAccountManager;
import com.lnikkila.oidc.security.UserNotAuthenticatedWrapperException;

import dn.library.utility.DNUtility;
import dn.library.utility.task.CallBack;
import dn.library.utility.view.ProgressView;

import java.io.IOException;
import java.util.Map;

import evrero.uis.core.manager.UniversityManager;
import evrero.uis.core.model.University;
import evrero.uis.core.page.ActivityUniversities;

import vn.evrero.uismobie.api.ApiHelper;
import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.model.DataHolder;
import vn.evrero.uismobie.model.User;
import vn.evrero.uismobie.office365oath.APIUtility;

public class ActivityLogin extends AppCompatActivity {
    public static final int RESPONSE_LOGIN_CODE = 69;

    private Toolbar mToolbar;
    private TextView mUniversityView;
    private EditText mUsernameView;
    private EditText mPasswordView;
    private ProgressView mProgressView;
    //office 365
    private OIDCAccountManager office365_accountManager;
    /**
     * Endpoint queried for the signed-in account's profile. It is read from the uis.me_url system
     * property, with a built-in default.
     */
    private String office365_userInfoEndpoint;
    /**
     * Index chosen in the account picker. It is used again when a renewed token comes back, so the
     * same account is retried.
     */
    private int selectedAccountIndex;
    /**
     * Request code for the token-renewal screen. onActivityResult reruns the login task when that
     * screen returns RESULT_OK.
     */
    private static final int RENEW_REFRESH_TOKEN = 2016;
    /**
     * Snapshot of the accounts held by the OIDC account manager. refreshOffice365AvailableAccounts
     * replaces it, and the login paths index into it.
     */
    private Account[] availableAccounts;
    private University mUniversity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mProgressView = new ProgressView(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mUniversityView = (TextView) findViewById(R.id.university);
        mUsernameView = (EditText) findViewById(R.id.username);
        mPasswordView = (EditText) findViewById(R.id.password);

        office365_accountManager = new OIDCAccountManager(this);
        office365_userInfoEndpoint = System.getProperty("uis.me_url", "https://graph.microsoft.com/v1.0/me/");

        // Tapping the university label reopens the picker with the same request code as the first
        // launch, so onActivityResult handles both cases.
        mUniversityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ActivityLogin.this, ActivityUniversities.class), ActivityUniversities.RESPONSE_UNIVERSITY_CODE);
            }
        });

        // When a login was saved earlier, its ID fills the username field.
        UserManager.LoginHolder loginHolder = UserManager.getLoginHolder();

        if (loginHolder != null) {
            mUsernameView.setText(loginHolder.id);
        }

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studentLogin();
            }
        });

        findViewById(R.id.loginwithoffice365).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                office365Login();
            }
        });

        setSupportActionBar(mToolbar);

        ((TextView) findViewById(R.id.version)).setText("Phiên bản " + DNUtility.getAppVersion(this));

        mUniversity = UniversityManager.getUniversity();

        // With no saved university, the picker opens immediately. ApiHelper.initialize runs only
        // once a university is known, either here or in onActivityResult.
        if (mUniversity == null) {
            startActivityForResult(new Intent(this, ActivityUniversities.class), ActivityUniversities.RESPONSE_UNIVERSITY_CODE);
        } else {
            ApiHelper.initialize();
            mUniversityView.setText(mUniversity.name);
        }
        // Loads the account snapshot now, so office365Login can loop over it on the first click.
        refreshOffice365AvailableAccounts();
    }

    /**
     * Checks both fields, then chains the login and user-info requests. The progress view is shown
     * before the first request and hidden in every outcome of either callback.
     */
    private void studentLogin() {
        final String username = mUsernameView.getText().toString();
        final String password = mPasswordView.getText().toString();

        // The empty ID is checked before the empty password, so each click shows at most one
        // toast.
        if (username.length() == 0) {
            DNUtility.showToast(this, "Bạn chưa nhập mã sinh viên!");
        } else if (password.length() == 0) {
            DNUtility.showToast(this, "Bạn chưa nhập mật khẩu!");
        } else {
            mProgressView.show();

            ApiHelper.login(this, username, password, new CallBack<User>() {
                @Override
                public void onResponse(final User user, String errorMessage) {
                    if (user != null) {
                        // Sets studentId to the typed username, because getUserInfo receives that
                        // field below.
                        user.studentId = username;

                        ApiHelper.getUserInfo(ActivityLogin.this, user.studentId, user.token, new CallBack<DataHolder>() {
                            @Override
                            public void onResponse(DataHolder data, String errorMessage) throws Exception {
                                if (data != null && data.users != null && data.users.length > 0) {
                                    // The user-info reply is what gets saved, so the token from
                                    // the login reply is copied onto it first.
                                    data.users[0].token = user.token;
                                    // Credentials are saved only after user info succeeds, so a
                                    // failed attempt keeps the previously saved login.
                                    UserManager.saveLogin(username, password);
                                    UserManager.saveUser(data.users[0]);

                                    // RESULT_OK tells the caller that UserManager now holds a
                                    // signed-in user.
                                    setResult(RESULT_OK);

                                    onBackPressed();
                                } else {
                                    // A generic message replaces a null server message.
                                    DNUtility.showToast(ActivityLogin.this, errorMessage == null ? "Lỗi quá trình đăng nhập, vui lòng thử lại!" : errorMessage);
                                }

                                mProgressView.hide();
                            }
                        });
                    } else {
                        mProgressView.hide();
                        DNUtility.showToast(ActivityLogin.this, errorMessage == null ? "Lỗi quá trình đăng nhập, vui lòng thử lại!" : errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Removes every account the OIDC manager holds, reloads the list, then branches on how many
     * accounts remain. With none, it creates an account and logs in with it. With one, it logs in
     * directly. With more, it shows a picker and logs in with the chosen account.
     */
    private void office365Login() {
        //delete all account avaliable before
        for (int i = 0; i < availableAccounts.length; i++)
            office365_accountManager.removeAccount(availableAccounts[i].name);
        // Reloads the snapshot so the switch counts the accounts left after removal, not the old
        // array.
        refreshOffice365AvailableAccounts();
        try {
            switch (availableAccounts.length) {
                case 0:
                    // The callback runs when account creation finishes. A cancel stops there;
                    // otherwise the list is reloaded so that index 0 holds the new account before
                    // the login task starts.
                    office365_accountManager.createAccount(ActivityLogin.this, new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> futureManager) {
                            if (futureManager.isCancelled()) {
                                return;
                            }
                            refreshOffice365AvailableAccounts();
                            new ActivityLogin.Office365_LoginTask().execute(availableAccounts[0]);
                        }
                    });
                    break;

                case 1:
                    new ActivityLogin.Office365_LoginTask().execute(availableAccounts[0]);
                    break;

                default:
                    // Builds the display names in the same order as availableAccounts, so the
                    // picker's which index points straight back to the matching account.
                    String[] name = new String[availableAccounts.length];
                    for (int i = 0; i < availableAccounts.length; i++) {
                        Account a = availableAccounts[i];
                        name[i] = a.name;
                    }
                    new AlertDialog.Builder(ActivityLogin.this)
                            .setTitle("Choose an account")
                            .setAdapter(new ArrayAdapter<String>(this,
                                    android.R.layout.simple_list_item_1, name),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Stored so that a token-renewal result can retry the same
                                        // account.
                                        selectedAccountIndex = which;
                                        new ActivityLogin.Office365_LoginTask().execute(availableAccounts[selectedAccountIndex]);
                                    }
                                }).create().show();
                    break;
            }
        } catch (Exception e) {
            // Any exception raised while starting one of these paths is shown as a toast with its
            // message.
            DNUtility.showToast(ActivityLogin.this, e.getMessage());
        }
    }

    /**
     * Replaces the shared snapshot. Callers index into it right after, so this must run before
     * availableAccounts is read.
     */
    protected void refreshOffice365AvailableAccounts() {
        availableAccounts = office365_accountManager.getAccounts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a non-OK result matches neither branch and changes nothing.
        if (requestCode == ActivityUniversities.RESPONSE_UNIVERSITY_CODE && resultCode == RESULT_OK) {
            mUniversity = UniversityManager.getUniversity();

            mUniversityView.setText(mUniversity.name);

            //------------------------------------------
            // khoi tao thong tin ve he thong
            //------------------------------------------
            ApiHelper.initialize();
        } else if (requestCode == RENEW_REFRESH_TOKEN && resultCode == RESULT_OK) {
            // Reruns the login task with the account at selectedAccountIndex, that is, the last
            // picker choice or the default 0.
            new ActivityLogin.Office365_LoginTask().execute(availableAccounts[selectedAccountIndex]);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the account's profile as a map off the main thread. Then, in onPostExecute, it logs
     * in with the profile's userPrincipalName and loads user info. The flow is the same as
     * studentLogin except that no credentials are saved.
     */
    private class Office365_LoginTask extends AsyncTask<Account, Void, Map> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Map doInBackground(Account... args) {
            // Passes the account manager, the profile endpoint and the account to
            // APIUtility.getJson. The result stays null on any caught failure.
            Map result = null;
            // Only the first account passed to execute is used.
            Account account = args[0];

            try {
                result = APIUtility.getJson(office365_accountManager,
                        office365_userInfoEndpoint, account, null);
            } catch (IOException e) {
                DNUtility.showToast(ActivityLogin.this, "We couldn't fetch userinfo from server");
            } catch (AuthenticatorException
                    | OperationCanceledException e) {
                DNUtility.showToast(ActivityLogin.this, "Coudln't get access token from accountmanager");
            } catch (UserNotAuthenticatedWrapperException e) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(Map result) {
            // A null map, from any caught failure, ends with one toast and no login request.
            if (result == null) {
                DNUtility.showToast(ActivityLogin.this, "Couldn't get user info");
            } else {
                // The profile's userPrincipalName value is the email sent to loginEmail.
                final String selected_email = result.get("userPrincipalName").toString();

                ApiHelper.loginEmail(ActivityLogin.this, selected_email, new CallBack<User>() {
                    @Override
                    public void onResponse(final User user, String errorMessage) {
                        if (user != null) {
                            // Records the email on the login user. getUserInfo then uses the
                            // studentId and token from the login reply.
                            user.email = selected_email;

                            ApiHelper.getUserInfo(ActivityLogin.this, user.studentId, user.token, new CallBack<DataHolder>() {
                                @Override
                                public void onResponse(DataHolder data, String errorMessage) throws Exception {
                                    if (data != null && data.users != null && data.users.length > 0) {
                                        // As in studentLogin, the login token is copied onto the
                                        // user-info reply before it is saved.
                                        data.users[0].token = user.token;
                                        UserManager.saveUser(data.users[0]);

                                        setResult(RESULT_OK);

                                        onBackPressed();
                                    } else {
                                        // TextUtils.isEmpty sends both a null and an empty server
                                        // message to the generic text.
                                        DNUtility.showToast(ActivityLogin.this, TextUtils.isEmpty(errorMessage) ? "Lỗi quá trình đăng nhập, vui lòng thử lại!" : errorMessage);
                                    }

                                    mProgressView.hide();
                                }
                            });
                        } else {
                            mProgressView.hide();
                            DNUtility.showToast(ActivityLogin.this, TextUtils.isEmpty(errorMessage) ? "Lỗi quá trình đăng nhập, vui lòng thử lại!!!" : errorMessage);
                        }
                    }
                });
            }
        }

        /**
         * Renewal starts only when the exception message contains "Access Token not valid". The
         * account's tokens are invalidated, the user is told, and launchExpiredTokensIntent starts
         * re-authentication.
         */
        private void handleTokenExpireException(final Account account, IOException e) {
            if (e.getMessage().contains("Access Token not valid")) {
                // We need to renew tokens from accountmanager
                office365_accountManager.invalidateAllAccountTokens(account);
                // User should authenticate one more
                DNUtility.showToast(ActivityLogin.this, "User should authenticate one more");
                //renew token
                launchExpiredTokensIntent(account);
            }
        }

        /**
         * Requests a token for the account. When the result bundle carries a launch intent under
         * KEY_INTENT, that intent is started with RENEW_REFRESH_TOKEN, and its RESULT_OK reruns
         * the login task through onActivityResult.
         */
        private void launchExpiredTokensIntent(Account account) {
            try {
                office365_accountManager.getAccessToken(account, new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            Intent launch = (Intent) future.getResult().get(
                                    AccountManager.KEY_INTENT);

                            if (launch != null) {
                                // setFlags(0) replaces every flag, so the intent runs in this task
                                // and its result can reach onActivityResult.
                                launch.setFlags(0); // clearing Intent.FLAG_ACTIVITY_NEW_TASK flag
                                startActivityForResult(launch, RENEW_REFRESH_TOKEN);
                            }
                        } catch (OperationCanceledException | IOException
                                | AuthenticatorException e) {
                            DNUtility.showToast(ActivityLogin.this, "Coudn't extract AuthenticationActivity lauch intent");
                        }
                    }
                });
            } catch (OperationCanceledException
                    | IOException
                    | AuthenticatorException e) {
                // A failed token request only shows a toast; no renewal screen opens.
                DNUtility.showToast(ActivityLogin.this, "Couldn't renew tokens");
            } catch (UserNotAuthenticatedWrapperException e) {
            }
        }
    }
}
