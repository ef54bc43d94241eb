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

  /** The lexer, parser and composite PSI of a definition whose files are PsiFileBase */
  default @NotNull com.intellij.lexer.Lexer createLexer(com.intellij.openapi.project.Project project) {
    throw new UnsupportedOperationException();
  }

  default @NotNull PsiParser createParser(com.intellij.openapi.project.Project project) {
    throw new UnsupportedOperationException();
  }

  default @NotNull com.intellij.psi.tree.TokenSet getCommentTokens() {
    return com.intellij.psi.tree.TokenSet.EMPTY;
  }

  default @NotNull com.intellij.psi.tree.TokenSet getStringLiteralElements() {
    return com.intellij.psi.tree.TokenSet.EMPTY;
  }

  default @NotNull com.intellij.psi.PsiElement createElement(ASTNode node) {
    return new com.intellij.extapi.psi.ASTWrapperPsiElement(node);
  }

  /** @return the parser definition registered for the language, or null */
  static @Nullable ParserDefinition forLanguage(@NotNull Language language) {
    for (ParserDefinition definition : EP_NAME.getExtensionList()) {
      if (definition.getFileNodeType().getLanguage() == language) return definition;
    }
    // the host's own languages
    return language == com.intellij.json.JsonLanguage.INSTANCE ? new com.intellij.json.JsonParserDefinition() : null;
  }
}
