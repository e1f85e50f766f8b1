/*
 * Runtime parameter marker naming a path variable; the loader stores a String-taking constructor
 * of the parameter's wrapper type under that name.
 */
package bg.eltalor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * USE AS METHOD PARAMETER
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface PathVariable {
    String value();
}
