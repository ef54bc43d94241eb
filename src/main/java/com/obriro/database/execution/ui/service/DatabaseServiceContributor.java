package com.obriro.database.execution.ui.service;

import com.obriro.database.Icons;
import com.obriro.database.execution.ui.service.nodes.DataSourceManagerNode;
import com.obriro.database.execution.ui.service.nodes.SessionNode;
import com.obriro.database.execution.ui.service.nodes.VirtualFileNode;
import com.obriro.database.execution.ui.session.SessionContext;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.execution.services.ServiceViewContributor;
import com.intellij.execution.services.ServiceViewDescriptor;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.project.Project;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "Database" root of the Services view: data source managers, their data sources, sessions and linked files.
 * A session (or a file linked with it) shows the session's result panel.
 */
public class DatabaseServiceContributor implements ServiceViewContributor<AbstractTreeNode<?>> {
    private final ActionGroup toolbar = new DatabaseServiceToolbar();

    @Override
    public @NotNull ServiceViewDescriptor getViewDescriptor(@NotNull Project project) {
        return new ServiceViewDescriptor() {
            @Override
            public PresentationData getPresentation() {
                PresentationData presentation = new PresentationData();
                presentation.setPresentableText("Database");
                presentation.setIcon(Icons.DBMS_16);
                return presentation;
            }

            @Override
            public ActionGroup getToolbarActions() {
                return toolbar;
            }
        };
    }

    @Override
    public @NotNull List<AbstractTreeNode<?>> getServices(@NotNull Project project) {
        return DataSourceManager.getManagers(project).stream()
                .map(manager -> new DataSourceManagerNode(project, manager))
                .filter(node -> !node.getDataSources().isEmpty())
                .<AbstractTreeNode<?>>map(node -> node)
                .toList();
    }

    @Override
    public @NotNull ServiceViewDescriptor getServiceDescriptor(@NotNull Project project, @NotNull AbstractTreeNode<?> node) {
        return new ServiceViewDescriptor() {
            @Override
            public PresentationData getPresentation() {
                node.update();
                return node.getPresentation();
            }

            @Override
            public @Nullable JComponent getContentComponent() {
                AbstractTreeNode<?> sessionNode = node instanceof VirtualFileNode ? node.getParent() : node;
                if (sessionNode instanceof SessionNode session
                        && DatabaseSessionManager.getInstance(project).getSessionContext(session.getValue()) instanceof SessionContext context) {
                    return context.getResultPanel();
                }
                return null;
            }

            @Override
            public ActionGroup getToolbarActions() {
                return toolbar;
            }
        };
    }
}
