/*
 * Finds executable SQL statements in the PSI tree of a file: either all top-level statements, or
 * the one around the editor caret. Statements whose hasError is true are never returned. The caret
 * lookup resolves the file from the editor document under a read action, then scans backwards from
 * the caret.
 */
package com.obriro.database.util;

import com.obriro.database.api.psi.ExecutableSqlStatement;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiFileUtil {
    private PsiFileUtil() {}

    /**
     * Each top-level child contributes at most one statement, found by descending through first
     * children; a null file gives an empty list.
     */
    public static @NotNull List<ExecutableSqlStatement> collectSqlStatements(PsiFile psiFile) {
        List<ExecutableSqlStatement> sqlStatements = new ArrayList<>();

        if (psiFile != null) {
            for (PsiElement rootElements : psiFile.getChildren()) {
                ExecutableSqlStatement found = findSqlStatements(rootElements);
                if (found != null && !found.hasError()) {
                    sqlStatements.add(found);
                }
            }
        }

        return sqlStatements;
    }

    /**
     * Returns the element itself if it is a statement. Otherwise it follows only the first child
     * at each level until a statement or a leaf is reached, so statements under later siblings are
     * not found.
     */
    private static ExecutableSqlStatement findSqlStatements(@NotNull PsiElement rootElement) {
        if (rootElement instanceof ExecutableSqlStatement) {
            return (ExecutableSqlStatement) rootElement;
        }

        PsiElement[] children;
        while ((children = rootElement.getChildren()).length > 0) {
            if (children[0] instanceof ExecutableSqlStatement child) {
                return child;
            }

            rootElement = children[0];
        }

        return null;
    }

    public static @Nullable ExecutableSqlStatement lookupSqlStatementAtCaret(@NotNull Editor editor) {
        Project project = editor.getProject();
        if (project == null) {
            return null;
        }

        Document document = editor.getDocument();
        PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);

        PsiFile file = ReadAction.compute(() -> documentManager.getPsiFile(document));
        if (file == null) {
            return null;
        }

        int offset = editor.getCaretModel().getOffset();
        // The visual column bounds the scan to column + 1 offsets; for example, column 3 tries
        // offsets o, o-1, o-2 and o-3, where o is the caret offset.
        int lineOffset = editor.getCaretModel().getVisualPosition().getColumn();

        // Walk back along the line from the caret until an enclosing statement is found
        do {
            PsiElement current = file.findElementAt(offset);

            if (current != null) {
                PsiElement parent = current.getParent();

                // Climbs ancestors up to the file. The nearest enclosing statement ends the
                // search, and if that statement has errors, null is returned without trying
                // earlier offsets.
                while (parent != null && !(parent instanceof PsiFile)) {
                    if (parent instanceof ExecutableSqlStatement executableSqlStatement) {
                        if (executableSqlStatement.hasError()) {
                            return null;
                        }

                        return executableSqlStatement;
                    }

                    parent = parent.getParent();
                }
            }

            offset--;
        } while (--lineOffset >= 0);

        return null;
    }

}
