package com.obriro.database.execution;

import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.util.GigaSql;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * Listener for file closing events to manage database session associations with opened files.
 */
public class ExecutableFileListener implements FileEditorManagerListener {
  
  /**
   * Handles file closing events to clean up database session associations.
   * 
   * @param manager the file editor manager
   * @param file the file being closed
   */
  @Override
  public void fileClosed(@NotNull FileEditorManager manager, @NotNull VirtualFile file) {
    // Only GigaSql files carry session associations.
    if(!GigaSql.isGigaSqlFile(file)) return;
    
    // Only LightVirtualFile instances drop their association on close. Other files keep it.
    if(file instanceof LightVirtualFile) {
      Boolean closingToReopen = file.getUserData(FileEditorManagerImpl.CLOSING_TO_REOPEN);
      boolean isSplitAction = isFromSplitAction();
      
      // A close flagged as closing-to-reopen keeps the association, so the reopened editor still
      // finds its session.
      if (!Boolean.TRUE.equals(closingToReopen)) {
        final FileEditor[] editors = manager.getEditors(file);
        // The association is dropped only when no editor for the file is left and the close did
        // not come from a split action.
        if (editors.length == 0 && !isSplitAction) {
          DatabaseSessionManager sessionManager = DatabaseSessionManager.getInstance(manager.getProject());
          DatabaseSession session = sessionManager.findSessionByFile(file);
          if (session != null) {
            sessionManager.removeFileAssociation(session, file);
          }
        }
      }
    }
  }
  
  /**
   * Checks if the current action is from a split action by examining the stack trace.
   * 
   * @return true if called from split action, false otherwise
   */
  private boolean isFromSplitAction() {
    // Any frame on the current thread whose class name contains "SplitAction" counts, so this
    // depends on the names of the calling classes.
    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
    for (StackTraceElement element : stack) {
      if (element.getClassName().contains("SplitAction")) {
        return true;
      }
    }
    return false;
  }
}
