/*
 * Message texts passed to the two constructor-selection exceptions the loader throws while
 * instantiating classes.
 */
package bg.eltalor.exceptions;

public class ExceptionMessages {

    public static final String TOO_MUCH_AUTOWIRED_CONSTRUCTORS = "Too much autowired constructors!";

    public static final String CAN_NOT_CHOOSE_CONSTRUCTOR = "Could not choose constructor!";
}
