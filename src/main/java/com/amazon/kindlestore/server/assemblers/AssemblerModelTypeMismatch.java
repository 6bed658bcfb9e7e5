package com.amazon.kindlestore.server.assemblers;

/**
 * AssemblerModelTypeMismatch.java</p>
 * Custom exception to inform the calling thread the assembler put
 * a model in the task data variable with the wrong type.
 */
public class AssemblerModelTypeMismatch extends RuntimeException 
{

    /**
     * Constants
     */
    private static final String ERROR_MESSAGE = "Assembled model type did not match expected model type";

    /**
     * AssemblerModelTypeMismatch constructor
     * @param e the cause of the cast in the task which raised the exception.
     */
    public AssemblerModelTypeMismatch(ClassCastException e, String logTag) 
    {
        // Unchecked, so callers need not declare it; the ClassCastException is kept as the cause
        // so its trace shows the failing cast.
        super(ERROR_MESSAGE, e);
    }
}
