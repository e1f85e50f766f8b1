/*
 * Checked exception with a fixed message, signalling that a method has no request-mapping
 * annotation.
 */
package bg.eltalor.exceptions;

public class NotAnnotatedException extends Exception{
    private static final String MESSAGE = "This method is not supported!";

    public NotAnnotatedException() {
        super(MESSAGE);
    }

}
