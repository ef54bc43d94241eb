package com.obriro.database.execution.ui.service.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Services view node of a file linked with a session (its parent node).
 */
public class VirtualFileNode extends AbstractTreeNode<VirtualFile> {
    public VirtualFileNode(@NotNull Project project, @NotNull VirtualFile file) {
        super(project, file);
    }

    @Override
    public @NotNull List<AbstractTreeNode<?>> getChildren() {
        return List.of();
    }

    @Override
    protected void update(@NotNull PresentationData presentation) {
        presentation.setPresentableText(getValue().getName());
        presentation.setTooltip(getValue().getPath());
    }
}
