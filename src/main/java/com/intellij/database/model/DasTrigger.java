package com.intellij.database.model;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DasTrigger extends DasTableChild {
  @NotNull Set<TrigEvent> getEvents();

  @Nullable TrigTurn getTurn();

  @Nullable String getCondition();
}
