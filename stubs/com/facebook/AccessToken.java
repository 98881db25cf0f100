/*
 * Stand-in for the Facebook SDK (sign-in, share, Graph and app events), which is an outside
 * sign-in service: only the members the project calls. The token a sign-in gave, kept as the current
 * one; the trackers hear of each change.
 */
package com.facebook;

import java.util.Set;

public class AccessToken {

    private static AccessToken sCurrent;

    private final String token;
    private final String userId;
    private final Set<String> declinedPermissions;

    public AccessToken(String token, String userId, Set<String> declinedPermissions) {
        this.token = token;
        this.userId = userId;
        this.declinedPermissions = declinedPermissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = sCurrent;
        sCurrent = accessToken;
        // Trackers hear every change at once, even an equal token; the real SDK skips equal tokens
        // and saves the token.
        AccessTokenTracker.notifyAll(old, accessToken);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }
}
