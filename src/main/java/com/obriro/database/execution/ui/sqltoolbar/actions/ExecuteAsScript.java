/*
 * Sends the whole file in the active editor to the toolbar as one script. After saving the
 * editor's document, it reads the file's bytes back in the file's own charset and asks the
 * toolbar's provider to wrap that text for the data source. It then attaches a smart pointer to
 * the file's PSI, so the executable stays linked to the file while it is edited.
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
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SmartPointerManager;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class ExecuteAsScript extends SqlToolbarAction {

    private static final Logger LOG = Logger.getInstance(ExecuteAsScript.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = LocatorUtil.getProject(e);
        if (project == null) {
            return;
        }
        VirtualFile virtualFile = LocatorUtil.getVirtualFile(e);
        SqlToolbar toolbar = getSqlToolbar(e);
        Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
        if (virtualFile == null || toolbar == null || editor == null) {
            return;
        }
        // The save must come before the read below, because the script text is taken from the
        // file's stored bytes, not from the editor document.
        FileDocumentManager.getInstance().saveDocument(editor.getDocument());
        ExecutableFileProvider provider = toolbar.getProvider();
        try {
            // Decoding with the file's charset keeps non-ASCII text intact; a read error jumps to
            // the IOException handler, and nothing runs.
            String content = new String(virtualFile.contentsToByteArray(), virtualFile.getCharset());
            JdbcDataSource dataSource = toolbar.getDataSource();
            if (dataSource == null) {
                DialogUtil.showDataSourceNotFoundError(project);
                return;
            }
            Executable executable = provider.toExecutable(virtualFile, content, dataSource);
            // A null result from the provider ends the action with nothing run.
            if (executable == null) {
                return;
            }

            // The PSI file is looked up only to build the smart pointer; if it cannot be found,
            // the script is not executed.
            PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
            if (psiFile == null) {
                return;
            }

            executable.setPointer(SmartPointerManager.createPointer(psiFile));
            toolbar.execute(ExecutionType.SCRIPT, executable);
        } catch (IOException ex) {
            LOG.warn("Can not read file");
        }
    }
}
