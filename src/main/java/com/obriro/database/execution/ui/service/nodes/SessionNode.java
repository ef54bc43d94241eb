package com.obriro.database.execution.ui.service.nodes;

import com.obriro.database.Icons;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Services view node of a session: the files linked with it. Its content is the session's result panel.
 */
public class SessionNode extends AbstractTreeNode<DatabaseSession> {
    public SessionNode(@NotNull Project project, @NotNull DatabaseSession session) {
        super(project, session);
    }

    @Override
    public @NotNull List<VirtualFileNode> getChildren() {
        return DatabaseSessionManager.getInstance(getProject()).getFileAssociations(getValue()).stream()
                .map(file -> {
                    VirtualFileNode node = new VirtualFileNode(getProject(), file);
                    node.setParent(this);
                    return node;
                })
                .toList();
    }

    @Override
    protected void update(@NotNull PresentationData presentation) {
        DatabaseSession session = getValue();
        presentation.setPresentableText(session.getName());
        presentation.setIcon(session.isConnected() ? Icons.Elements.DATABASE_SESSION_CHECK : Icons.Elements.DATABASE_SESSION);
        presentation.setTooltip(session.isConnected() ? "Connected" : "Not connected");
    }
}
