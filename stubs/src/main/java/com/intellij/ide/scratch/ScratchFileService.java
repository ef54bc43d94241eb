// Stand-in for the IntelliJ Platform's ScratchFileService: scratch files under <config>/scratches/<root id>.
package com.intellij.ide.scratch;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ScratchFileService {
  private static final ScratchFileService INSTANCE = new ScratchFileService();

  public enum Option {existing_only, create_if_missing, create_new_always}

  public static ScratchFileService getInstance() {
    return INSTANCE;
  }

  public String getRootPath(RootType rootType) {
    return Path.of(PathManager.getConfigPath(), "scratches", rootType.getId()).toString();
  }

  /** The file of the name under the root; a new one with a free name ("name_1"...) for create_new_always. */
  public VirtualFile findFile(RootType rootType, String pathName, Option option) throws IOException {
    Path root = Path.of(getRootPath(rootType));
    Path file = root.resolve(pathName);
    if (option == Option.create_new_always && Files.exists(file)) {
      int dot = pathName.lastIndexOf('.');
      String base = dot > 0 ? pathName.substring(0, dot) : pathName, ext = dot > 0 ? pathName.substring(dot) : "";
      for (int i = 1; Files.exists(file); i++) file = root.resolve(base + "_" + i + ext);
    }
    if (!Files.exists(file)) {
      if (option == Option.existing_only) return null;
      Files.createDirectories(root);
      Files.createFile(file);
    }
    return LocalFileSystem.getInstance().findFileByNioFile(file);
  }
}
