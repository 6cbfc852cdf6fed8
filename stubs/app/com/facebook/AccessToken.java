/*
 * Stand-in for the Facebook login SDK's access token (a sign-in service, not rebuilt here): it
 * holds the signed-in user's id and name, which the stand-in's GraphRequest answers from.
 */
package com.facebook;

import java.util.Set;

public class AccessToken {
    public static final String USER_ID = "facebook.user_id";
    public static final String NAME = "facebook.name";

    final String userId;
    final String name;
    private final Set<String> declinedPermissions;

    AccessToken(String userId, String name, Set<String> declinedPermissions) {
        this.userId = userId;
        this.name = name;
        this.declinedPermissions = declinedPermissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }
}
