package com.lanvebex.authoring.utils;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON response being built. A failure is recorded as an "error" entry; a creation records the
 * new object's physicalid as "pId".
 */
public class DMUResult {

    private static final String ERROR = "error";
    private static final String PID = "pId";

    private final Map<String, JsonValue> _entries = new LinkedHashMap<>();

    /**
     * @return the entries appended so far, in their order
     */
    public JsonObject getResponse() {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        _entries.forEach(builder::add);
        return builder.build();
    }

    /**
     * @return true until an "error" entry is appended
     */
    public boolean isOK() {
        return !_entries.containsKey(ERROR);
    }

    /**
     * Sets a text entry; a null value is a JSON null.
     */
    public void append(String key, String value) {
        _entries.put(key, (value == null) ? JsonValue.NULL : Json.createValue(value));
    }

    public void append(String key, String[] values) {
        _entries.put(key, Json.createArrayBuilder(Arrays.asList(values)).build());
    }

    /**
     * Sets an entry to a JSON object or array.
     */
    public void append(String key, JsonValue value) {
        _entries.put(key, value);
    }

    /**
     * Merges a sub-result in: its entries are added, but the parent keeps its own "pId".
     */
    public void append(JsonObject subResult) {
        subResult.forEach((key, value) -> {
            if (!(PID.equals(key) && _entries.containsKey(PID))) {
                _entries.put(key, value);
            }
        });
    }
}
