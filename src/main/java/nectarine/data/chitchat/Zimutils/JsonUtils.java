/*
 * Tells whether text parses with fastjson to an object or an array.
 */
package nectarine.data.chitchat.Zimutils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class JsonUtils {

    /**
     * Whether the text is a JSON object or array.
     */
    public static boolean isJson(String text) {
        try {
            Object value = JSON.parse(text);
            // A bare value such as "123" parses to a number and gives false. Malformed text throws
            // and is caught below.
            return value instanceof JSONObject || value instanceof JSONArray;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean isValidJson(String text) {
        return isJson(text);
    }
}
