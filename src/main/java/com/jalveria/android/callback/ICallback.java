package com.jalveria.android.callback;

/**
 * Result of an asynchronous call: onSuccess with the result, or onFailure.
 */
public interface ICallback<T> {
    void onSuccess(T result);

    void onFailure();
}
