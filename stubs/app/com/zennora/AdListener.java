/*
 * Stand-in for the ad network's load listener (an outside ad service, not rebuilt here).
 */
package com.zennora;

public interface AdListener<T> {
    void onLoaded(T ad);

    void onClicked(T ad);
}
