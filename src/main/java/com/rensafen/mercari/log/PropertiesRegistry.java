/*
 * Keeps LogProperty objects in one process-wide map by name. Registering an existing name replaces
 * the old entry, and get and unregister return null for a name that is not registered.
 */
package com.rensafen.mercari.log;

import com.rensafen.mercari.log.properties.LogProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple LogProperty registry.
 */
public class PropertiesRegistry {
    private static final Map<String, LogProperty> properties = new HashMap<>();

    public static void register(String name, LogProperty property) {
        properties.put(name, property);
    }

    public static LogProperty get(String name) {
        return properties.get(name);
    }

    public static LogProperty unregister(String name) {
        return properties.remove(name);
    }
}
