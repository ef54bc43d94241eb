// Stand-in for the IntelliJ Platform's ToolWindowFactory: fills a tool window registered in plugin.xml.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public interface ToolWindowFactory {
    void createToolWindowContent(Project project, ToolWindow toolWindow);

    default boolean shouldBeAvailable(Project project) {
        return true;
    }
}
