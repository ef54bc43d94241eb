// Stand-in for the IntelliJ Platform's NotificationGroupManager: the groups of plugin.xml <notificationGroup id=..>.
package com.intellij.notification;

import com.intellij.idea.ApplicationImpl;

public class NotificationGroupManager {
    private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();

    public static NotificationGroupManager getInstance() {
        return INSTANCE;
    }

    /** @return the group registered with this id, or null */
    public NotificationGroup getNotificationGroup(String id) {
        boolean registered = ApplicationImpl.getInstance().xml().extensions("com.intellij.notificationGroup").stream()
                .anyMatch(e -> id.equals(e.getAttributeValue("id")));
        return registered ? new NotificationGroup(id) : null;
    }
}
