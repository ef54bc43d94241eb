// Stand-in for com.intellij.openapi.fileTypes.PlainTextFileType: the plain text file type (.txt).
package com.intellij.openapi.fileTypes;

public final class PlainTextFileType extends LanguageFileType {
  public static final PlainTextFileType INSTANCE = new PlainTextFileType();

  private PlainTextFileType() {
    super(PlainTextLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    return "PLAIN_TEXT";
  }

  @Override
  public String getDefaultExtension() {
    return "txt";
  }
}
