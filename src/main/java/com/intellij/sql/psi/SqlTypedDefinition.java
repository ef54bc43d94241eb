/*
 * Marks a SQL definition that has a data type, optionally written as a type element, and supplies
 * shared array helpers.
 */
package com.intellij.sql.psi;

import com.intellij.database.model.DasTypedObject;
import com.intellij.util.ArrayFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqlTypedDefinition extends SqlDefinition, DasTypedObject, SqlDasTypeAwareElement {
  SqlTypedDefinition[] EMPTY_ARRAY = new SqlTypedDefinition[0];
  /**
   * A request for zero elements returns the shared EMPTY_ARRAY, so empty results allocate nothing.
   */
  ArrayFactory<SqlTypedDefinition> ARRAY_FACTORY = count -> count == 0 ? EMPTY_ARRAY : new SqlTypedDefinition[count];

  @Nullable
  SqlTypeElement getTypeElement();

  @NotNull
  @Deprecated(forRemoval = true)
  default SqlType getSqlType() {
    // Every call gives UNKNOWN, so this method carries no real type information.
    return SqlType.UNKNOWN;
  }
}
