// Stand-in for the IntelliJ Platform's EditorNotificationProvider (plugin.xml <editorNotificationProvider
// implementation=..>): a panel shown above a file's editor when it is opened.
package com.intellij.ui;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import java.util.function.Function;

public interface EditorNotificationProvider {
  /** @return what makes the panel for an editor of the file, or null if the file gets none */
  Function<? super FileEditor, ? extends JComponent> collectNotificationData(Project project, VirtualFile file);
}
