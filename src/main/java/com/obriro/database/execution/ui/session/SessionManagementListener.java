/*
 * Deprecated callback interface with one method for session-change notifications.
 */
package com.obriro.database.execution.ui.session;

@Deprecated()
public interface SessionManagementListener {
    void onSessionChanged();
}
