/*
 * Record describing one routable method: HTTP method, URL patterns, target instance, path-variable
 * constructors and body parameter index (negative for none).
 */
package bg.eltalor.servletDispatcher;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public record MethodConfig(String requestMethod, Set<String> urlPatterns, Method classMethod,
                            Object classInstance, Map<String, Constructor<?>> methodArguments,
                            int positionOfRequestBody) {

}
