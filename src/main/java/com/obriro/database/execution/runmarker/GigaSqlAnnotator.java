/*
 * Attaches gutter markers to executable SQL statements in files that have a database session.
 * annotate is called per element but only acts on leaves that are the first child of their parent.
 * From such a leaf it walks up while each ancestor is itself a first child, annotating every
 * ExecutableSqlStatement it passes, so a statement is reached only from its first leaf. Statements
 * whose hasError is true get an error icon, and the others get an
 * ExecutableSqlStatementGutterRenderer bound to the session.
 */
package com.obriro.database.execution.runmarker;

import com.obriro.database.api.psi.ExecutableSqlStatement;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.intellij.icons.AllIcons;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class GigaSqlAnnotator implements Annotator {

    @Override
    public boolean isDumbAware() {
        return true;
    }

    @Override
    public void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder) {
        PsiFile file = element.getContainingFile();
        GutterIconRenderer errorIconRenderer = new ErrorGutterRenderer();
        Project project = file.getProject();

        DatabaseSessionManager sessionManager = DatabaseSessionManager.getInstance(project);
        // A file with no session gets no markers at all, not even the error marker.
        DatabaseSession session = sessionManager.findSessionByFile(file.getVirtualFile());
        if (session == null) {
            return;
        }

        // Any element with children, or any element that has a previous sibling, stops here; only
        // a leaf that starts its parent goes on to walk upward.
        if (element.getFirstChild() != null || element.getPrevSibling() != null) {
            return;
        }

        PsiElement parent = element.getParent();
        while (parent != null) {
            if (parent instanceof ExecutableSqlStatement statement) {
                if (statement.hasError()) {
                    holder.newSilentAnnotation(HighlightSeverity.INFORMATION)
                            .gutterIconRenderer(errorIconRenderer)
                            .create();
                } else {
                    holder.newSilentAnnotation(HighlightSeverity.INFORMATION)
                            .gutterIconRenderer(new ExecutableSqlStatementGutterRenderer(statement, session))
                            .create();
                }
            }

            // only the first leaf of a statement walks up to annotate it
            if (parent.getPrevSibling() != null) {
                return;
            }

            parent = parent.getParent();
        }
    }


    /**
     * Marker for statements whose hasError is true; it defines only an icon, with no click or
     * popup actions.
     */
    private static class ErrorGutterRenderer extends GutterIconRenderer {
        @Override
        public @NotNull Icon getIcon() {
            return AllIcons.General.Error;
        }

        @Override
        public boolean equals(Object obj) {
            // No two error renderers ever compare equal, not even an instance with itself;
            // hashCode is a constant 0.
            return false;
        }

        @Override
        public int hashCode() {
            return 0;
        }
    }
}
