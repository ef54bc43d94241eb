/*
 * Runs one statement, or cancels it, when its gutter marker or popup entry is invoked.
 * actionPerformed needs the project, file, editor and file editor from the event, and the
 * SqlToolbar stored on the file editor; if any of them is missing it does nothing. When the
 * session is idle, it saves the document and turns the statement into an Executable through the
 * toolbar's provider and data source. It then hands that Executable to the toolbar as a MARKER
 * execution with the chosen results target. When the session is busy, it only cancels, and only if
 * this statement's status is EXECUTING.
 */
package com.obriro.database.execution.runmarker;

import com.obriro.database.execution.Executable;
import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ExecutionType;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.extensions.ExecutableFileProvider;
import com.obriro.database.util.LocatorUtil;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.database.model.RawDataSource;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.awt.Toolkit;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ExecutableStatementGutterAction extends AnAction {
    private final DatabaseSession session;
    private final PsiElement psiElement;
    private final ExecutionContext.ResultsTarget resultsTarget;

    public ExecutableStatementGutterAction(@NotNull DatabaseSession session,
                                           @NotNull PsiElement psiElement,
                                           ExecutionContext.ResultsTarget target) {
        // Only EDITOR_TAB gets the editor-area text; every other target, BY_SETTINGS included,
        // gets the services-window text.
        super(target == ExecutionContext.ResultsTarget.EDITOR_TAB
                        ? "Execute and Open in Editor Area"
                        : "Execute and Open in Services Window",
                null,
                AllIcons.Actions.Execute);

        this.session = session;
        this.psiElement = psiElement;
        this.resultsTarget = target;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }
        VirtualFile sourceFile = LocatorUtil.getVirtualFile(e);
        Editor editor = LocatorUtil.getEditor(e);
        FileEditor fileEditor = LocatorUtil.getFileEditor(e);
        if (sourceFile == null || fileEditor == null || editor == null) {
            return;
        }
        SqlToolbar sqlToolbar = fileEditor.getUserData(ExecutionKeys.SQL_TOOLBAR_KEY);
        if (sqlToolbar == null) {
            return;
        }

        ExecutionStatus status = psiElement.getUserData(ExecutionKeys.EXECUTION_STATUS);
        if (status == null) {
            status = ExecutionStatus.READY;
        }

        DatabaseSessionManager sessionManager = DatabaseSessionManager.getInstance(project);
        // Busy state is read once, so the run branch and the cancel branch never both happen in
        // one call; a click while busy on a statement that is not EXECUTING does nothing.
        boolean isSessionBusy = sessionManager.isBusy(session);

        if (!isSessionBusy) {
            // The modifiers must equal the menu shortcut mask exactly, which is Cmd on macOS and
            // Ctrl elsewhere; the same click with Shift also held does not count.
            boolean isPressedKeyWithInvertedTabPolicy = e.getInputEvent() != null
                    && e.getInputEvent().getModifiersEx() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
            ExecutionContext.ResultsTarget target = resultsTarget;
            // Only the plain-click action (BY_SETTINGS) is inverted; popup entries keep their
            // explicit target.
            if (isPressedKeyWithInvertedTabPolicy && this.resultsTarget == ExecutionContext.ResultsTarget.BY_SETTINGS) {
                target = ExecutionContext.ResultsTarget.BY_SETTINGS_INVERTED;
            }

            // Unsaved editor changes are written to the file before the statement is turned into
            // an executable.
            FileDocumentManager.getInstance().saveDocument(editor.getDocument());

            ExecutableFileProvider provider = sqlToolbar.getProvider();
            RawDataSource dataSource = sqlToolbar.getDataSource();
            // Without a data source on the toolbar, the user sees an error dialog and nothing
            // runs.
            if (dataSource == null) {
                DialogUtil.showDataSourceNotFoundError(project);
                return;
            }

            Executable executable = provider.toExecutable(psiElement, dataSource);
            // The provider can decline the element, in which case the click silently does nothing.
            if (executable == null) {
                return;
            }
            sqlToolbar.execute(ExecutionType.MARKER, List.of(executable),
                    Map.of(ExecutionContext.RESULT_TARGET, target));
        }

        if (isSessionBusy && status == ExecutionStatus.EXECUTING) {
            sqlToolbar.cancelExecute();
        }
    }
}
