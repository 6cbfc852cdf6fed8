/*
 * Two-outcome callback; AppLinkTask in WifiConnectManager also passes a login URL to onError.
 */
package com.zennora;

public interface ShareCallback {
    void onComplete();

    void onError(String message);
}
