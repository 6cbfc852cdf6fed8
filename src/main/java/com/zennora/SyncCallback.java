/*
 * Asynchronous result callback: onResult with a typed value, or onFailure with text.
 */
package com.zennora;

public interface SyncCallback<T> {
    void onResult(T result);

    void onFailure(String errorMsg);
}
