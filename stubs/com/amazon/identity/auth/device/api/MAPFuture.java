/*
 * Stand-in for the device's account sign-in service (com.amazon.identity.auth.device), which cannot be
 * had here. Its account, attributes, device data and tokens come from AccountStore, empty by default
 * (no account registered); a run or test that needs a registered device fills it.
 */
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

import java.util.concurrent.ExecutionException;

/** The answer of a request, already there; get throws the error it carries. */
public class MAPFuture<T> {
    private final T value;
    private final Bundle error;

    MAPFuture(T value, Bundle error) {
        this.value = value;
        this.error = error;
    }

    public T get() throws MAPCallbackErrorException, InterruptedException, ExecutionException {
        if (error != null) {
            throw new MAPCallbackErrorException(error);
        }
        return value;
    }

    /** Answers the callback, if any, and returns the future of the same answer. */
    static MAPFuture<Bundle> answer(Callback callback, Bundle value, Bundle error) {
        if (callback != null) {
            if (error != null) {
                callback.onError(error);
            } else {
                callback.onSuccess(value);
            }
        }
        return new MAPFuture<Bundle>(value, error);
    }

    static Bundle error(int code, String message) {
        Bundle error = new Bundle();
        error.putInt("error_code_key", code);
        error.putString("error_message_key", message);
        error.putInt("com.amazon.dcp.sso.ErrorCode", code);
        error.putString("com.amazon.dcp.sso.ErrorMessage", message);
        return error;
    }
}
