/*
 * Wraps a schema child model object together with its parent element and adds nothing beyond the
 * shared base class behaviour.
 */
package com.obriro.database.psi;

import com.intellij.database.model.DasSchemaChild;
import com.intellij.database.psi.DbElement;

import org.jetbrains.annotations.NotNull;

public class DbSchemaChildImpl extends DbObjectImpl<DasSchemaChild, DbElement> implements DasSchemaChild {
  public DbSchemaChildImpl(DbElement parent, @NotNull DasSchemaChild delegate) {
    super(parent, delegate);
  }
}
