package com.lnikkila.oidc.security;

/**
 * Stand-in for com.lnikkila.oidc.security.UserNotAuthenticatedWrapperException of the lnikkila
 * OpenID Connect client library, which is published nowhere. The stand-in OIDCAccountManager
 * throws it when an account holds no access token, so its user has to sign in again.
 */
public class UserNotAuthenticatedWrapperException extends Exception {
    public UserNotAuthenticatedWrapperException(String message) {
        super(message);
    }
}
