/*
 * Keeps the JSON properties that no field maps. Jackson stores each one through set() and writes
 * them back through any(), and getOtherFields joins them for display.
 */
package com.obriro.database.execution.ui.explain.json;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.HashMap;
import java.util.Map;

public class OtherFieldsCollector {

    private final Map<String, Object> other = new HashMap<>();

    @JsonAnyGetter
    public Map<String, Object> any() {
        return other;
    }

    @JsonAnySetter
    public void set(String name, Object value) {
        other.put(name, value);
    }

    public String getOtherFields() {
        // This early return is needed because delete(-2, 0) on an empty builder would throw.
        if (other.isEmpty()) {
            return "";
        }

        StringBuilder otherStr = new StringBuilder();
        for (Map.Entry<String, Object> entry : other.entrySet()) {
            otherStr.append(entry.getKey()).append("=").append(entry.getValue().toString());
            otherStr.append("; ");
        }

        // Drops the final "; " separator, so "a=1; b=2; " becomes "a=1; b=2". Entries come in
        // HashMap order, not JSON order.
        otherStr.delete(otherStr.length() - 2, otherStr.length());

        return otherStr.toString();
    }
}
