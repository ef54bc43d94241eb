/*
 * Runs the single SQL statement under the caret of the active text editor. When the event carries
 * an editor and text is selected, it first offers the selection to the toolbar and stops if the
 * toolbar accepts it. Otherwise it saves the document, finds the statement at the caret inside a
 * read action, converts it through the toolbar's provider and executes it as a cursor run.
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
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class ExecuteAtCursor extends SqlToolbarAction {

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
        // The file editor must be a text editor, since both the selection and the caret are read
        // from its Editor.
        TextEditor textEditor = fileEditor instanceof TextEditor ? (TextEditor) fileEditor : null;
        if (virtualFile == null || toolbar == null || fileEditor == null || editor == null || textEditor == null) {
            return;
        }
        // Only events whose data context carries an EDITOR get the selection check; all other
        // events go straight to the caret lookup.
        boolean isExecutedWithEnter = e.getData(PlatformDataKeys.EDITOR) != null;
        if (isExecutedWithEnter) {
            String selectedText = textEditor.getEditor().getSelectionModel().getSelectedText();
            if (selectedText != null) {
                // If the toolbar declines the selection, execution falls through to the statement
                // at the caret.
                boolean isSelectionAccepted = toolbar.performExecuteSelected(e);
                if (isSelectionAccepted) {
                    return;
                }
            }
        }
        // The data source is checked only after the selection branch, so an accepted selection
        // never reaches this check.
        FileDocumentManager.getInstance().saveDocument(editor.getDocument());
        ExecutableFileProvider provider = toolbar.getProvider();
        JdbcDataSource dataSource = toolbar.getDataSource();
        if (dataSource == null) {
            DialogUtil.showDataSourceNotFoundError(project);
            return;
        }
        // Finding the caret statement reads PSI, so it runs in a read action; no statement at the
        // caret yields null, which the check below turns into a silent return.
        Executable executable = ReadAction.compute(() -> {
            ExecutableSqlStatement statement = PsiFileUtil.lookupSqlStatementAtCaret(textEditor.getEditor());
            return statement != null ? provider.toExecutable(statement, dataSource) : null;

        });
        if (executable == null) {
            return;
        }
        toolbar.execute(ExecutionType.CURSOR, executable);
    }
}
