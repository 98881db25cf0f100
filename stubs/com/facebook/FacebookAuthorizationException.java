/*
 * Stand-in for the Facebook SDK (sign-in, share, Graph and app events), which is an outside
 * sign-in service: only the members the project calls. A sign-in that failed.
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
