package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.ObjectPath;
import com.intellij.psi.PsiElement;
import com.obriro.database.execution.ui.session.SessionFeature;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What differs between DBMSs in naming, quoting, features and presentation. One implementation per DBMS is registered
 * on {@link #EP} ({@code <dialect dbms="POSTGRES" implementationClass="..."/>}).
 */
public interface DatabaseDialect {
  DbmsExtension<DatabaseDialect> EP = new DbmsExtension<>("com.obriro.database.dialect");

  @NotNull Dbms getDbms();

  @NotNull String getDisplayName();

  boolean canUnquoteAlias(@NotNull String alias, @Nullable ObjectKind kind, boolean afterAS);

  int getJavaTypeForNativeType(@NotNull String nativeColumnTypeName);

  String getBinaryLiteralString(byte[] value);

  boolean supportsEmptyTables();

  boolean supportsInsertInto();

  boolean supportsTableInfo();

  boolean supportsCommonTableExpression();

  boolean supportsCatalog();

  boolean supportsSchema();

  boolean supportsTransaction();

  boolean similarTo(@NotNull DatabaseDialect dialect);

  boolean triggersIntrospection(@NotNull PsiElement element);

  /** @return the path that qualifies the object when referred to from {@code rel} (from everywhere for null) */
  @Nullable ObjectPath getQualificationPath(@NotNull DasObject obj, @Nullable DasObject rel);

  @NotNull String getQualifiedName(@NotNull DasObject obj, @Nullable DasObject rel, boolean quoted);

  /** @return the fully qualified name of the object */
  default @NotNull String getQualifiedName(@NotNull DasObject obj, boolean quoted) {
    return getQualifiedName(obj, null, quoted);
  }

  @NotNull String pathToString(@NotNull ObjectPath path, boolean quoted);

  /** @return the name as an escaped, quoted identifier */
  @NotNull String escapeAndQuoteName(@NotNull String name);

  boolean canAddSession();

  boolean canAssociateWithFile();

  /** @return the session settings shown for data sources of this DBMS */
  @NotNull List<SessionFeature> getVisibleFeatures();

  @NotNull String getArrayOpenBracket();

  @NotNull String getArrayCloseBracket();

  @NotNull String getArraySeparator();

  boolean canFilterOutInaccessibleObjects();

  /** @return the lower-case name of the kind in this DBMS's terms, e.g. "table" / "tables" */
  default @NotNull String getPresentableName(@NotNull ObjectKind kind, boolean plural) {
    return plural ? kind.getPluralPresentableName() : kind.getPresentableName();
  }
}
