/*
 * Describes a view of one execution result that is a disposable session listener and exposes its
 * title, icon, project, execution context, result key and editor file. The defaults let it move
 * between a session's result panel and an editor tab.
 */
package com.obriro.database.execution.ui;

import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ui.editor.ResultViewFile;
import com.obriro.database.execution.ui.session.SessionContext;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionListener;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ResultViewer extends Disposable , DatabaseSessionListener {

  @NotNull
  String getTitle();
  @NotNull
  String getTooltip();
  @NotNull
  Icon getIcon();
  @NotNull
  Project getProject();
  @NotNull
  ExecutionContext getExecutionContext();
  @NotNull
  Object getResultKey();

  @Nullable
  JComponent getPreferredFocusedComponent();

  @NotNull
  ResultViewFile getResultViewFile();

  default boolean isModified(){
    return false;
  }

  default void moveToServiceTab(){
    DatabaseSession session = this.getExecutionContext().getSession();
    Object sessionContext = DatabaseSessionManager.getInstance(getProject()).getSessionContext(session);
    // The viewer is attached only when the session manager holds a SessionContext for this
    // session; any other context, or null, leaves it where it is.
    if(sessionContext instanceof SessionContext){
      ((SessionContext)sessionContext).getResultPanel().attachResultViewer(this);
    }
  }

  /**
   * Does nothing by default; implementations override it to adapt themselves to an editor tab.
   */
  default void moveToEditorTab(@NotNull ResultViewFile editorFile){
  }
  @NotNull
  default JComponent getComponent(){
    // Assumes the implementing class is itself a JComponent; otherwise this cast throws
    // ClassCastException.
    return (JComponent) this;
  }

}
