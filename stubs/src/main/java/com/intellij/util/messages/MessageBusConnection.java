// Stand-in for the IntelliJ Platform's MessageBusConnection: subscriptions that end together.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.List;

public final class MessageBusConnection implements Disposable {
    private final MessageBus bus;
    final List<Object[]> subscriptions = new ArrayList<>();

    MessageBusConnection(MessageBus bus) {
        this.bus = bus;
    }

    public <L> void subscribe(Topic<L> topic, L handler) {
        synchronized (bus) {
            subscriptions.add(new Object[]{topic, handler});
        }
    }

    public void disconnect() {
        synchronized (bus) {
            bus.connections.remove(this);
        }
    }

    @Override
    public void dispose() {
        disconnect();
    }
}
