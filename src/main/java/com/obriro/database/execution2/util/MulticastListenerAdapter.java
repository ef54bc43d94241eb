package com.obriro.database.execution2.util;

import com.intellij.openapi.diagnostic.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Fans a listener interface out to several delegates: each call on the proxy listener is made on every delegate,
 * in the order they were added. A failing delegate is logged and does not stop the others.
 *
 * @param <T> the listener interface
 */
public final class MulticastListenerAdapter<T> {
    private static final Logger LOG = Logger.getInstance(MulticastListenerAdapter.class);

    @NotNull
    private final List<T> delegates = new CopyOnWriteArrayList<>();
    @NotNull
    private final T proxyListener;

    public MulticastListenerAdapter(@NotNull Class<T> listenerClass) {
        this.proxyListener = listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return ListenerProxies.objectMethod(proxy, method, args, "Multicast " + listenerClass.getSimpleName() + delegates);
                    }
                    for (T delegate : delegates) {
                        invokeSafely(delegate, method, args);
                    }
                    return ListenerProxies.defaultValue(method.getReturnType());
                }));
    }

    private static void invokeSafely(@NotNull Object delegate, @NotNull Method method, Object[] args) {
        try {
            method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            LOG.error("Listener " + delegate + " failed in " + method.getName(), e.getCause());
        } catch (IllegalAccessException e) {
            LOG.error("Listener " + delegate + " can't be called: " + method.getName(), e);
        }
    }

    public void addDelegateListener(@NotNull T listener) {
        delegates.add(listener);
    }

    public void removeDelegateListener(@NotNull T listener) {
        delegates.remove(listener);
    }

    /**
     * @return the listener that passes each call to all delegates.
     */
    @NotNull
    public T getProxyListener() {
        return proxyListener;
    }
}
