/*
 * Wraps a table model object as a table PSI element under its parent, forwarding the system and
 * temporary flags straight to the delegate field.
 */
package com.obriro.database.psi;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasTable;
import com.intellij.database.psi.DbColumn;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbTable;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbTableImpl extends DbObjectImpl<DasTable, DbElement> implements DbTable {
  public DbTableImpl(@NotNull DbElement parent, @NotNull DasTable delegate) {
    super(parent, delegate);
  }

  @NotNull
  @Override
  public StringBuilder getDocumentationBase() {
    throw new UnsupportedOperationException("Not implemented yet");
  }

  @Override
  public boolean isSystem() {
    return delegate.isSystem();
  }

  @Override
  public boolean isTemporary() {
    return delegate.isTemporary();
  }

  /**
   * Column attributes are looked up on the raw model: a PSI column wrapper is first unwrapped to
   * its delegate, while any other column, including null, is passed on as is.
   */
  @NotNull
  @Override
  public Set<DasColumn.Attribute> getColumnAttrs(@Nullable DasColumn column) {
    //noinspection DataFlowIssue
    return delegate.getColumnAttrs(column instanceof DbColumn ? (DasColumn) ((DbColumn) column).getDelegate() : column);
  }
}
