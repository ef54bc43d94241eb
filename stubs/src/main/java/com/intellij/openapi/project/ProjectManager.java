// Stand-in for the IntelliJ Platform's ProjectManager: the open projects.
package com.intellij.openapi.project;

import com.intellij.idea.ApplicationImpl;

public final class ProjectManager {
    private static final ProjectManager INSTANCE = new ProjectManager();

    public static ProjectManager getInstance() {
        return INSTANCE;
    }

    public Project[] getOpenProjects() {
        return ApplicationImpl.getInstance().getOpenProjects().toArray(new Project[0]);
    }
}
