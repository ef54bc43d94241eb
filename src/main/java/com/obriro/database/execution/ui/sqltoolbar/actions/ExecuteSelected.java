/*
 * Runs the text currently selected in the active text editor as one executable. After saving the
 * document and confirming a data source, it passes the raw selected text to the toolbar's
 * provider. It then links the result to the file's PSI with a smart pointer and executes it as a
 * selected run. File editors that are not text editors are ignored.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.execution.Executable;
import com.obriro.database.execution.ExecutionType;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.obriro.database.extensions.ExecutableFileProvider;
import com.obriro.database.util.LocatorUtil;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SmartPointerManager;

import org.jetbrains.annotations.NotNull;

public class ExecuteSelected extends SqlToolbarAction {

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
        // Only a TextEditor exposes the selection model used here, so any other file editor ends
        // the action without running anything.
        if (fileEditor instanceof TextEditor textEditor) {
            // The data source is checked before the selection, so a missing source is reported
            // even when nothing is selected.
            JdbcDataSource dataSource = toolbar.getDataSource();
            if (dataSource == null) {
                DialogUtil.showDataSourceNotFoundError(project);
                return;
            }
            String selectedText = textEditor.getEditor().getSelectionModel().getSelectedText();
            // No selection means nothing to run; unlike the cursor action, this one does not fall
            // back to the statement at the caret.
            if (selectedText == null) {
                return;
            }
            Executable executable = provider.toExecutable(virtualFile, selectedText, dataSource);
            if (executable == null) {
                return;
            }

            // The PSI file is needed only for the smart pointer; if it is missing, the executable
            // is dropped without running.
            PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
            if (psiFile == null) {
                return;
            }

            executable.setPointer(SmartPointerManager.createPointer(psiFile));
            toolbar.execute(ExecutionType.SELECTED, executable);
        }
    }
}
