/*
 * Stand-in for the Facebook Graph API response (a sign-in service, not rebuilt here).
 */
package com.facebook;

public class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
