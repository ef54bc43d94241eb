/*
 * Pairs a project and a database session with a result panel built in the constructor and tied to
 * this context's disposal. The panel's UI is only created when a caller asks for the panel.
 */
package com.obriro.database.execution.ui.session;

import com.obriro.database.execution.ui.results.SessionResultPanel;
import com.obriro.database.execution2.DatabaseSession;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import org.jetbrains.annotations.NotNull;

public class SessionContext implements Disposable.Default {

    private final SessionResultPanel resultPanel;
    private final Project project;
    private final DatabaseSession session;

    public SessionContext(@NotNull Project project, @NotNull DatabaseSession session) {
        this.project = project;
        this.session = session;
        this.resultPanel = new SessionResultPanel(project, session);
        // Registering the panel as a child disposable means disposing this context also disposes
        // the panel.
        Disposer.register(this, resultPanel);
    }

    @NotNull
    public SessionResultPanel getResultPanel() {
        // createUI runs before every return, not just the first time the panel is fetched.
        resultPanel.createUI();
        return resultPanel;
    }

    @NotNull
    public Project getProject() {
        return project;
    }

    public DatabaseSession getSession() {
        return session;
    }
}
