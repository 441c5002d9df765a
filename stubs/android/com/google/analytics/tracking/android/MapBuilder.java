/*
 * Stand-in for Google Analytics v3's MapBuilder, which no registry serves: builds the fields of one
 * hit.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> fields = new HashMap<String, String>();

    public static MapBuilder createException(String description, Boolean fatal) {
        MapBuilder builder = new MapBuilder();
        builder.fields.put("&t", "exception");
        builder.fields.put("&exd", description);
        builder.fields.put("&exf", String.valueOf(fatal));
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(fields);
    }
}
