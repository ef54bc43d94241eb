// Stand-in for the IntelliJ Platform's DataManager: the data a component and its parents offer
// (UiDataProvider snapshots, nearest first), plus the project of the frame (or the only open one).
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.project.ProjectManager;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.HashMap;
import java.util.Map;

public class DataManager {
    private static final DataManager INSTANCE = new DataManager();
    /** Client property of a component (the launcher's frame) naming its project. */
    public static final String PROJECT = PlatformCoreDataKeys.PROJECT.getName();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public DataContext getDataContext() {
        return getDataContext(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
    }

    public DataContext getDataContext(Component component) {
        Map<String, Object> data = new HashMap<>();
        if (component != null) data.put(PlatformCoreDataKeys.CONTEXT_COMPONENT.getName(), component);
        for (Component c = component; c != null; c = c.getParent()) {
            if (c instanceof javax.swing.JComponent j && j.getClientProperty(PROJECT) != null) data.putIfAbsent(PROJECT, j.getClientProperty(PROJECT));
            if (c instanceof UiDataProvider p) {
                p.uiDataSnapshot(new com.intellij.openapi.actionSystem.DataSink() {
                    public <T> void set(DataKey<T> key, T value) {
                        if (value != null) data.putIfAbsent(key.getName(), value);
                    }
                });
            }
        }
        var projects = ProjectManager.getInstance().getOpenProjects();
        if (projects.length == 1) data.putIfAbsent(PROJECT, projects[0]);
        return data::get;
    }
}
