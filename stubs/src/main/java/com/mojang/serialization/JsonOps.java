// Stand-in for com.mojang.serialization.JsonOps: Gson JsonElement as a data format.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the library's JsonOps, which implements the whole DynamicOps interface, this stub only
 * converts to and from plain Java values.
 */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement fromPlain(Object plain) {
        if (plain instanceof Map<?, ?> map) {
            JsonObject json = new JsonObject();
            map.forEach((k, v) -> json.add((String) k, fromPlain(v)));
            return json;
        }
        if (plain instanceof List<?> list) {
            JsonArray json = new JsonArray();
            list.forEach(v -> json.add(fromPlain(v)));
            return json;
        }
        if (plain instanceof Number n) return new JsonPrimitive(n);
        if (plain instanceof Boolean b) return new JsonPrimitive(b);
        return plain == null ? JsonNull.INSTANCE : new JsonPrimitive(plain.toString());
    }

    @Override
    public Object toPlain(JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            json.getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), toPlain(e.getValue())));
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            json.getAsJsonArray().forEach(e -> list.add(toPlain(e)));
            return list;
        }
        if (json.isJsonNull()) return null;
        JsonPrimitive p = json.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? p.getAsNumber() : p.getAsString();
    }
}
