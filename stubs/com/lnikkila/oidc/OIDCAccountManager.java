package com.lnikkila.oidc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.lnikkila.oidc.security.UserNotAuthenticatedWrapperException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for com.lnikkila.oidc.OIDCAccountManager of the lnikkila OpenID Connect client library
 * (used for the Office 365 sign-in), which is published nowhere. It has only the members the app
 * calls.
 *
 * A plain sign-in service: accounts of type ACCOUNT_TYPE live in Android's AccountManager. Signing
 * in (createAccount) asks for the user's e-mail address in a dialog, adds an account named by it
 * and stores that address as the account's access token (auth token type TOKEN_TYPE). A resource
 * server, such as the replacement server's Graph-style "me" endpoint, maps the bearer token to the
 * user with that e-mail address. invalidateAllAccountTokens drops the token; getAccessToken then
 * throws UserNotAuthenticatedWrapperException until the user signs in again.
 *
 * AccountManager lets only an app with an authenticator for ACCOUNT_TYPE add accounts and set
 * tokens; the app declares none, so this works where the AccountManager does not check that, as
 * under Robolectric.
 */
public class OIDCAccountManager {
    public static final String ACCOUNT_TYPE = "com.lnikkila.oidc.account";
    public static final String TOKEN_TYPE = "access_token";

    private final AccountManager mAccountManager;

    public OIDCAccountManager(Context context) {
        mAccountManager = AccountManager.get(context);
    }

    public Account[] getAccounts() {
        return mAccountManager.getAccountsByType(ACCOUNT_TYPE);
    }

    /**
     * Removes the account with this name, if there is one.
     */
    public boolean removeAccount(String name) {
        for (Account account : getAccounts()) {
            if (account.name.equals(name)) {
                return mAccountManager.removeAccountExplicitly(account);
            }
        }
        return false;
    }

    /**
     * Shows the sign-in dialog. OK with an address adds the account and its token, and the callback
     * gets a result with the account's name and type; Cancel, Back or an empty address give the
     * callback a cancelled result.
     */
    public void createAccount(Activity activity, final AccountManagerCallback<Bundle> callback) {
        final EditText emailView = new EditText(activity);
        emailView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailView.setHint("E-mail");

        new AlertDialog.Builder(activity)
                .setTitle("Sign in")
                .setView(emailView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String email = emailView.getText().toString().trim();
                        if (email.length() == 0) {
                            callback.run(new Result(null));
                            return;
                        }
                        Account account = new Account(email, ACCOUNT_TYPE);
                        mAccountManager.addAccountExplicitly(account, null, null);
                        mAccountManager.setAuthToken(account, TOKEN_TYPE, email);

                        Bundle bundle = new Bundle();
                        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                        callback.run(new Result(bundle));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.run(new Result(null));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.run(new Result(null));
                    }
                })
                .show();
    }

    /**
     * Returns the account's access token. A non-null callback also gets it, with the account's
     * name and type, as AccountManager.getAuthToken hands it out.
     */
    public String getAccessToken(Account account, AccountManagerCallback<Bundle> callback)
            throws AuthenticatorException, UserNotAuthenticatedWrapperException, OperationCanceledException, IOException {
        String token = mAccountManager.peekAuthToken(account, TOKEN_TYPE);
        if (token == null) {
            throw new UserNotAuthenticatedWrapperException("No access token for " + account.name + ", sign in again");
        }
        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundle.putString(AccountManager.KEY_AUTHTOKEN, token);
            callback.run(new Result(bundle));
        }
        return token;
    }

    public void invalidateAllAccountTokens(Account account) {
        String token = mAccountManager.peekAuthToken(account, TOKEN_TYPE);
        if (token != null) {
            mAccountManager.invalidateAuthToken(ACCOUNT_TYPE, token);
        }
    }

    /**
     * A finished request: a null bundle means it was cancelled.
     */
    private static class Result implements AccountManagerFuture<Bundle> {
        private final Bundle mBundle;

        Result(Bundle bundle) {
            mBundle = bundle;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return mBundle == null;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException {
            if (mBundle == null) {
                throw new OperationCanceledException();
            }
            return mBundle;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException {
            return getResult();
        }
    }
}
