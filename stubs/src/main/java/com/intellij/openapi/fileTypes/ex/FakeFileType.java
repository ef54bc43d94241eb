// Stand-in for the IntelliJ Platform's FakeFileType: a file type of in-memory files, recognized by isMyFileType.
package com.intellij.openapi.fileTypes.ex;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FakeFileType implements FileType {
  public abstract boolean isMyFileType(VirtualFile file);
}
