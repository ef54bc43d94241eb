// Stand-in for the IntelliJ Platform's ToolWindowManager: the project's tool windows of plugin.xml
// (<toolWindow id= factoryClass= anchor=>), each filled by its factory when first asked for.
package com.intellij.openapi.wm;

import com.intellij.idea.ComponentManagerImpl;
import com.intellij.idea.PluginXml;
import com.intellij.execution.services.ServiceViewManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;
import com.intellij.openapi.util.Key;
import org.jdom.Element;

import java.util.LinkedHashMap;
import java.util.Map;

public class ToolWindowManager {
    private static final Key<ToolWindowManager> KEY = Key.create("ToolWindowManager");
    private final Project project;
    private final Map<String, ToolWindow> windows = new LinkedHashMap<>();

    private ToolWindowManager(Project project) {
        this.project = project;
    }

    public static synchronized ToolWindowManager getInstance(Project project) {
        ToolWindowManager m = project.getUserData(KEY);
        if (m == null) project.putUserData(KEY, m = new ToolWindowManager(project));
        return m;
    }

    /** The ids of the tool windows that plugin.xml registers. */
    public String[] getToolWindowIds() {
        java.util.List<String> ids = new java.util.ArrayList<>(((ComponentManagerImpl) project).xml().extensions("com.intellij.toolWindow").stream()
                .map(e -> e.getAttributeValue("id")).toList());
        // the platform's Services tool window, when some plugin contributes to it
        if (ServiceViewManager.hasContributors()) ids.add(ServiceViewManager.TOOL_WINDOW_ID);
        return ids.toArray(String[]::new);
    }

    /** The tool window holding the focus, or null. */
    public synchronized String getActiveToolWindowId() {
        java.awt.Component f = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        for (ToolWindow w : windows.values()) {
            if (f != null && javax.swing.SwingUtilities.isDescendingFrom(f, w.getComponent())) return w.getId();
        }
        return null;
    }

    public synchronized ToolWindow getToolWindow(String id) {
        ToolWindow w = windows.get(id);
        if (w != null || id == null) return w;
        for (Element e : ((ComponentManagerImpl) project).xml().extensions("com.intellij.toolWindow")) {
            if (!id.equals(e.getAttributeValue("id"))) continue;
            ToolWindowFactory f = (ToolWindowFactory) ((ComponentManagerImpl) project).create(PluginXml.load(e.getAttributeValue("factoryClass")));
            if (!f.shouldBeAvailable(project)) return null;
            windows.put(id, w = new ToolWindow(id, e.getAttributeValue("anchor", "left")));
            f.createToolWindowContent(project, w);
        }
        if (w == null && id.equals(ServiceViewManager.TOOL_WINDOW_ID) && ServiceViewManager.hasContributors()) {
            windows.put(id, w = new ToolWindow(id, "bottom"));
            w.getContentManager().addContent(new Content(ServiceViewManager.getInstance(project).getComponent(), ""));
        }
        return w;
    }
}
