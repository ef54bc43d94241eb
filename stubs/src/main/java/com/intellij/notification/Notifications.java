// Stand-in for the IntelliJ Platform's Notifications: the application topic every shown notification is published on.
package com.intellij.notification;

import com.intellij.util.messages.Topic;

public interface Notifications {
    Topic<Notifications> TOPIC = new Topic<>("Notifications", Notifications.class);

    void notify(Notification notification);
}
