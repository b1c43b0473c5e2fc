package com.evrovan.modulebus.routerbus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The route table of all modules: schema to class name. A query string on the schema is ignored
 * when looking it up.
 */
public class RouterGlobalSetting {

    private static final RouterGlobalSetting INSTANCE = new RouterGlobalSetting();

    private final Map<String, String> routes = new ConcurrentHashMap<>();

    private RouterGlobalSetting() {
    }

    public static RouterGlobalSetting getInstance() {
        return INSTANCE;
    }

    public void putItem(String schema, String className) {
        routes.put(schema, className);
    }

    /**
     * Null for an empty or unknown schema, or when the registered class is not in this build.
     */
    public Class<?> getClassBySchema(String schema) {
        if (Utils.textEmpty(schema)) {
            return null;
        }
        String className = routes.get(Utils.strip(schema));
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
