package reflection;

import app.reflect.Invocable;

public final class ReflectionUtils {
    /**
     * Number of arguments the invocable takes: one per parameter type.
     */
    public static int getParameterCount(Invocable<?> invocable) {
        return invocable.getParameterTypes().size();
    }
}
