// Stand-in for the IntelliJ Platform's ServiceEventListener: events that make the Services view reload a contributor.
package com.intellij.execution.services;

import com.intellij.util.messages.Topic;

public interface ServiceEventListener {
  Topic<ServiceEventListener> TOPIC = new Topic<>("services topic", ServiceEventListener.class);

  void handle(ServiceEvent event);

  enum EventType { RESET, SERVICE_ADDED, SERVICE_REMOVED, SERVICE_CHANGED }

  final class ServiceEvent {
    public final EventType type;
    public final Object target;
    public final Class<?> contributorClass;

    private ServiceEvent(EventType type, Object target, Class<?> contributorClass) {
      this.type = type;
      this.target = target;
      this.contributorClass = contributorClass;
    }

    public static ServiceEvent createResetEvent(Class<?> contributorClass) {
      return new ServiceEvent(EventType.RESET, contributorClass, contributorClass);
    }

    public static ServiceEvent createEvent(EventType type, Object target, Class<?> contributorClass) {
      return new ServiceEvent(type, target, contributorClass);
    }
  }
}
