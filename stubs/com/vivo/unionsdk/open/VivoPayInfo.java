/* Stand-in for vivo's union SDK (sign-in and billing), which cannot be had here: only the members the plug-in calls. */
package com.vivo.unionsdk.open;

import java.util.HashMap;
import java.util.Map;

/** A pay request: its fields by name. */
public class VivoPayInfo {
    private final Map<String, String> fields;

    public VivoPayInfo(Map<String, String> fields) {
        this.fields = new HashMap<>(fields);
    }

    public String get(String name) {
        return fields.get(name);
    }
}
