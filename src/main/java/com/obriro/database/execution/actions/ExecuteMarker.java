/*
 * Runs the one PSI element this action was created for through the SQL toolbar of the current
 * editor. It saves the editor's document, checks that the toolbar has a session and a data source,
 * and turns the element into an Executable with the toolbar's file provider. It then executes that
 * Executable as a MARKER execution. Each missing piece ends the action, but only a missing session
 * or data source shows an error dialog.
 */
package com.obriro.database.execution.actions;

import com.obriro.database.execution.Executable;
import com.obriro.database.execution.ExecutionType;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.obriro.database.execution.ui.sqltoolbar.actions.SqlToolbarAction;
import com.obriro.database.extensions.ExecutableFileProvider;
import com.obriro.database.util.LocatorUtil;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.model.RawDataSource;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class ExecuteMarker extends SqlToolbarAction {

  /**
   * The text and description come from the dynamic database bundle, shared by all instances.
   */
  private static final DatabaseDynamicBundle bundle = DatabaseDynamicBundle.INSTANCE;
  /**
   * Fixed at construction; every invocation executes this same element.
   */
  private final PsiElement element;

  public ExecuteMarker(@NotNull PsiElement element) {
    super(bundle.getMessage("action.ExecuteMarker.text"),
        bundle.getMessage("action.ExecuteMarker.description"),
        AllIcons.Actions.Execute);
    this.element = element;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = LocatorUtil.getProject(e);
    VirtualFile file = LocatorUtil.getVirtualFile(e);
    Editor editor = LocatorUtil.getEditor(e);
    SqlToolbar sqlToolbar = getSqlToolbar(e);

    // Any missing context ends the action without a message.
    if (file == null || project == null || editor == null || sqlToolbar == null) {
      return;
    }

    // Saving first writes unsaved edits to the file before the element is converted and executed.
    FileDocumentManager.getInstance().saveDocument(editor.getDocument());

    ExecutableFileProvider fileProvider = sqlToolbar.getProvider();

    // The session check comes before the data source lookup, so a toolbar lacking both shows only
    // the no-session error.
    if (sqlToolbar.getSession() == null) {
      DialogUtil.showNoSessionError(project);
      return;
    }

    RawDataSource dataSource = sqlToolbar.getDataSource();
    if (dataSource == null) {
      DialogUtil.showDataSourceNotFoundError(project);
      return;
    }

    // A null Executable means the provider could not convert this element; nothing runs and no
    // message is shown.
    Executable executable = fileProvider.toExecutable(element, dataSource);
    if (executable == null) {
      return;
    }

    sqlToolbar.execute(ExecutionType.MARKER, executable);
  }
}
