package net.telretec.util;

import com.google.gson.Gson;

public class JsonUtility {
    /**
     * Gson is thread-safe, so one shared instance serves every caller.
     */
    private static final Gson gson = new Gson();

    public static String ObjToJson(Object object) {
        // A null object gives the text "null".
        return gson.toJson(object);
    }

    /**
     * Throws JsonSyntaxException for text that is not JSON of that shape; null or empty text gives
     * null.
     */
    public static <T> T JsonToObj(Class<T> clazz, String json) {
        return gson.fromJson(json, clazz);
    }
}
