/*
 * Stand-in for the Facebook login SDK's LoginManager (a sign-in service, not rebuilt here). Login
 * asks for the Facebook login screen, which does not exist here, so no result comes back by
 * itself; a test delivers one to the activity: a cancel, or the account that resultForTest puts
 * in the result's data. The result reaches the callback through the activity's CallbackManager.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }

    /** The stand-in keeps no session of its own, so there is nothing to sign out. */
    public void logOut() {
    }

    /** Tests only: the data of a login screen result that signs this account in. */
    public static Intent resultForTest(String userId, String name) {
        return new Intent().putExtra(AccessToken.USER_ID, userId).putExtra(AccessToken.NAME, name);
    }
}
