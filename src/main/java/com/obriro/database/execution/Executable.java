/*
 * Carries one statement to run: the SQL sent to the database, the text shown for it, parallel
 * lists of parameter names and values, an optional smart pointer back to the source PSI element
 * and a native-parameters flag. No constructor takes the pointer or the flag, so both are set
 * afterwards, and copyWithNewSql carries both over.
 */
package com.obriro.database.execution;

import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPsiElementPointer;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Executable {
  private final String sql;
  private final String plainText;
  private final List<Object> paramsValues;
  private final List<String> paramsNames;
  /**
   * Null until setPointer is called.
   */
  private SmartPsiElementPointer<PsiElement> pointer;

  private boolean nativeParams = false;

  /**
   * Names stay empty here, so getParamsNames returns an empty list even when getParams does not.
   */
  public Executable(@NotNull String sql, @NotNull String plainText, @NotNull List<Object> paramsValues) {
    this.sql = sql;
    this.plainText = plainText;
    this.paramsNames = Collections.emptyList();
    this.paramsValues = paramsValues;
  }

  public Executable(@NotNull String sql, @NotNull String plainText, @NotNull List<String> paramsNames, @NotNull List<Object> paramsValues) {
    this.sql = sql;
    this.plainText = plainText;
    this.paramsNames = paramsNames;
    this.paramsValues = paramsValues;
  }

  public Executable(@NotNull String sql, @NotNull String plainText) {
    this(sql, plainText, Collections.emptyList());
  }

  /**
   * The same string serves as both the SQL and the plain text.
   */
  public Executable(@NotNull String sql) {
    this(sql, sql, Collections.emptyList());
  }

  public @NotNull String getSql() {
    return sql;
  }

  public @NotNull String getPlainText() {
    return plainText;
  }

  public @NotNull List<Object> getParams() {
    return paramsValues;
  }

  public @NotNull List<String> getParamsNames() {
    return paramsNames;
  }

  @Nullable
  public SmartPsiElementPointer<PsiElement> getPointer() {
    return pointer;
  }

  public void setPointer(SmartPsiElementPointer<PsiElement> pointer) {
    this.pointer = pointer;
  }

  public boolean isNativeParams() {
    return nativeParams;
  }

  public void setNativeParams(boolean nativeParams) {
    this.nativeParams = nativeParams;
  }

  public Executable copyWithNewSql(String newNativeSql, String newPlainText) {
    // The copy shares the same name and value list objects rather than copying them, and the
    // pointer and flag must be set by hand because no constructor accepts them.
    Executable executable = new Executable(newNativeSql, newPlainText, this.paramsNames, this.paramsValues);
    executable.setPointer(this.pointer);
    executable.setNativeParams(this.nativeParams);
    return executable;
  }

  public Executable copyWithNewSql(String newNativeSql) {
    return copyWithNewSql(newNativeSql, newNativeSql);
  }
}
