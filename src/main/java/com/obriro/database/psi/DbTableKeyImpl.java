/*
 * Wraps a table key model object under its table element. Its column references and primary flag
 * come from the delegate and feed the shared key and index base class.
 */
package com.obriro.database.psi;

import com.intellij.database.model.DasTableKey;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.database.psi.DbTable;
import com.intellij.database.psi.DbTableKey;

import org.jetbrains.annotations.NotNull;

public class DbTableKeyImpl extends DbKeyIndexBaseImpl<DasTableKey> implements DbTableKey {
  public DbTableKeyImpl(DbTable tableElement, @NotNull DasTableKey key) {
    super(tableElement, key);
  }

  @Override
  protected MultiRef<? extends DasTypedObject> getDelegateColumnsRef() {
    return getDelegate().getColumnsRef();
  }

  @Override
  public boolean isPrimary() {
    return getDelegate().isPrimary();
  }

  /**
   * Depends only on isPrimary: primary keys get the lower value 1020 and every other key gets
   * 1030.
   */
  @Override
  public int getWeight() {
    return isPrimary() ? 1020 : 1030;
  }
}
