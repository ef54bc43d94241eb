/*
 * Serves pages from a forward-only result set by keeping every row read so far in an in-memory
 * list, so earlier pages can be returned again without moving the cursor back. fetchToCache
 * advances the cursor in batches of at most 100 rows and sets allRowsFetched once next() reports
 * the end. getRows works out how many rows lie beyond the cache, fetches them, and then reads one
 * extra row so the end can be detected. The progress handler is called after each batch with the
 * running total, and a true answer stops the read and returns null. The lists that are returned
 * are views of the cache.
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

public class CachingDataSetStorageImpl
    extends AbstractDataSetStorage implements DataSetStorage {

  private static final Logger LOG = Logger.getInstance(CachingDataSetStorageImpl.class);

  private static final int FETCH_DEFAULT_BATCH_SIZE = 100;

  /**
   * Becomes true the first time next() returns false and is never cleared, so no further fetch
   * touches the cursor.
   */
  private boolean allRowsFetched;

  /**
   * Only ever grows; index i holds the one-based row i + 1.
   */
  private final @NotNull List<Object[]> cachedRows = new ArrayList<>();

  public CachingDataSetStorageImpl(final @NotNull ResultSet resultSet, final @NotNull Dbms dbms, final @NotNull List<ColumnMetaData> columnMetaData)
      throws SQLException {

    super(resultSet, dbms, columnMetaData);
  }

  @Override
  public @Nullable List<Object[]> getRows(final int firstRow, int numRow, final @Nullable Function<Integer, Boolean> cancelAwareProgressHandler)
      throws SQLException {

    ensureValidParams(firstRow, numRow);
    warningCollector.reset();

    final int zeroBasedFirstRow = firstRow - 1;
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("Caching reading started, firstRow (zero-based)=%d, numRow=%d",
          zeroBasedFirstRow, numRow));
    }

    if (numRow == NUM_ROW_ALL) {
      // Chosen so that zeroBasedFirstRow + 1 + numRow equals Integer.MAX_VALUE, so it cannot
      // overflow; e.g. firstRow 1 gives numRow MAX_VALUE - 1.
      numRow = Integer.MAX_VALUE - zeroBasedFirstRow - 1;
    }

    final int cacheSizeAtStart = cachedRows.size();
    // Example: firstRow 1, numRow 10 with 10 rows cached gives 11 > 10, so a fetch still happens.
    // nextRowsToFetch is then 0, the loop reads nothing, and only the look-ahead row below is
    // read.
    if (zeroBasedFirstRow + 1 + numRow > cacheSizeAtStart && !allRowsFetched) {
      // Rows missing from the end of the requested range; e.g. firstRow 21, numRow 10, cache 25
      // gives 20 + 10 - 25 = 5.
      int nextRowsToFetch = zeroBasedFirstRow + numRow - cacheSizeAtStart;

      int fetchedTotal = 0;
      do {
        final int fetchedCount = fetchToCache(Math.min(nextRowsToFetch, FETCH_DEFAULT_BATCH_SIZE));
        nextRowsToFetch -= fetchedCount;
        fetchedTotal += fetchedCount;

        // The handler gets the total fetched in this call; rows read before a cancel stay in the
        // cache.
        if (cancelAwareProgressHandler != null && cancelAwareProgressHandler.apply(fetchedTotal)) {
          LOG.debug("Caching read cancelled by demand after reading " + fetchedTotal + " rows");
          return null;
        }
      } while (!allRowsFetched && nextRowsToFetch > 0);

      if (!allRowsFetched) {
        // The look-ahead row is cached too, so getTotalRowCount exceeds the last page by one while
        // more rows remain.
        fetchToCache(1); // moving cursor to one record beyond read range to detect resultRowsTotal correctly
      }
    }

    // Both bounds are clamped to the cache size, so a range past the end yields an empty list
    // instead of an exception. The result is a view of cachedRows, and after a later fetch adds
    // rows, using an older view throws ConcurrentModificationException.
    final List<Object[]> result = cachedRows.subList(
        Math.min(zeroBasedFirstRow, cachedRows.size()),
        Math.min(zeroBasedFirstRow + numRow, cachedRows.size()));

    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("Caching reading completed, total rows in result %d, cacheSizeAtStart=%d, resultSetDepleted=%b",
          result.size(), cacheSizeAtStart, allRowsFetched));
    }

    return result;
  }

  @Override
  public @NotNull List<Object[]> getRows(final int firstRow, final int numRow) throws SQLException {
    // Null is returned only on cancellation, which cannot happen without a handler, so
    // requireNonNull does not fire here.
    return Objects.requireNonNull(getRows(firstRow, numRow, null));
  }

  @Override
  public @NotNull List<Object[]> getLastRows(final int numRow) throws SQLException {
    return Objects.requireNonNull(getLastRows(numRow, null));
  }

  @Override
  public @Nullable List<Object[]> getLastRows(final int numRow, final @Nullable Function<Integer, Boolean> cancelAwareProgressHandler)
      throws SQLException {
    ensureValidNumRow(numRow);
    warningCollector.reset();

    // The whole result set must be drained before the tail is known; e.g. 250 rows and numRow 30
    // give subList(220, 250), while numRow 300 is clamped to start at 0.
    int fetchedTotal = 0;
    while (!allRowsFetched) {
      fetchedTotal += fetchToCache(FETCH_DEFAULT_BATCH_SIZE);

      if (cancelAwareProgressHandler != null && cancelAwareProgressHandler.apply(fetchedTotal)) {
        LOG.debug("Caching read last rows cancelled by demand after reading " + fetchedTotal + " rows");
        return null;
      }
    }

    final int total = cachedRows.size();
    return cachedRows.subList(numRow == NUM_ROW_ALL ? 0 : Math.max(0, total - numRow), total);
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
  public boolean isResultSetModifiable() {
    // Rows come from the in-memory cache rather than a cursor position, so this storage always
    // reports itself as not modifiable.
    return false;
  }

  @Override
  public int getTotalRowCount() {
    // This is the number of rows cached so far, not the result-set total, unless allRowsFetched is
    // true.
    final int totalRows = cachedRows.size();

    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("Current row count = %d, all rows fetched? = %b", totalRows, allRowsFetched));
    }

    return totalRows;
  }

  /**
   * Reads up to batch rows and stops early at the end of the result set, returning how many were
   * read; a batch of 0 reads nothing.
   */
  private int fetchToCache(final int batch)
      throws SQLException {
    final DataAccessProvider dataAccessProvider = DataAccessProvider.findByDbms(dbms);

    int readCount = 0;
    while (!allRowsFetched && readCount < batch) {
      if (!resultSet.next()) {
        allRowsFetched = true;
        break;
      }
      cachedRows.add(fetchSingleRow(dataAccessProvider));

      ++readCount;
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("read and cached %d rows (batch size = %d)", readCount, batch));
    }

    return readCount;
  }

}
