/*
 * Describes MongoDB to the dialect layer. It reports no catalogs, schemas, transactions, extra
 * sessions or file association, and shows only three session features. For schemas, tables and
 * columns it uses DBMS-specific labels when the message bundle has them.
 */
package com.obriro.database.dialects.mongo;

import com.obriro.database.dialects.AbstractDatabaseDialect;
import com.obriro.database.execution.ui.session.SessionFeature;
import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoDatabaseDialect extends AbstractDatabaseDialect {
  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.MONGO;
  }

  @Override
  public boolean supportsCatalog() {
    return false;
  }

  @Override
  public boolean supportsSchema() {
    return false;
  }

  @Override
  public boolean supportsTransaction() {
    return false;
  }

  @Override
  public boolean canAddSession() {
    return false;
  }

  @Override
  public boolean canAssociateWithFile() {
    return false;
  }

  @Override
  public @NotNull List<SessionFeature> getVisibleFeatures() {
    // Only these three features are shown, returned as an immutable list.
    return List.of(SessionFeature.NAME, SessionFeature.AUTO_CONNECT, SessionFeature.DEFAULT_SESSION);
  }

  @Override
  public @NotNull String getPresentableName(@NotNull ObjectKind objectKind, boolean plural) {
    // The plural flag picks which bundle key the lookup is built from.
    String key = plural ? objectKind.myPluralPresentableKey : objectKind.mySingularPresentableKey;
    // schemas, tables and columns may have DBMS-specific names in the bundle, keyed by "<key>.<dbms name>"
    if (ObjectKind.SCHEMA == objectKind || ObjectKind.TABLE == objectKind || ObjectKind.COLUMN == objectKind) {
      // The lookup key is the base key, a dot, then the DBMS name; messageOrNull gives null when
      // no such entry exists.
      @Nullable String presentableName = objectKind.getBundle().messageOrNull("%s.%s".formatted(key, getDbms().getName()));
      if (presentableName != null) return presentableName;
    }
    // Other object kinds, and kinds with no DBMS-specific entry, use the base class's label.
    return super.getPresentableName(objectKind, plural);
  }
}
