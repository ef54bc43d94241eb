/*
 * Shared base for storages that turn rows of a JDBC ResultSet into Object arrays. It holds the
 * result set, the DBMS, the column metadata and one warning collector for the storage's lifetime.
 * Subclasses validate one-based paging arguments with the ensure helpers at the start of each
 * read, place the cursor on a row, and then call fetchSingleRow, which converts every column and
 * gathers the warnings for that row.
 */
package com.obriro.database.execution2.datasetstorage;

import com.obriro.database.dataaccess.DataAccessProvider;
import com.obriro.database.execution2.ColumnMetaData;
import com.obriro.database.util.SQLWarningCollector;
import com.intellij.database.Dbms;
import com.intellij.openapi.diagnostic.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDataSetStorage implements DataSetStorage {

  private static final Logger LOG = Logger.getInstance(AbstractDataSetStorage.class);

  /**
   * Sentinel for numRow meaning "read to the end"; it is the only non-positive value
   * ensureValidNumRow accepts.
   */
  protected static final int NUM_ROW_ALL = -1;

  protected final @NotNull ResultSet resultSet;

  protected final @NotNull Dbms dbms;

  protected final @NotNull SQLWarningCollector warningCollector;

  protected final @NotNull List<ColumnMetaData> columnMetaData;

  public AbstractDataSetStorage(final @NotNull ResultSet resultSet, final @NotNull Dbms dbms, final @NotNull List<ColumnMetaData> columnMetaData) {
    this.resultSet = resultSet;
    this.dbms = dbms;
    // Each storage owns its collector; the subclasses reset it at the start of every read, so
    // getWarnings reflects the latest read only.
    this.warningCollector = new SQLWarningCollector();
    this.columnMetaData = columnMetaData;
  }

  @Override
  public @Nullable SQLWarning getWarnings() {
    return warningCollector.getWarnings();
  }

  protected static void ensureValidFirstRow(final int firstRow) {
    if (firstRow <= 0) {
      throw new IllegalArgumentException("firstRow (one-based)=" + firstRow);
    }
  }

  protected static void ensureValidNumRow(final int numRow) {
    // Zero is rejected, while -1 (NUM_ROW_ALL) passes.
    if (numRow <= 0 && numRow != NUM_ROW_ALL) {
      throw new IllegalArgumentException("numRow=" + numRow);
    }
  }

  protected static void ensureValidParams(final int firstRow, final int numRow) {
    ensureValidFirstRow(firstRow);
    ensureValidNumRow(numRow);

    // Math.addExact throws on int overflow, e.g. firstRow Integer.MAX_VALUE with numRow 1; with
    // NUM_ROW_ALL the sum cannot overflow because firstRow is at least 1.
    try { // overflow check
      Math.addExact(firstRow, numRow);
    } catch (final ArithmeticException ex) {
      throw new IllegalArgumentException("Exceeds cache maximum size! firstRow (one-based)="
          + firstRow + ", numRow=" + numRow);
    }
  }

  /**
   * Reads the row the cursor currently points at, so the caller must position the cursor first;
   * JDBC columns are one-based while the metadata list is zero-based, hence column - 1.
   */
  protected Object[] fetchSingleRow(final @NotNull DataAccessProvider dataAccessProvider)
      throws SQLException {
    final Object[] data = new Object[columnMetaData.size()];

    for (int column = 1; column <= data.length; column++) {
      final Class<?> dataClass = columnMetaData.get(column - 1).getDataClass();

      try {
        data[column - 1] = dataAccessProvider.getDataObject(resultSet, columnMetaData.get(column - 1), column);
      } catch (final SQLException ex) {
        // The failure is logged with the target class and rethrown, so one bad column aborts the
        // whole row and the read.
        if (LOG.isDebugEnabled()) {
          LOG.debug("While converting data at column " + column + " to " + dataClass, ex);
        }
        throw ex;
      }
    }

    // Warnings are gathered after every row so that none raised while converting are lost before
    // the next row is read.
    warningCollector.collect(resultSet);

    if (LOG.isTraceEnabled()) {
      LOG.trace(">>> " + Arrays.toString(data));
    }

    return data;
  }
}
