/*
 * Routes a request to a reflectively registered controller method. On first service the loader
 * reads method configurations from the folder's class directory, and the verifier picks the one
 * matching the HTTP method and servlet path. action then builds the arguments from path segments
 * and the JSON body, and invokes the method on its stored instance. A non-null result is written
 * as JSON, no match yields 404, and reflective failures yield 400.
 */
package bg.eltalor.servletDispatcher;

import bg.eltalor.ServletClasses.Servlet;
import bg.eltalor.ServletClasses.ServletRequest;
import bg.eltalor.ServletClasses.ServletResponse;
import bg.eltalor.init.Loader;
import bg.eltalor.init.Parser;
import bg.eltalor.init.Verifier;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class DispatcherServlet implements Servlet {
    /**
     * Filled only by a successful init; service reads it on every request.
     */
    private List<MethodConfig> methodConfigs;

    private final String folderName;

    /**
     * Stays false when loading throws, so the next service call retries init.
     */
    private boolean isInitCalled;

    public DispatcherServlet(String folderName) {
        this.folderName = folderName;
        this.isInitCalled = false;
    }


    @Override
    public void init() {
        try {
            // Classes are read from webapps/<folderName>/WEB-INF/classes, relative to the working
            // directory.
            final Loader loader = Loader.newInstance(String.format("webapps/%s/WEB-INF/classes", this.folderName));
            this.methodConfigs = loader.getInitializedRestControllerMethods();
            this.isInitCalled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void service(ServletRequest servletRequest, ServletResponse servletResponse) {

        if (!this.isInitCalled) {
            this.init();
        }

        final String requestMethod = servletRequest.getMethod();
        final String servletPath = servletRequest.getServletPath();

        // The entry's key is the matched URL pattern, which action splits into tokens to locate
        // path variables.
        final Optional<Map.Entry<String, MethodConfig>> bestMethodConfig = Verifier.findBestMethodConfig(this.methodConfigs, requestMethod, servletPath);

        String requestBody = servletRequest.getBody();


        bestMethodConfig.ifPresentOrElse(
                (method) -> {
                    try {
                        Object resultFromMethod = this.action(method, servletPath, requestBody);

                        // Only methods that return something write a JSON body
                        if (resultFromMethod != null) {
                            servletResponse.addBodyText(Parser.parseObjectToJson(resultFromMethod));
                        }

                    } catch (InvocationTargetException | InstantiationException | IllegalAccessException e) {
                        // Only the three reflective exceptions are mapped to 400; any other
                        // exception from the call propagates out of service.
                        servletResponse.setStatus(400);
                    }
                },
                () -> servletResponse.setStatus(404)
        );
    }

    private Object action(final Map.Entry<String, MethodConfig> bestMethodConfig, final String userUrl, String requestBody)
            throws InvocationTargetException, InstantiationException, IllegalAccessException {

        final List<String> userUrlTokens = this.getUserUrlTokens(userUrl);
        final List<String> parametrizedUrlPatternTokens = this.getParametrizedUrlPatternTokens(bestMethodConfig);


        ArrayList<Object> params = initializeMethodParameters(bestMethodConfig, userUrlTokens,
                parametrizedUrlPatternTokens);

        int positionOfRequestBody = bestMethodConfig.getValue().positionOfRequestBody();


        // A negative position means the method takes no body. Otherwise the JSON is parsed into
        // that parameter's declared type and inserted at that index, shifting later path arguments
        // right; for example, path args [id] with position 0 become [body, id].
        if (positionOfRequestBody >= 0) {
            Object parsedJsonToObject = Parser.parseJsonToObject(requestBody, bestMethodConfig.getValue().classMethod().getParameterTypes()[positionOfRequestBody]);
            System.out.println(parsedJsonToObject);
            params.add(positionOfRequestBody, parsedJsonToObject);
        }

        return bestMethodConfig.getValue().classMethod().invoke(bestMethodConfig.getValue().classInstance(),
                params.toArray());

    }

    private List<String> getUserUrlTokens(final String userUrl) {
        // Empty tokens from leading, trailing or doubled slashes are dropped, so "/users//42/"
        // gives [users, 42] and the indexes line up with the pattern's tokens.
        return Arrays.stream(userUrl.split("/")).filter((token) -> !token.isEmpty()).toList();
    }

    private List<String> getParametrizedUrlPatternTokens(final Map.Entry<String, MethodConfig> bestPatternPath) {
        return Arrays.stream(bestPatternPath.getKey().split("/"))
                .filter((token) -> !token.isEmpty()).toList();
    }

    // Builds path-variable arguments, in the method's parameter order, by passing each "{name}" segment's value to the registered constructor
    private ArrayList<Object> initializeMethodParameters(Map.Entry<String, MethodConfig> bestMethodConfig,
                                                         List<String> userUrlTokens, List<String> parametrizedUrlPatternTokens)
            throws InstantiationException, IllegalAccessException, InvocationTargetException {
        final ArrayList<Object> params = new ArrayList<Object>();


        for (String parameterName : bestMethodConfig.getValue().methodArguments().keySet()) {
            // The index found in the pattern is reused on the URL tokens: pattern "/users/{id}"
            // with URL "/users/42" gives i = 1, so "42" is passed to the constructor.
            int i = parametrizedUrlPatternTokens.indexOf("{" + parameterName + "}");
            params.add(bestMethodConfig.getValue().methodArguments().get(parameterName).newInstance(userUrlTokens.get(i)));
        }
        return params;
    }


}
