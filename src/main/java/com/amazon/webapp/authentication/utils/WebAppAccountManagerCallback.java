/*
 * Receives the outcome of an account registration request and records it as a success or failure
 * counter under this class's log tag. A result bundle counts as a failure only when it carries a
 * non-negative errorCode that maps to a registration error and is not the one excluded code.
 * Cancellation, authenticator and I/O errors from getResult also count as failures. Nothing is
 * returned or rethrown.
 */
package com.amazon.webapp.authentication.utils;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import com.amazon.dcp.metrics.MetricIdentifier;
import com.amazon.dcp.sso.AccountConstants;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.metrics.WebAppMetrics;

import java.io.IOException;

/**
 * DCP registration callback
 */
public class WebAppAccountManagerCallback implements AccountManagerCallback<Bundle> {

    private static final String LOG_TAG = "SWAT-AcctMgrCallback";
    private static final String METRIC_REGISTRATION_SUCCESS = "registration";
    private static final String METRIC_REGISTRATION_FAILED  = "registrationFailed";
    /**
     * A registration error with this code is still counted as success.
     */
    private static final int DCP_MAGIC_ERROR_NUM = 8;

    @Override
    public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
        try {
            // Waits for the request to finish if needed; each of its three failure types is caught
            // below.
            Bundle result = accountManagerFuture.getResult();
            SWATLog.d(LOG_TAG, String.format("addAccount result: %s", result));

            // Defaults to -1 when the bundle has no errorCode, which skips the error lookup: an
            // absent code gives -1, error stays null, and the success counter is incremented.
            int errorCode = result.getInt("errorCode", -1);
            // errorMessage is only logged.
            String errorMessage = (String)result.get("errorMessage");

            // figure out if an error was reported
            AccountConstants.RegistrationError error = null;
            if (errorCode >= 0) {
                // If fromValue gives null for a code, the check below counts the result as
                // success.
                error = AccountConstants.RegistrationError.fromValue(errorCode);
            }

            // report success or failure (the DCP_MAGIC_ERROR_NUM error is not treated as a failure)
            if (error != null && DCP_MAGIC_ERROR_NUM != errorCode) {
                // failure
                SWATLog.e(LOG_TAG, String.format(
                        "Failed to register: errorCode:%d, errorMessage:%s, error:%s ", 
                        errorCode, errorMessage, error));
                // For example, errorCode 8 with a known error goes to the else branch, while any
                // other code that maps to an error lands here.
                WebAppMetrics.getInstance().incrementMetricCounter(
                        MetricIdentifier.Level.ERROR, LOG_TAG, METRIC_REGISTRATION_FAILED);
            }
            else {
                // success
                WebAppMetrics.getInstance().incrementMetricCounter(
                        LOG_TAG, METRIC_REGISTRATION_SUCCESS);
            }
        }
        catch (OperationCanceledException e) {
            SWATLog.e(LOG_TAG, "Failed to register", e);
            WebAppMetrics.getInstance().incrementMetricCounter(
                    MetricIdentifier.Level.ERROR, LOG_TAG, METRIC_REGISTRATION_FAILED);
        } catch (AuthenticatorException e) {
            SWATLog.e(LOG_TAG, "Failed to register", e);
            WebAppMetrics.getInstance().incrementMetricCounter(
                    MetricIdentifier.Level.ERROR, LOG_TAG, METRIC_REGISTRATION_FAILED);
        } catch (IOException e) {
            SWATLog.e(LOG_TAG, "Failed to register", e);
            WebAppMetrics.getInstance().incrementMetricCounter(
                    MetricIdentifier.Level.ERROR, LOG_TAG, METRIC_REGISTRATION_FAILED);
        }
    }
}
