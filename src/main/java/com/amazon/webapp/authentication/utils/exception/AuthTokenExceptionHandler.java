package com.amazon.webapp.authentication.utils.exception;

import android.accounts.AuthenticatorException;
import android.content.Context;

import com.amazon.webapp.utils.BaseExceptionHandler;

/**
 * Handler to encapsulate dealing with authenticator exceptions from AuthTokenDAO.
 */
public class AuthTokenExceptionHandler extends BaseExceptionHandler {

    /**
     * Constructor takes context and tag info (passed down to BaseExceptionHandler)
     */
    public AuthTokenExceptionHandler(Context context, String tag) {
        super(context, tag);
    }

    /**
     * Handle an Authenticator Exception
     * @param exception Authenticator exception.
     * @param message Error message to display to user.
     * @param logtag Tag to log with
     */
    public void handleAuthenticatorException(AuthenticatorException exception, String message, String logtag) {
        // Wraps the checked AuthenticatorException in a RuntimeException so the base class's
        // unchecked-exception path can handle it. The original exception stays reachable as the
        // cause.
        super.handleUncheckedException(new RuntimeException(exception), message, logtag);
    }
    
    /**
     * Handle an Authenticator Exception
     * @param exception Authenticator exception.
     * @param message Error message to display to user.
     */
    public void handleAuthenticatorException(AuthenticatorException exception, String message) {
        // Same wrapping as above, but uses the base overload that takes no log tag.
        super.handleUncheckedException(new RuntimeException(exception), message);
    }
}
