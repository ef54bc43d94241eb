package com.obriro.database.execution.ui.service.nodes;

import com.obriro.database.Icons;
import com.obriro.database.datasource.ConnectableDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Services view node of a data source manager (project or global data sources): its connectable data sources.
 */
public class DataSourceManagerNode extends AbstractTreeNode<DataSourceManager<?>> {
    public DataSourceManagerNode(@NotNull Project project, @NotNull DataSourceManager<?> manager) {
        super(project, manager);
    }

    /** @return the connectable data sources of the manager */
    public @NotNull List<ConnectableDataSource<?, ?>> getDataSources() {
        return getValue().getDataSources().stream()
                .filter(ConnectableDataSource.class::isInstance)
                .<ConnectableDataSource<?, ?>>map(ds -> (ConnectableDataSource<?, ?>) ds)
                .toList();
    }

    @Override
    public @NotNull List<DataSourceNode> getChildren() {
        return getDataSources().stream().map(ds -> new DataSourceNode(getProject(), ds)).toList();
    }

    @Override
    protected void update(@NotNull PresentationData presentation) {
        presentation.setPresentableText(getValue().getManagerName());
        presentation.setIcon(Icons.DBMS_16);
    }
}
