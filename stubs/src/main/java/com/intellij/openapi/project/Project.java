// Stand-in for the IntelliJ Platform's Project: an opened project folder with its services.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.VirtualFile;

public interface Project extends ComponentManager {
    String getName();

    /** The project folder, with '/' separators. */
    String getBasePath();

    /** The project's .idea/misc.xml, or null while it does not exist. */
    VirtualFile getProjectFile();

    boolean isDefault();
}
