/*
 * Stand-in for Google sign-in (a sign-in service, not rebuilt here). The sign-in intent asks for
 * Google's account picker, which does not exist here, so no result comes back by itself; a test
 * delivers one to the activity. A result carries an account only when its data comes from
 * resultForTest; any other result has none, as a cancelled sign-in.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Auth {
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        private static final String EMAIL = "google.email";

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            String email = data.getStringExtra(EMAIL);
            return new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email));
        }

        /** The stand-in keeps no session of its own; signing out always succeeds. */
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<Status>(new Status());
        }

        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            return new PendingResult<Status>(new Status());
        }

        /** Tests only: the data of an account picker result that signs this account in. */
        public Intent resultForTest(String email) {
            return new Intent().putExtra(EMAIL, email);
        }
    }
}
