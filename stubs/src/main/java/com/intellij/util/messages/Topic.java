// Stand-in for the IntelliJ Platform's Topic: a named listener interface of the message bus.
package com.intellij.util.messages;

public class Topic<L> {
    private final String name;
    private final Class<L> listenerClass;

    public Topic(String name, Class<L> listenerClass) {
        this.name = name;
        this.listenerClass = listenerClass;
    }

    public Topic(Class<L> listenerClass) {
        this(listenerClass.getSimpleName(), listenerClass);
    }

    public static <L> Topic<L> create(String name, Class<L> listenerClass) {
        return new Topic<>(name, listenerClass);
    }

    public Class<L> getListenerClass() {
        return listenerClass;
    }

    @Override
    public String toString() {
        return name;
    }
}
