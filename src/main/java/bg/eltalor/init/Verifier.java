/*
 * Chooses the handler for a request by matching its HTTP method and path against the MethodConfig
 * list, in list order. findBestMethodConfig keeps the first config whose request method equals the
 * given one and that has a URL pattern whose slash-separated segments line up one to one with the
 * request path. A pattern segment containing a brace matches any text. The result pairs the
 * matched pattern with its config, or is empty when nothing matches.
 */
package bg.eltalor.init;

import bg.eltalor.servletDispatcher.MethodConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class Verifier {
    private Verifier() {

    }

    public static Optional<Map.Entry<String, MethodConfig>> findBestMethodConfig(List<MethodConfig> methodConfigs, String requestMethod, String urlPattern) {
        // The one-element array lets the filter lambda pass the matched pattern to map. This works
        // because the stream is sequential and findFirst pulls elements one at a time, so map sees
        // the element that just passed the filter.
        String[] matchedUrlPattern = new String[]{""};
        return methodConfigs.stream().filter(methodConfig ->
                {
                    String result = "";
                    // The assignment inside the condition runs only when the method matches; an
                    // empty result means no pattern fitted.
                    if (methodConfig.requestMethod().equals(requestMethod) && !(result = checkMethodConfig(urlPattern, methodConfig)).isEmpty()) {
                        matchedUrlPattern[0] = result;
                        return true;
                    }
                    return false;
                }).
                map(methodConfig -> Map.entry(matchedUrlPattern[0], methodConfig)
                ).findFirst();

    }

    private static String checkMethodConfig(String urlPattern, MethodConfig methodConfig) {
        for (String methodUrlPattern : methodConfig.urlPatterns()) {
            if (compareUrlPatterns(urlPattern, methodUrlPattern)) {
                return methodUrlPattern;
            }
        }
        return "";
    }

    /**
     * Segments are compared one to one after splitting on slashes. split drops trailing empty
     * strings, so /users/5/ matches like /users/5, and / splits into no segments at all.
     */
    private static boolean compareUrlPatterns(String urlPatternFromUser, String parametrizedUrlPattern) {
        List<String> userParts = Arrays.stream(urlPatternFromUser.split("/")).toList();
        List<String> parametrizedUrlPatternParts = Arrays.stream(parametrizedUrlPattern.split("/")).toList();

        if (userParts.size() != parametrizedUrlPatternParts.size()) return false;

        for (int i = 0; i < userParts.size(); i++) {
            if (!compareCurrentPart(userParts.get(i), parametrizedUrlPatternParts.get(i))) {
                return false;
            }
        }

        return true;
    }

    private static boolean compareCurrentPart(String urlPartFromUser, String parametrizedUrlPatternPart) {
        // Any pattern segment containing an opening brace matches any request segment, including
        // an empty one.
        if (parametrizedUrlPatternPart.contains("{")) return true;
        return urlPartFromUser.equals(parametrizedUrlPatternPart);
    }
}
