package com.obriro.database.execution.ui.service;

import com.obriro.database.datasource.ConnectableDataSource;
import com.obriro.database.execution.ui.session.SessionDto;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Links a file with another session (one whose dialect allows file association).
 */
public class ChangeFileAssociationDialog extends DialogWrapper {
    private final Project project;
    private final VirtualFile file;
    private final ComboBox<SessionDto> sessions = new ComboBox<>();
    private final List<DatabaseSession> choices;

    public ChangeFileAssociationDialog(@NotNull Project project, @Nullable DatabaseSession currentSession, @NotNull VirtualFile file) {
        super(project);
        this.project = project;
        this.file = file;
        @SuppressWarnings("rawtypes")
        Map<String, ? extends ConnectableDataSource> dsById = DataSourceManager.getDataSourcesMap(project, ConnectableDataSource.class);
        choices = DatabaseSessionManager.getInstance(project).findAll().stream()
                .filter(s -> dsById.get(s.getDataSourceUniqueId()) != null
                        && DatabaseDialect.EP.forDbms(dsById.get(s.getDataSourceUniqueId()).getDbms()).canAssociateWithFile())
                .sorted(DatabaseSession.nameAndDataSourceComparator(dsById::get))
                .toList();
        for (DatabaseSession session : choices) {
            sessions.addItem(new SessionDto(session, dsById.get(session.getDataSourceUniqueId()).getDisplayName()));
            if (session == currentSession) sessions.setSelectedIndex(sessions.getItemCount() - 1);
        }
        setTitle("Link '" + file.getName() + "' with Session");
        init();
    }

    @Override
    protected JComponent createCenterPanel() {
        return sessions;
    }

    @Override
    protected void doOKAction() {
        int index = sessions.getSelectedIndex();
        if (index >= 0) {
            DatabaseSessionManager.getInstance(project).setFileAssociation(choices.get(index), file);
            FileEditorManager.getInstance(project).updateFilePresentation(file);
        }
        super.doOKAction();
    }
}
