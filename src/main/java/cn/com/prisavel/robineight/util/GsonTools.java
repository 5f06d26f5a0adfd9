/*
 * Wraps one shared Gson instance for parsing and writing; the writer that honours @Expose is built
 * anew on each call.
 */
package cn.com.prisavel.robineight.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * JSON conversion of the server answers and stored beans.
 */
public class GsonTools {

    /**
     * A built Gson instance is thread-safe, so one instance serves every caller.
     */
    private static final Gson gson = new Gson();

    /**
     * Null for null or empty input, and for text that is not JSON of that type.
     */
    public static <T> T jsonToBean(String json, Class<T> cls) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String beanToJson(Object bean) {
        return gson.toJson(bean);
    }

    public static String mapToJson(HashMap<String, Object> map) {
        return gson.toJson(map);
    }

    /**
     * Writes only the fields marked with @Expose.
     */
    public static String listToJsonByAnnotation(List<?> list) {
        // Every field without @Expose is skipped, so a bean with no annotated fields comes out as
        // an empty object.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(list);
    }
}
