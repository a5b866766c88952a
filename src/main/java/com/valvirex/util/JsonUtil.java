/*
 * Static wrapper that sends every JSON conversion through one Gson instance.
 */
package com.valvirex.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON conversion through one shared Gson. Parse errors surface as Gson's unchecked
 * JsonSyntaxException; "" and null parse to null.
 */
public class JsonUtil {

    /**
     * Gson is thread-safe, so this single instance serves every thread.
     */
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * For generic targets, such as a List<String> type from Gson's TypeToken, which a Class cannot
     * express.
     */
    public static <T> T toObject(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
