// Stand-in for the IntelliJ Platform's ProjectUtil.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public final class ProjectUtil {
    public static VirtualFile guessProjectDir(Project project) {
        return project.getBasePath() == null ? null : LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
    }
}
