package com.obriro.database.execution2.util;

import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

/**
 * Shared parts of the listener proxies: the {@code Object} methods and the value returned for non-void methods.
 */
final class ListenerProxies {
    private ListenerProxies() {
    }

    @Nullable
    static Object objectMethod(Object proxy, Method method, Object[] args, String description) {
        return switch (method.getName()) {
            case "equals" -> proxy == args[0];
            case "hashCode" -> System.identityHashCode(proxy);
            default -> description;
        };
    }

    @Nullable
    static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) return null;
        if (type == boolean.class) return false;
        if (type == char.class) return '\0';
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        return 0;
    }
}
