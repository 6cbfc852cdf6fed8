/*
 * Stand-in for the Facebook login SDK's CallbackManager (a sign-in service, not rebuilt here): it
 * hands an activity result to the callback registered for its request code. See LoginManager.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class CallbackManager {
    private final Map<Integer, FacebookCallback<LoginResult>> callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(int requestCode, FacebookCallback<LoginResult> callback) {
        callbacks.put(requestCode, callback);
    }

    /**
     * Returns false for a request code no callback waits for. An OK result carrying an account
     * (only LoginManager.resultForTest makes one) is a success, a cancelled one a cancel, any
     * other an error.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra(AccessToken.USER_ID);
        if (resultCode == Activity.RESULT_OK && userId != null) {
            AccessToken token = new AccessToken(userId, data.getStringExtra(AccessToken.NAME), new HashSet<String>());
            callback.onSuccess(new LoginResult(token, new HashSet<String>()));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Facebook login failed"));
        }
        return true;
    }
}
