// Stand-in for the IntelliJ Platform's CodeStyleSettings: the project's code style; default indent of 4.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.fileTypes.FileType;

import org.jetbrains.annotations.Nullable;

public class CodeStyleSettings {
  public int getIndentSize(@Nullable FileType fileType) {
    return 4;
  }
}
