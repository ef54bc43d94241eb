// Stand-in for com.intellij.openapi.fileTypes.LanguageFileType: a text file type of a language.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;

import javax.swing.Icon;

public abstract class LanguageFileType implements FileType {
  private final Language language;

  protected LanguageFileType(Language language) {
    this.language = language;
  }

  public final Language getLanguage() {
    return language;
  }

  @Override
  public String getDescription() {
    return getName();
  }

  @Override
  public Icon getIcon() {
    return null;
  }

  @Override
  public boolean isBinary() {
    return false;
  }
}
