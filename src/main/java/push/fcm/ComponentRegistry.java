/*
 * Holds one shared registry, built in the static initialiser, whose insertion-ordered component
 * set is handed to every caller of getComponents.
 */
package push.fcm;

import java.util.LinkedHashSet;
import java.util.Set;

import components.Component;

public final class ComponentRegistry {
    public static final ComponentRegistry instance;

    private static final Set<Object> registeredObjects;

    private static final Set<Component> components;

    private ComponentRegistry() {
    }

    public final Set<Component> getComponents() {
        // Returns the live set itself, so callers add to and read the same collection.
        return components;
    }

    static {
        ComponentRegistry registry = new ComponentRegistry();
        instance = registry;
        registeredObjects = new LinkedHashSet();
        components = new LinkedHashSet();
    }
}
