// Stand-in for the IntelliJ Platform's scratch RootType: a folder of scratch files, registered as com.intellij.scratch.rootType.
package com.intellij.ide.scratch;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

import javax.swing.Icon;

public abstract class RootType {
  private static final ExtensionPointName<RootType> ROOT_EP = ExtensionPointName.create("com.intellij.scratch.rootType");

  private final String id;
  private final String displayName;

  protected RootType(String id, String displayName) {
    this.id = id;
    this.displayName = displayName;
  }

  public static <T extends RootType> T findByClass(Class<T> aClass) {
    return ROOT_EP.findExtension(aClass);
  }

  public final String getId() {
    return id;
  }

  public final String getDisplayName() {
    return displayName;
  }

  public final boolean containsFile(VirtualFile file) {
    if (file == null) return false;
    Path root = Path.of(ScratchFileService.getInstance().getRootPath(this)).toAbsolutePath().normalize();
    return Path.of(file.getPath()).toAbsolutePath().normalize().startsWith(root);
  }

  public Language substituteLanguage(Project project, VirtualFile file) {
    return null;
  }

  public String substituteName(Project project, VirtualFile file) {
    return null;
  }

  public boolean isIgnored(Project project, VirtualFile file) {
    return false;
  }

  public Icon patchIcon(Icon baseIcon, VirtualFile file, int flags, Project project) {
    return baseIcon;
  }

  public Icon substituteIcon(Project project, VirtualFile file) {
    return null;
  }
}
