// Stand-in for the IntelliJ Platform's ParserDefinition: builds the PSI of files of one language. Registered as
// <extensions defaultExtensionNs="com.intellij"><lang.parserDefinition implementationClass="..."/>; its language is
// the one of getFileNodeType().
package com.intellij.lang;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ParserDefinition {
  ExtensionPointName<ParserDefinition> EP_NAME = new ExtensionPointName<>("com.intellij.lang.parserDefinition");

  @NotNull IFileElementType getFileNodeType();

  @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider);

  /** @return the parser definition registered for the language, or null */
  static @Nullable ParserDefinition forLanguage(@NotNull Language language) {
    for (ParserDefinition definition : EP_NAME.getExtensionList()) {
      if (definition.getFileNodeType().getLanguage() == language) return definition;
    }
    return null;
  }
}
