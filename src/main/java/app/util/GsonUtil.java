/*
 * Parses JSON into a given class through one shared Gson instance created when the class loads.
 */
package app.util;

import com.google.gson.Gson;

public class GsonUtil {
    private static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (gson != null) {
            return gson.fromJson(json, clazz);
        } else {
            return null;
        }
    }
}
