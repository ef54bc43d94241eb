// Stand-in for com.intellij.openapi.fileTypes.FileTypeManager: the file type registry.
package com.intellij.openapi.fileTypes;

public class FileTypeManager extends FileTypeRegistry {
  public static FileTypeManager getInstance() {
    return (FileTypeManager) FileTypeRegistry.getInstance();
  }
}
