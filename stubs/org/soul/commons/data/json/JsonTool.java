// Stand-in for the org.soul framework's JsonTool (not served by any registry): the called members
// only, over Jackson.
package org.soul.commons.data.json;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonTool {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toJson(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            throw new IllegalArgumentException("toJson failed", e);
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            throw new IllegalArgumentException("fromJson failed: " + json, e);
        }
    }
}
