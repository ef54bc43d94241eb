/*
 * Contract for reading result-set rows as Object arrays by one-based page, by tail or in full. The
 * create factory picks the implementation from the cursor type: a forward-only cursor gets the
 * caching storage, and any other type gets the passthrough storage that repositions the cursor.
 * Each overload that takes a progress handler returns null when the handler cancels; each overload
 * without one returns a non-null list.
 */
package com.obriro.database.execution2.datasetstorage;

import com.obriro.database.execution2.ColumnMetaData;
import com.intellij.database.Dbms;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataSetStorage {

  static @NotNull DataSetStorage create(final @NotNull ResultSet resultSet, final @NotNull Dbms dbms, final @NotNull List<ColumnMetaData> columnMetaData)
      throws SQLException {

    // A forward-only cursor cannot move back, so rows must be kept in memory; the other cursor
    // types support the last and absolute calls the passthrough storage relies on.
    return resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY
        ? new CachingDataSetStorageImpl(resultSet, dbms, columnMetaData)
        : new PassthroughDataSetStorageImpl(resultSet, dbms, columnMetaData);
  }

  /**
   * firstRow is one-based; numRow is positive or -1 for all remaining rows.
   */
  @Nullable
  List<Object[]> getRows(int firstRow, int numRow, @Nullable Function<Integer, Boolean> cancelAwareProgressHandler) throws SQLException;

  @NotNull
  List<Object[]> getRows(int firstRow, int numRow) throws SQLException;

  @NotNull
  List<Object[]> getLastRows(int numRow) throws SQLException;

  @Nullable
  List<Object[]> getLastRows(int numRow, @Nullable Function<Integer, Boolean> cancelAwareProgressHandler) throws SQLException;

  @Nullable
  List<Object[]> getAllRows(@Nullable Function<Integer, Boolean> cancelAwareProgressHandler) throws SQLException;

  @NotNull
  List<Object[]> getAllRows() throws SQLException;

  boolean isResultSetModifiable() throws SQLException;

  boolean isAllRowsFetchedFromResultSet();

  int getTotalRowCount();

  /**
   * Lets a caller report rows deleted or inserted through the result set; only the passthrough
   * storage overrides it, to adjust its count.
   */
  default void onResultSetRowsUpdated(final int rowsDeleted, final int rowsInserted) {
    // do nothing by default
  }

  @Nullable
  SQLWarning getWarnings();

}
