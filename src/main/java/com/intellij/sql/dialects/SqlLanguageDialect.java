package com.intellij.sql.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.lang.Language;
import com.obriro.sql.dialects.generic.GenericSqlLanguageDialect;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/** A SQL language for one DBMS; the language of the queries of a data source. */
public abstract class SqlLanguageDialect extends Language {
  protected SqlLanguageDialect(@NotNull String id) {
    super(id);
  }

  /** @return the dialect used when a data source has no query language of its own */
  public static @NotNull Language getGenericDialect() {
    return GenericSqlLanguageDialect.INSTANCE;
  }

  public abstract @NotNull DatabaseDialect getDatabaseDialect();

  public abstract @NotNull Icon getIcon();

  public abstract @NotNull Dbms getDbms();
}
