// Stand-in for the IntelliJ Platform's FileEditorManagerImpl: editors by file, shown as tabs of the
// launcher frame's editor area when there is one.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.idea.ApplicationImpl;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.*;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.*;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.*;
import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileEditorManagerImpl extends FileEditorManagerEx {
    public static final Key<Boolean> CLOSING_TO_REOPEN = Key.create("CLOSING_TO_REOPEN");
    private final Project project;
    private final Map<VirtualFile, FileEditor> open = new LinkedHashMap<>();
    private VirtualFile selected;
    /** The tab of each editor: the editor with the notification panels of plugin.xml's editorNotificationProviders above it. */
    private final Map<FileEditor, JComponent> tabs = new HashMap<>();

    public FileEditorManagerImpl(Project project) {
        this.project = project;
    }

    @Override
    public Project getProject() {
        return project;
    }

    private JTabbedPane area() {
        return project.getUserData(Main.EDITOR_AREA);
    }

    @Override
    public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
        FileEditor editor;
        synchronized (this) {
            editor = open.get(file);
            if (editor == null) {
                FileEditorProvider provider = TextEditorProvider.getInstance();
                for (Object p : ApplicationImpl.getInstance().getExtensions("com.intellij.fileEditorProvider")) {
                    if (((FileEditorProvider) p).accept(project, file)) {
                        provider = (FileEditorProvider) p;
                        break;
                    }
                }
                FileEditor fileEditor = editor = provider.createEditor(project, file);
                open.put(file, editor);
                class Tab extends JPanel implements UiDataProvider {
                    Tab() {
                        super(new BorderLayout());
                    }

                    /** What the platform's editor tab gives actions: its project, file, file editor and text editor. */
                    public void uiDataSnapshot(DataSink sink) {
                        sink.set(CommonDataKeys.PROJECT, project);
                        sink.set(CommonDataKeys.VIRTUAL_FILE, file);
                        sink.set(PlatformCoreDataKeys.FILE_EDITOR, fileEditor);
                        if (fileEditor instanceof TextEditor t) sink.set(CommonDataKeys.EDITOR, t.getEditor());
                    }
                }
                JPanel tab = new Tab();
                JPanel notifications = new JPanel(new java.awt.GridLayout(0, 1));
                for (Object p : ApplicationImpl.getInstance().getExtensions("com.intellij.editorNotificationProvider")) {
                    var data = ((com.intellij.ui.EditorNotificationProvider) p).collectNotificationData(project, file);
                    JComponent panel = data == null ? null : data.apply(editor);
                    if (panel != null) notifications.add(panel);
                }
                tab.add(notifications, BorderLayout.NORTH);
                tab.add(editor.getComponent(), BorderLayout.CENTER);
                tabs.put(editor, tab);
                JTabbedPane area = area();
                if (area != null) addTab(area, file, editor);
                project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileOpened(this, file);
            }
            selected = file;
        }
        JTabbedPane area = area();
        if (area != null) area.setSelectedComponent(tabs.get(editor));
        JComponent focus = editor.getPreferredFocusedComponent();
        // after the click or key that opened it, as the platform's focus request comes
        if (focusEditor && focus != null) SwingUtilities.invokeLater(focus::requestFocus);
        return new FileEditor[]{editor};
    }

    private void addTab(JTabbedPane area, VirtualFile file, FileEditor editor) {
        area.addTab(file.getName(), tabs.get(editor));
        JPanel tab = new JPanel(new BorderLayout(4, 0));
        tab.setOpaque(false);
        tab.add(new JLabel(file.getName()), BorderLayout.CENTER);
        JButton close = new JButton("x");
        close.setBorder(BorderFactory.createEmptyBorder());
        close.addActionListener(e -> closeFile(file));
        tab.add(close, BorderLayout.EAST);
        area.setTabComponentAt(area.indexOfComponent(tabs.get(editor)), tab);
    }

    @Override
    public void closeFile(VirtualFile file) {
        FileEditor editor;
        synchronized (this) {
            editor = open.remove(file);
            if (file.equals(selected)) selected = open.isEmpty() ? null : open.keySet().iterator().next();
        }
        if (editor == null) return;
        JTabbedPane area = area();
        if (area != null) area.remove(tabs.get(editor));
        synchronized (this) {
            tabs.remove(editor);
        }
        project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileClosed(this, file);
        Disposer.dispose(editor);
    }

    @Override
    public synchronized FileEditor[] getEditors(VirtualFile file) {
        FileEditor e = open.get(file);
        return e == null ? new FileEditor[0] : new FileEditor[]{e};
    }

    @Override
    public synchronized FileEditor[] getAllEditors() {
        return open.values().toArray(new FileEditor[0]);
    }

    @Override
    public synchronized VirtualFile[] getOpenFiles() {
        return open.keySet().toArray(new VirtualFile[0]);
    }

    @Override
    public synchronized FileEditor getSelectedEditor() {
        JTabbedPane area = area();
        if (area != null) {
            for (FileEditor e : open.values()) if (tabs.get(e) == area.getSelectedComponent()) return e;
        }
        return selected == null ? null : open.get(selected);
    }

    @Override
    public Editor getSelectedTextEditor() {
        return getSelectedEditor() instanceof TextEditor t ? t.getEditor() : null;
    }

    @Override
    public void updateFilePresentation(VirtualFile file) {
        JTabbedPane area = area();
        FileEditor e = open.get(file);
        if (area != null && e != null) area.setTitleAt(area.indexOfComponent(tabs.get(e)), file.getName());
    }
}
