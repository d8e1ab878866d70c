package app.dialog;

/**
 * Carries only an int code, with no message or cause.
 */
public final class ErrorCodeException extends Exception {

    /**
     * The error code carried by this exception.
     */
    public final int errorCode;

    /**
     * Creates a new ErrorCodeException wrapping the given error code.
     *
     * @param errorCode The error code.
     */
    public ErrorCodeException(final int errorCode) {
        this.errorCode = errorCode;
    }

}
