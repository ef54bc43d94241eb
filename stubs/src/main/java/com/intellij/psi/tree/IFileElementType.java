// Stand-in for the IntelliJ Platform's IFileElementType: the element type of a whole file of a language.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

import org.jetbrains.annotations.NotNull;

public class IFileElementType extends IElementType {
  public IFileElementType(@NotNull Language language) {
    super("FILE", language);
  }
}
