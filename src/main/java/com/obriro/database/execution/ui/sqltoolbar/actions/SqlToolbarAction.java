/*
 * Base class for the SQL toolbar's actions. It gives each action an id taken from its class name
 * and a shared way to find the toolbar for an event, and it runs the actions' update step on a
 * background thread.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.obriro.database.util.LocatorUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.util.NlsActions;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SqlToolbarAction extends AnAction {
  public SqlToolbarAction() {
  }

  public SqlToolbarAction(@Nullable @NlsActions.ActionText String text, @Nullable @NlsActions.ActionDescription String description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  /**
   * Example: an instance of SessionSelectItemNew yields "SessionSelectItemNew". Every instance of
   * one class shares the same id.
   */
  @NotNull
  public String getId() {
    return this.getClass().getSimpleName();
  }

  /**
   * Looks in the event's data context first, then in the user data of the event's file editor.
   * Returns null if neither holds a toolbar or no file editor is found.
   */
  @Nullable
  protected SqlToolbar getSqlToolbar(@NotNull AnActionEvent e) {
    SqlToolbar sqlToolbar = e.getData(ExecutionKeys.SQL_TOOLBAR);
    if (sqlToolbar == null) {
      final FileEditor fileEditor = LocatorUtil.getFileEditor(e);
      if (fileEditor != null) {
        sqlToolbar = fileEditor.getUserData(ExecutionKeys.SQL_TOOLBAR_KEY);
      }
    }

    return sqlToolbar;
  }

  /**
   * BGT lets the platform call update off the UI thread, so update code in subclasses must not
   * touch Swing components directly.
   */
  @NotNull
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }
}
