/*
 * Stand-in for the Facebook SDK (sign-in, share, Graph and app events), which is an outside
 * sign-in service: only the members the project calls. 
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
