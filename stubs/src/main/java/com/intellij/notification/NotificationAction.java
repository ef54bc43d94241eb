// Stand-in for the IntelliJ Platform's NotificationAction: an action offered by a notification.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public abstract class NotificationAction extends AnAction {
    private Notification notification;

    public NotificationAction(String text) {
        super(text);
    }

    public abstract void actionPerformed(AnActionEvent e, Notification notification);

    void setNotification(Notification n) {
        notification = n;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        actionPerformed(e, notification);
    }
}
