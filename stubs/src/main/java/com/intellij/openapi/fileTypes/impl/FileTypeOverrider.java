// Stand-in for com.intellij.openapi.fileTypes.impl.FileTypeOverrider: gives some files another file type.
package com.intellij.openapi.fileTypes.impl;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileTypeOverrider {
  FileType getOverriddenFileType(VirtualFile file);
}
