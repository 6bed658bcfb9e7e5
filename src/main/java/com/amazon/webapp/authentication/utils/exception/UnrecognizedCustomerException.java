package com.amazon.webapp.authentication.utils.exception;

/**
 * An exception thrown when the customer is not recognized.
 */
public class UnrecognizedCustomerException extends RuntimeException {

    /**
     * A fixed serialVersionUID keeps serialized forms compatible across changes to this class.
     */
    private static final long serialVersionUID = 1246388793835216116L;
    private static final String exceptionMessage = "Customer is unrecognized";
    
    /**
     * Unchecked, so callers need not declare it; both constructors use the fixed message.
     */
    public UnrecognizedCustomerException(){
        super(exceptionMessage);
    }
    
    /**
     * 
     * @param cause in the case this was one of many errors leading to this exception
     */
    public UnrecognizedCustomerException(Throwable cause){
        super(exceptionMessage, cause);
    }
}
