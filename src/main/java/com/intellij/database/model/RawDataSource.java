package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A data source that is not (yet) related to a persisted configuration entity.
 */
public interface RawDataSource extends DasDataSource {
  @Nullable String getGroupName();

  boolean isGlobal();

  /**
   * @return the name that distinguishes this data source
   */
  @NotNull String getDistinctiveName();

  /**
   * Defaults the display name to the distinctive name, so both show identical text unless
   * overridden.
   */
  @Override
  default @NotNull String getDisplayName() {
    return getDistinctiveName();
  }
}
