/*
 * Serves rows straight from a scrollable result set by moving the cursor with absolute and last,
 * keeping no cache, so each call builds a new list. Reads record the furthest row reached through
 * updateCountState, which raises currentCount until the end of the result set is known and then
 * leaves it alone; onResultSetRowsUpdated adjusts the count afterwards. While reading, the
 * progress handler is asked before every tenth row with the rows read so far, and a true answer
 * returns null.
 */
package com.obriro.database.execution2.datasetstorage;

import com.obriro.database.dataaccess.DataAccessProvider;
import com.obriro.database.execution2.ColumnMetaData;
import com.intellij.database.Dbms;
import com.intellij.openapi.diagnostic.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PassthroughDataSetStorageImpl
    extends AbstractDataSetStorage implements DataSetStorage {

  private static final Logger LOG = Logger.getInstance(PassthroughDataSetStorageImpl.class);

  /**
   * Set once a read has reached or moved past the last row; never cleared.
   */
  private boolean allRowsFetched;

  //
  // A count of rows fetched from database. Note this is not an absolute value collected from database.
  // It might be lower than actual row count when the user selected a non-first page.
  // This count might be inconsistent to actual row count if some other transactions performed INSERT/DELETE
  // after the query started
  //
  private int currentCount;

  public PassthroughDataSetStorageImpl(final @NotNull ResultSet resultSet, final  @NotNull Dbms dbms, final @NotNull List<ColumnMetaData> columnMetaData)
      throws SQLException {

    super(resultSet, dbms, columnMetaData);
  }

  @Override
  public @Nullable List<Object[]> getRows(final int firstRow, int numRow, final @Nullable Function<Integer, Boolean> cancelAwareProgressHandler)
      throws SQLException {

    ensureValidParams(firstRow, numRow);
    warningCollector.reset();

    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("Non-caching reading started, firstRow=%d, numRow=%d", firstRow, numRow));
    }

    if (numRow == NUM_ROW_ALL) {
      // last() returns false on an empty set, and getRow then gives 0, so numRow becomes 0; e.g.
      // 42 rows give numRow 42, currentCount 42 and allRowsFetched true.
      if (!resultSet.last()) {
        LOG.debug("Result set is empty");
      }

      numRow = resultSet.getRow();
      updateCountState(numRow, true);
      LOG.debug("numRow set to " + numRow + " to fetch all data");
    }

    // absolute returns false past the last row, e.g. firstRow 51 of 42, which yields an empty list
    // and marks the end as known.
    if (!resultSet.absolute(firstRow)) {
      LOG.debug("Returning empty result due to first row is out of range");

      updateCountState(0, true);
      return List.of();
    }

    int readCount = 0;
    final List<Object[]> fetchedRows = new ArrayList<>(numRow);
    final DataAccessProvider dataAccessProvider = DataAccessProvider.findByDbms(dbms);
    // A do-while is used because absolute has already placed the cursor on the first wanted row.
    // next() runs before the count check, so after a full page the cursor sits one row beyond it:
    // with 42 rows, firstRow 41 and numRow 10, the second next() fails and isAfterLast becomes
    // true.
    do {
      if (cancelAwareProgressHandler != null) {
        // The handler is consulted before reading rows 0, 10, 20 and so on of this call.
        if (readCount % 10 == 0) {
          if (cancelAwareProgressHandler.apply(readCount)) {
            LOG.debug("Non-caching reading cancelled by demand after reading " + readCount + " rows");
            return null;
          }
        }
      }

      fetchedRows.add(fetchSingleRow(dataAccessProvider));

      // getRow is the one-based cursor position, so the count follows the furthest row read.
      updateCountState(resultSet.getRow(), false);

      readCount++;
    } while (resultSet.next() && readCount < numRow);

    // The count is passed unchanged; only the end-of-data flag can change here.
    updateCountState(currentCount, resultSet.isAfterLast());

    LOG.debug("Non-caching reading completed, read " + fetchedRows.size() + " rows");

    return fetchedRows;
  }

  @Override
  public @NotNull List<Object[]> getRows(final int firstRow, final int numRow)
      throws SQLException {
    return Objects.requireNonNull(getRows(firstRow, numRow, null));
  }

  @Override
  public @NotNull List<Object[]> getLastRows(final int numRow) throws SQLException {
    return Objects.requireNonNull(getLastRows(numRow, null));
  }

  @Override
  public @Nullable List<Object[]> getLastRows(int numRow, final @Nullable Function<Integer, Boolean> cancelAwareProgressHandler)
      throws SQLException {
    ensureValidNumRow(numRow);
    warningCollector.reset();

    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("Non-caching reading last rows started, , numRow=%d", numRow));
    }

    // On an empty set getRow gives 0, so numRow becomes 0 and the loop is skipped.
    resultSet.last();
    final int count = resultSet.getRow();
    updateCountState(count, true);

    // adapt supplied numRow
    if (numRow == NUM_ROW_ALL || numRow > count) {
      numRow = count;
    }

    final DataAccessProvider dataAccessProvider = DataAccessProvider.findByDbms(dbms);
    final List<Object[]> fetchedRows = new ArrayList<>(numRow);

    int readCount = 0;

    while (numRow > 0) {
      if (cancelAwareProgressHandler != null) {
        if (readCount % 10 == 0) {
          if (cancelAwareProgressHandler.apply(readCount)) {
            LOG.debug("Non-caching reading last rows cancelled by demand after reading " + readCount + " rows");
            return null;
          }
        }
      }

      // A negative absolute position counts from the end, so with a decreasing numRow the rows
      // come out in order; e.g. for 42 rows and numRow 3, positions -3, -2 and -1 read rows 40, 41
      // and 42.
      if (resultSet.absolute(-numRow)) {
        fetchedRows.add(fetchSingleRow(dataAccessProvider));
        readCount++;
      }
      numRow--;
    }

    LOG.debug("Non-caching reading last rows completed, read " + fetchedRows.size() + " rows");

    return fetchedRows;
  }

  @Override
  public @Nullable List<Object[]> getAllRows(final @Nullable Function<Integer, Boolean> cancelAwareProgressHandler)
      throws SQLException {
    return getRows(1, NUM_ROW_ALL, cancelAwareProgressHandler);
  }

  @Override
  public @NotNull List<Object[]> getAllRows() throws SQLException {
    return Objects.requireNonNull(getAllRows(null));
  }

  @Override
  public boolean isAllRowsFetchedFromResultSet() {
    return allRowsFetched;
  }

  @Override
  public boolean isResultSetModifiable() throws SQLException {
    // Any concurrency other than read-only, such as CONCUR_UPDATABLE, counts as modifiable.
    return resultSet.getConcurrency() != ResultSet.CONCUR_READ_ONLY;
  }

  @Override
  public int getTotalRowCount() {
    return currentCount;
  }

  @Override
  public void onResultSetRowsUpdated(final int rowsDeleted, final int rowsInserted) {
    if (rowsDeleted == 0 && rowsInserted == 0) {
      return;
    }

    // The net change is applied even after all rows are fetched; e.g. 42 + 2 inserted - 5 deleted
    // gives 39.
    currentCount = currentCount + rowsInserted - rowsDeleted;
  }

  // the count only grows until all rows are known to be fetched
  private void updateCountState(final int rowCount, final boolean noMoreRowsToFetch) {
    // Once allRowsFetched is true, rowCount is ignored and the flag stays set.
    if (!allRowsFetched) {
      currentCount = Math.max(currentCount, rowCount);
    }

    allRowsFetched = allRowsFetched || noMoreRowsToFetch;
  }
}
