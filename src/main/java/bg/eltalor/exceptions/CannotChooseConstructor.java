/*
 * Checked exception raised when no single public constructor can be chosen for instantiation.
 */
package bg.eltalor.exceptions;

public class CannotChooseConstructor extends Exception {
    public CannotChooseConstructor(String message) {
        super(message);
    }
}
