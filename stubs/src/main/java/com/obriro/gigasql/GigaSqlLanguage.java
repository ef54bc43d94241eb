// Stand-in for the GIGA-SQL language plugin: the language "GIGA-SQL" and its file type (.sql).
package com.obriro.gigasql;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;

public final class GigaSqlLanguage extends Language {
  public static final GigaSqlLanguage INSTANCE = new GigaSqlLanguage();

  private GigaSqlLanguage() {
    super("GIGA-SQL");
  }

  /** Registered as {@code <fileType implementationClass="com.obriro.gigasql.GigaSqlLanguage$FileType" fieldName="INSTANCE"/>}. */
  public static final class FileType extends LanguageFileType {
    public static final FileType INSTANCE = new FileType();

    private FileType() {
      super(GigaSqlLanguage.INSTANCE);
    }

    @Override
    public String getName() {
      return "GIGA-SQL";
    }

    @Override
    public String getDefaultExtension() {
      return "sql";
    }
  }
}
