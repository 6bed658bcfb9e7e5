package com.amazon.webapp.authentication.utils.exception;

/**
 * An exception to be thrown if for some reason we aren't able
 * to retrieve the amazon account info.
 */
public class AmazonAccountNotFoundException extends RuntimeException {
    /**
     * A fixed serialVersionUID keeps serialized forms compatible across changes to this class.
     */
    private static final long serialVersionUID = -5200861763903293182L;
    private static final String exceptionMessage = "Unable to find Amazon Account Info";
    
    /**
     * Creates an AmazonAccountNotFound exception.
     */
    public AmazonAccountNotFoundException() {
        super(exceptionMessage);
    }
    
    /**
     * Creates an AmazonAccountNotFound Exception
     * @param cause in the case this was one of many errors leading to this exception
     */
    public AmazonAccountNotFoundException(Throwable cause) {
        super(exceptionMessage, cause);
    }

    /**
     * Creates an Exception with the given message.
     * @param message reason for the exception
     */
    public AmazonAccountNotFoundException(String message) {
        // Only this constructor replaces the default message.
        super(message);
    }
}
