/*
 * Static wrapper around one shared Gson that converts objects to JSON text and back; the private
 * constructor prevents instances.
 */
package bg.eltalor.init;

import com.google.gson.Gson;

public class Parser {
    private static final Gson GSON = new Gson();

    private Parser() {

    }

    public static String parseObjectToJson(Object object) {
        return GSON.toJson(object);
    }

    public static Object parseJsonToObject(String json, Class<?> type) {
        return GSON.fromJson(json, type);
    }
}
