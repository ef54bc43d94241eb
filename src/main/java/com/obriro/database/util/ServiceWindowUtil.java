/*
 * Brings database sessions and their results into view in the IDE's services view, using the
 * project's session manager to look up sessions and their context objects. Selection targets
 * either a file node or a session node handled by DatabaseServiceContributor. Result panels are
 * taken from the session context only when it is a SessionContext.
 */
package com.obriro.database.util;

import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ui.results.SessionResultPanel;
import com.obriro.database.execution.ui.service.DatabaseServiceContributor;
import com.obriro.database.execution.ui.session.SessionContext;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.intellij.execution.services.ServiceViewManager;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServiceWindowUtil {

    private ServiceWindowUtil() {
        //util
    }

    public static void openContextServiceNode(@NotNull ExecutionContext context) {
        Project project = context.getProject();
        DatabaseSession contextSession = context.getSession();
        DatabaseSessionManager sessionManager = DatabaseSessionManager.getInstance(project)
        ;
        // Check if the file is still bound to the context's session
        DatabaseSession fileSession = sessionManager.findSessionByFile(context.getVirtualFile());
        // Sessions are compared by id. A file with no session, or with a different one, counts as
        // no longer bound.
        boolean stillSameSession = fileSession != null && fileSession.getId().equals(contextSession.getId());
        // When the file still belongs to the session, its own node is selected. Otherwise the
        // session node is selected, because the file now points to another session.
        if (stillSameSession) {
            ServiceViewManager.getInstance(project).select(context.getVirtualFile(),
                    DatabaseServiceContributor.class, true, true);
        } else {
            ServiceViewManager.getInstance(project).select(contextSession,
                    DatabaseServiceContributor.class, true, true);
        }
    }

    public static void openSessionConsole(@NotNull Project project, @NotNull DatabaseSession session) {
        Object sessionContext = DatabaseSessionManager.getInstance(project).getSessionContext(session);
        // The console is focused only when the session has a SessionContext, but the service view
        // node is selected in either case.
        if (sessionContext instanceof SessionContext context) {
            context.getResultPanel().focusOnConsole();
        }
        ServiceViewManager.getInstance(project).select(session, DatabaseServiceContributor.class, true, true);
    }

    public static @Nullable SessionResultPanel getResultPanel(@NotNull ExecutionContext context) {
        Project project = context.getProject();
        Object contextObject = DatabaseSessionManager.getInstance(project).getSessionContext(context.getSession());
        if (contextObject instanceof SessionContext sessionContext) {
            return sessionContext.getResultPanel();
        }
        // Returns null when the session's context object is not a SessionContext.
        return null;
    }

}
