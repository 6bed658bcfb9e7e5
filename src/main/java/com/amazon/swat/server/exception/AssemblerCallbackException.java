package com.amazon.swat.server.exception;

import com.amazon.webapp.SWATLog;

/**
 * Wraps cases where the assembler failed to execute the callback function properly.
 */
public class AssemblerCallbackException extends RuntimeException {

    private static final String MSG = "Assembler failed during execution";
    private static final long serialVersionUID = 1L;

    /**
     * Logs a fixed message under logTag as soon as it is constructed; the cause is kept as
     * getCause().
     */
    public AssemblerCallbackException(final Throwable cause, final String logTag) {
        super(cause);
        SWATLog.e(logTag, MSG);
    }
}
