package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Creates and memoizes {@linkplain Initializer Initializers}.
 */
public final class AppInitializer {
    public static final Object LOCK = new Object();

    /**
     * Volatile lets threads that skip the lock see a fully constructed instance.
     */
    public static volatile AppInitializer instance;

    public final Context appContext;
    public final HashSet<Class<?>> discovered;
    public final HashMap<Class<?>, Object> created;

    /**
     * An {@link AppInitializer} singleton instance.
     *
     * @param context The {@link Context} to create {@linkplain Initializer Initializers}.
     * @return An {@link AppInitializer} singleton instance.
     */
    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                // Checked again under the lock because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    public AppInitializer(Context context) {
        // The application context is kept, not the caller's context. Only the first caller's
        // context is used.
        appContext = context.getApplicationContext();
        discovered = new HashSet<>();
        created = new HashMap<>();
    }

    /**
     * Collects every {@link Initializer} whose metadata entry carries the startup marker
     * string and initializes each one together with its dependencies.
     *
     * @param metadata The metadata holding class names as keys.
     */
    public final synchronized void initializeFromMetadata(Bundle metadata) {
        // Only entries whose value equals this resource string are collected. Null metadata does
        // nothing.
        String startupMarker = appContext.getString(2131820602);
        if (metadata != null) {
            try {
                HashSet<Class<?>> initializing = new HashSet<>();
                for (String key : metadata.keySet()) {
                    String value = metadata.getString(key, null);
                    if (startupMarker.equals(value)) {
                        // A key naming a missing class ends the whole run with
                        // StartupException. Classes that are not Initializers are skipped.
                        Class<?> component = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(component)) {
                            discovered.add(component);
                        }
                    }
                }
                // HashSet order is unspecified, but dependencies are still created before the
                // components that need them.
                for (Class<?> component : discovered) {
                    initializeComponent(component, initializing);
                }
            } catch (ClassNotFoundException exception) {
                throw new StartupException(exception);
            }
        }
    }

    /**
     * initializing holds the chain currently being built. A component reached again while still in
     * it is a cycle, for example A needs B and B needs A.
     */
    public final synchronized Object initializeComponent(Class<?> component,
                               HashSet<Class<?>> initializing) {
        try {
            if (androidx.tracing.Trace.isEnabled()) {
                Trace.beginSection(component.getSimpleName());
            }

            if (initializing.contains(component)) {
                String message = String.format("Cannot initialize %s. Cycle detected.",
                        component.getName());
                throw new IllegalStateException(message);
            }

            Object result;

            if (!created.containsKey(component)) {
                initializing.add(component);
                try {
                    // This requires a no-argument constructor. Any failure here or in a
                    // dependency, including a nested cycle error, is wrapped in
                    // StartupException.
                    Initializer<?> current =
                            (Initializer<?>) component.getDeclaredConstructor().newInstance();
                    List<Class<? extends Initializer<?>>> dependencies = current.dependencies();
    
                    if (!dependencies.isEmpty()) {
                        for (Class<? extends Initializer<?>> dependency : dependencies) {
                            if (!created.containsKey(dependency)) {
                                initializeComponent(dependency, initializing);
                            }
                        }
                    }
    
                    result = current.create(appContext);
                    initializing.remove(component);
    
                    // Looked up with containsKey, so a null result is still memoized and create
                    // runs once per class.
                    created.put(component, result);
                } catch (Throwable cause) {
                    throw new StartupException(cause);
                }
            } else {
                result = created.get(component);
            }

            return result;
        } finally {
            Trace.endSection();
        }
    }
}
