// Stand-in for the IntelliJ Platform's OpenFileAction (File > Open): picks a file of the project and opens it in
// the editor area.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JFileChooser;

public class OpenFileAction extends AnAction {
    public OpenFileAction() {
        super("Open...");
    }

    @Override
    public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(e.getProject() != null);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();
        JFileChooser chooser = new JFileChooser(project.getBasePath());
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return;
        VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(chooser.getSelectedFile());
        if (file != null) FileEditorManager.getInstance(project).openFile(file, true);
    }
}
