// Stand-in for com.intellij.openapi.fileTypes.FileType: a kind of file (name, extension, icon).
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public interface FileType {
  String getName();

  String getDescription();

  String getDefaultExtension();

  Icon getIcon();

  boolean isBinary();
}
