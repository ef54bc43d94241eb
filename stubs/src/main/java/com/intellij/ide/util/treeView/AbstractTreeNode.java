// Stand-in for the IntelliJ Platform's AbstractTreeNode: a tree node over a value, with a presentation.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public abstract class AbstractTreeNode<T> {
    private final Project project;
    private T value;
    private AbstractTreeNode<?> parent;
    private final PresentationData presentation = new PresentationData();

    protected AbstractTreeNode(Project project, T value) {
        this.project = project;
        this.value = value;
    }

    public abstract Collection<? extends AbstractTreeNode<?>> getChildren();

    protected abstract void update(PresentationData presentation);

    /** Recomputes the presentation. */
    public boolean update() {
        update(presentation);
        return true;
    }

    public PresentationData getPresentation() {
        return presentation;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public Project getProject() {
        return project;
    }

    public AbstractTreeNode<?> getParent() {
        return parent;
    }

    public void setParent(AbstractTreeNode<?> parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        return String.valueOf(presentation.getPresentableText() != null ? presentation.getPresentableText() : value);
    }
}
