// Stand-in for the IntelliJ Platform's FileContentUtil: makes the IDE parse files again.
package com.intellij.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class FileContentUtil {
  private FileContentUtil() {
  }

  /** Drops the PSI of the files (here: all PSI of the project) so that it is built again with current languages. */
  public static void reparseFiles(@NotNull Project project, @NotNull Collection<? extends VirtualFile> files, boolean includeOpenFiles) {
    PsiManager.getInstance(project).dropPsiCaches();
  }
}
