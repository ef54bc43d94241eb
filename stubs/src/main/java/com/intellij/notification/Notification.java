// Stand-in for the IntelliJ Platform's Notification: logged, and published on Notifications.TOPIC
// (the launcher's frame shows it).
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class Notification {
    private static final Logger LOG = Logger.getInstance(Notification.class);
    private final String groupId, title, content;
    private final NotificationType type;
    private final List<AnAction> actions = new ArrayList<>();

    public Notification(String groupId, String title, String content, NotificationType type) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public NotificationType getType() {
        return type;
    }

    public List<AnAction> getActions() {
        return actions;
    }

    public Notification addAction(AnAction action) {
        actions.add(action);
        if (action instanceof NotificationAction na) na.setNotification(this);
        return this;
    }

    public void expire() {
    }

    public void notify(Project project) {
        String text = "[" + groupId + "] " + (title == null || title.isEmpty() ? "" : title + ": ") + content;
        switch (type) {
            case ERROR -> LOG.warn(text);
            case WARNING -> LOG.warn(text);
            default -> LOG.info(text);
        }
        ApplicationManager.getApplication().getMessageBus().syncPublisher(Notifications.TOPIC).notify(this);
    }
}
