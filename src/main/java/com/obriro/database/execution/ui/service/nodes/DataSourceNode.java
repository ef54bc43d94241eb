package com.obriro.database.execution.ui.service.nodes;

import com.obriro.database.datasource.ConnectableDataSource;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Services view node of a data source: its sessions.
 */
@SuppressWarnings("rawtypes")
public class DataSourceNode extends AbstractTreeNode<ConnectableDataSource> {
    public DataSourceNode(@NotNull Project project, @NotNull ConnectableDataSource<?, ?> dataSource) {
        super(project, dataSource);
    }

    @Override
    public @NotNull List<SessionNode> getChildren() {
        return DatabaseSessionManager.getInstance(getProject()).findSessionByDataSourceId(getValue().getUniqueId()).stream()
                .sorted(DatabaseSession.NAME_COMPARATOR)
                .map(session -> new SessionNode(getProject(), session))
                .toList();
    }

    @Override
    protected void update(@NotNull PresentationData presentation) {
        presentation.setPresentableText(getValue().getDisplayName());
        presentation.setIcon(getValue().getDbms().getIcon());
    }
}
