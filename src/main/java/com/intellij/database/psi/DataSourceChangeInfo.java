package com.intellij.database.psi;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** What an edit of a data source changed; sent with {@link DataSourceManager.Listener#dataSourceChanged}. */
public final class DataSourceChangeInfo {
  private final Set<Change> myChanges;

  public DataSourceChangeInfo(@NotNull Set<Change> changes) {
    myChanges = changes.isEmpty() ? EnumSet.noneOf(Change.class) : EnumSet.copyOf(changes);
  }

  public @NotNull Set<Change> getChanges() {
    return myChanges;
  }

  /** @return true if at least one of the given changes happened */
  public boolean containsAny(Change @NotNull ... changes) {
    for (Change change : changes) {
      if (myChanges.contains(change)) return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return "DataSourceChangeInfo" + myChanges;
  }

  public enum Change {
    NAME, URL, USER, DB_TYPE, MANAGER
  }
}
