/*
 * Turns session connect, disconnect and connection-failure events into notifications shown in the
 * project passed to the constructor. Each handler builds an HTML message naming the session and
 * its data source, with both names escaped, and posts it through one fixed notification group.
 * Successful events are posted as information and failures as errors.
 */
package com.obriro.database.execution2;

import com.obriro.database.util.DataSourceUtil;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnstableApiUsage")
class NotifyingDatabaseSessionListener implements DatabaseSessionListener {

    /**
     * Used as the group id on every lookup, so it must match a notification group registered with
     * the platform.
     */
    private static final String NOTIFICATION_GROUP = "Database Session Manager";

    private final Project project;

    public NotifyingDatabaseSessionListener(final @NotNull Project project) {
        this.project = project;
    }

    @Override
    public void onSessionConnected(final @NotNull DatabaseSession session) {
        // Notification content is rendered as HTML, so the names go through escapeXmlEntities; a
        // session named a<b would otherwise break the markup.
        NotificationGroupManager.getInstance().getNotificationGroup(NOTIFICATION_GROUP)
                .createNotification(
                        "Session connected",
                        String.format(
                                "Session <i>\"%s\"</i> successfully connected to data source \"%s\"",
                                StringUtil.escapeXmlEntities(session.getName()),
                                StringUtil.escapeXmlEntities(this.getDataSourceName(session))
                        ),
                        NotificationType.INFORMATION
                )
                .notify(this.project);
    }

    @Override
    public void onSessionDisconnected(final @NotNull DatabaseSession session) {
        NotificationGroupManager.getInstance().getNotificationGroup(NOTIFICATION_GROUP)
                .createNotification(
                        "Session disconnected",
                        String.format(
                                "Session <i>\"%s\"</i> successfully disconnected from data source \"%s\"",
                                StringUtil.escapeXmlEntities(session.getName()),
                                StringUtil.escapeXmlEntities(this.getDataSourceName(session))
                        ),
                        NotificationType.INFORMATION
                )
                .notify(this.project);
    }

    @Override
    public void onSessionConnectionFailed(
            final @NotNull DatabaseSession session,
            final @NotNull Throwable throwable
    ) {
        // The throwable's message is escaped the same way as the names, since it is embedded in
        // the same HTML content.
        NotificationGroupManager.getInstance().getNotificationGroup(NOTIFICATION_GROUP)
                .createNotification(
                        "Session connection failed",
                        String.format(
                                "Session <i>\"%s\"</i> could not connect to data source \"%s\"%s",
                                StringUtil.escapeXmlEntities(session.getName()),
                                StringUtil.escapeXmlEntities(this.getDataSourceName(session)),
                                StringUtils.isNotBlank(throwable.getMessage()) ? ("<br/><u>Details</u><br/>" + StringUtil.escapeXmlEntities(throwable.getMessage())) : ""
                        ),
                        NotificationType.ERROR
                )
                .notify(this.project);
    }

    private @NotNull String getDataSourceName(final @NotNull DatabaseSession session) {
        return DataSourceUtil.getDataSourceDisplayNameBySession(this.project, session);
    }
}
