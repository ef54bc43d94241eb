// Stand-in for the IntelliJ Platform's MessageBus: syncPublisher calls reach every subscriber at once,
// on this bus and on the buses of its children (an application's bus reaches its projects' buses).
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class MessageBus {
    final List<MessageBusConnection> connections = new ArrayList<>();
    private final List<MessageBus> children = new ArrayList<>();
    private final MessageBus parent;
    /** Supplies lazily the listeners declared for a topic (plugin.xml applicationListeners/projectListeners). */
    private final Function<Topic<?>, List<Object>> declaredListeners;

    public MessageBus(MessageBus parent, Function<Topic<?>, List<Object>> declaredListeners) {
        this.parent = parent;
        this.declaredListeners = declaredListeners;
        if (parent != null) synchronized (parent) { parent.children.add(this); }
    }

    public MessageBusConnection connect() {
        MessageBusConnection c = new MessageBusConnection(this);
        synchronized (this) {
            connections.add(c);
        }
        return c;
    }

    public MessageBusConnection connect(Disposable parentDisposable) {
        MessageBusConnection c = connect();
        Disposer.register(parentDisposable, c);
        return c;
    }

    public void dispose() {
        synchronized (this) {
            connections.clear();
        }
        if (parent != null) synchronized (parent) { parent.children.remove(this); }
    }

    private void collect(Topic<?> topic, List<Object> into) {
        into.addAll(declaredListeners.apply(topic)); // not under the bus lock: listeners may be created now
        List<MessageBus> kids;
        synchronized (this) {
            for (MessageBusConnection c : connections) {
                for (Object[] s : c.subscriptions) if (s[0] == topic) into.add(s[1]);
            }
            kids = new ArrayList<>(children);
        }
        for (MessageBus child : kids) child.collect(topic, into);
    }

    @SuppressWarnings("unchecked")
    public <L> L syncPublisher(Topic<L> topic) {
        Class<L> c = topic.getListenerClass();
        return (L) Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> System.identityHashCode(proxy);
                    default -> "Publisher(" + topic + ")";
                };
            }
            method.setAccessible(true);
            List<Object> handlers = new ArrayList<>();
            collect(topic, handlers);
            for (Object h : handlers) {
                try {
                    method.invoke(h, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            return null;
        });
    }
}
