package com.zennora;

public interface ResultCallback2<T> {
    void onResult(T result);

    void onFailure(String errorMsg);
}
