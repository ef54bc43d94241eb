// Stand-in for the IntelliJ Platform's ProjectExtensionPointName: a point whose extensions are made per project.
package com.intellij.openapi.extensions;

import com.intellij.openapi.project.Project;

import java.util.List;

public class ProjectExtensionPointName<T> {
    private final String name;

    public ProjectExtensionPointName(String name) {
        this.name = name;
    }

    public List<T> getExtensions(Project project) {
        return ExtensionPointName.list(name, project);
    }
}
