/*
 * Checked exception raised when a class has more than one constructor marked for autowiring.
 */
package bg.eltalor.exceptions;

public class TooMuchAutowiredConstructors extends Exception {
    public TooMuchAutowiredConstructors(String message) {
        super(message);
    }
}
