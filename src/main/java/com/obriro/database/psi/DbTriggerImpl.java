/*
 * Wraps a trigger model object under its owning table element, forwarding events, turn and
 * condition to the delegate.
 */
package com.obriro.database.psi;

import com.intellij.database.model.DasTrigger;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.psi.DbTable;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbTriggerImpl extends DbObjectImpl<DasTrigger, DbTable> implements DasTrigger {

  public DbTriggerImpl(@NotNull DbTable parent, @NotNull DasTrigger trigger) {
    super(parent, trigger);
  }

  /**
   * The owning table is the parent element given at construction, not read from the delegate, so
   * callers get the PSI table wrapper rather than the raw model table.
   */
  @Override
  public @NotNull DbTable getTable() {
    return getParent();
  }

  @Override
  public @NotNull Set<TrigEvent> getEvents() {
    return getDelegate().getEvents();
  }

  @Override
  public @Nullable TrigTurn getTurn() {
    return getDelegate().getTurn();
  }

  @Override
  public @Nullable String getCondition() {
    return getDelegate().getCondition();
  }
}
