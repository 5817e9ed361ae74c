package crypto;

/**
 * The three outcomes of a crypto operation; MODULE_NOT_FOUND is separate from FAILURE.
 */
public enum OperationState {
    /**
     * Operation completed with success
     */
    SUCCESS,
    /**
     * Operation failed
     */
    FAILURE,
    /**
     * Required module was not found
     */
    MODULE_NOT_FOUND
}
