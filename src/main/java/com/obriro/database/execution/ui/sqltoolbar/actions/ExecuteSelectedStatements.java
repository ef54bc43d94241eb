/*
 * Runs every whole SQL statement that overlaps the selection in the active text editor, rather
 * than the selected text itself. It saves the document, collects the statements of the file's PSI,
 * and keeps those whose text range strictly intersects the selection. It converts each kept
 * statement through the toolbar's provider, in the order collectSqlStatements returns them, and
 * executes the list as a selected-statements run.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.api.psi.ExecutableSqlStatement;
import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.execution.Executable;
import com.obriro.database.execution.ExecutionType;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.obriro.database.extensions.ExecutableFileProvider;
import com.obriro.database.util.LocatorUtil;
import com.obriro.database.util.PsiFileUtil;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ExecuteSelectedStatements extends SqlToolbarAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = LocatorUtil.getProject(e);
        if (project == null) {
            return;
        }
        VirtualFile virtualFile = LocatorUtil.getVirtualFile(e);
        SqlToolbar toolbar = getSqlToolbar(e);
        FileEditor fileEditor = LocatorUtil.getFileEditor(e);
        Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
        if (virtualFile == null || toolbar == null || fileEditor == null || editor == null) {
            return;
        }
        FileDocumentManager.getInstance().saveDocument(editor.getDocument());
        ExecutableFileProvider provider = toolbar.getProvider();
        PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
        if (psiFile == null) {
            return;
        }
        JdbcDataSource dataSource = toolbar.getDataSource();
        // The data source is checked before the editor type and the selection, so a missing source
        // is reported even when nothing would run.
        if (dataSource == null) {
            DialogUtil.showDataSourceNotFoundError(project);
            return;
        }
        if (fileEditor instanceof TextEditor textEditor) {
            SelectionModel selectionModel = textEditor.getEditor().getSelectionModel();
            // A selection is required; without one, the action ends before any statements are
            // collected.
            if (selectionModel.getSelectedText() == null) {
                return;
            }
            List<ExecutableSqlStatement> executableSqlStatements = PsiFileUtil.collectSqlStatements(psiFile);
            List<Executable> statements = new ArrayList<>();
            // The selection offsets and the statements' text ranges are read in one read action,
            // so both refer to the same document state while they are matched.
            ReadAction.run(() -> {
                int selectionStart = selectionModel.getSelectionStart();
                int selectionEnd = selectionModel.getSelectionEnd();
                executableSqlStatements.forEach(st -> {
                    TextRange textRange = st.getTextRange();
                    // intersectsStrict needs real overlap, not just a shared boundary. With a
                    // selection of 10 to 20, a statement spanning 0 to 10 is skipped, while one
                    // spanning 0 to 11 is kept.
                    if (textRange.intersectsStrict(selectionStart, selectionEnd)) {
                        statements.add(provider.toExecutable(st, dataSource));
                    }
                });
            });
            // If the selection touches no statement, the list stays empty and nothing runs.
            if (statements.isEmpty()) {
                return;
            }

            toolbar.execute(ExecutionType.SELECTED_STATEMENTS, statements);
        }
    }
}
