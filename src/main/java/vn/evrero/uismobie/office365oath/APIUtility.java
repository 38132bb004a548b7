package vn.evrero.uismobie.office365oath;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lnikkila.oidc.OIDCAccountManager;
import com.lnikkila.oidc.security.UserNotAuthenticatedWrapperException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Calls to a resource server on behalf of an account of the sign-in service.
 */
public class APIUtility {

    /**
     * GETs url with the account's access token as a bearer token and returns the JSON object of
     * the reply as a Map. A 401 reply throws an IOException whose message says the access token is
     * not valid; any other non-2xx reply or a reply that is not a JSON object throws an
     * IOException too. The callback is passed on to the account manager's token request.
     */
    public static Map getJson(OIDCAccountManager accountManager, String url, Account account,
                              AccountManagerCallback<Bundle> callback)
            throws IOException, AuthenticatorException, OperationCanceledException, UserNotAuthenticatedWrapperException {
        String accessToken = accountManager.getAccessToken(account, callback);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            connection.setRequestProperty("Accept", "application/json");

            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new IOException("Access Token not valid");
            }
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }

            String json = read(connection.getInputStream());
            try {
                Map result = new Gson().fromJson(json, Map.class);
                if (result == null) {
                    throw new IOException("Empty reply from " + url);
                }
                return result;
            } catch (JsonParseException e) {
                throw new IOException("No JSON object in the reply from " + url, e);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
