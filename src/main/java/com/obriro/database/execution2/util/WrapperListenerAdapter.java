package com.obriro.database.execution2.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps a listener into a proxy that changes how its calls are made: later on the event dispatch thread,
 * or only while a condition holds. Calls made through the proxy return nothing (listener methods are void).
 */
public final class WrapperListenerAdapter {
    private static final Logger LOG = Logger.getInstance(WrapperListenerAdapter.class);

    private WrapperListenerAdapter() {
    }

    /**
     * @return a listener that makes each call later on the event dispatch thread (in the default modality state).
     */
    @NotNull
    public static <T> T invokeLater(@NotNull Class<T> listenerClass, @NotNull T listener) {
        return wrap(listenerClass, listener, "invokeLater",
                call -> ApplicationManager.getApplication().invokeLater(call, ModalityState.defaultModalityState()));
    }

    /**
     * @return a listener that makes each call later on the event dispatch thread, even while a modal dialog is shown.
     */
    @NotNull
    public static <T> T invokeLaterInAnyState(@NotNull Class<T> listenerClass, @NotNull T listener) {
        return wrap(listenerClass, listener, "invokeLaterInAnyState",
                call -> ApplicationManager.getApplication().invokeLater(call, ModalityState.any()));
    }

    /**
     * @return a listener that makes each call at once, but only if the condition holds for the listener at that time.
     */
    @NotNull
    public static <T> T conditional(@NotNull Class<T> listenerClass, @NotNull T listener, @NotNull Predicate<? super T> condition) {
        return wrap(listenerClass, listener, "conditional", call -> {
            if (condition.test(listener)) {
                call.run();
            }
        });
    }

    @NotNull
    private static <T> T wrap(@NotNull Class<T> listenerClass, @NotNull T listener, @NotNull String mode,
                              @NotNull Consumer<Runnable> dispatcher) {
        return listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return ListenerProxies.objectMethod(proxy, method, args, mode + "(" + listener + ")");
                    }
                    dispatcher.accept(() -> invoke(listener, method, args));
                    return ListenerProxies.defaultValue(method.getReturnType());
                }));
    }

    private static void invoke(@NotNull Object listener, @NotNull Method method, @Nullable Object[] args) {
        try {
            method.invoke(listener, args);
        } catch (InvocationTargetException e) {
            LOG.error("Listener " + listener + " failed in " + method.getName(), e.getCause());
        } catch (IllegalAccessException e) {
            LOG.error("Listener " + listener + " can't be called: " + method.getName(), e);
        }
    }
}
