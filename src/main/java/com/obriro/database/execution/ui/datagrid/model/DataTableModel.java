/*
 * Swing table model for one page of a query result plus pending row edits. fetchPageData asks the
 * execution service for rows starting at `from`, up to `limit` of them. The reply reaches
 * onFetchCompleted through an invokeLater wrapper, and loadPage then rebuilds `cells`. Pending
 * work lives outside the page: editedCells, deletedRows and addedRows, all keyed by result-set row
 * index. Because of that, edits survive paging and loadPage lays them back over freshly fetched
 * rows. pushChanges turns them into DatabaseEditRow operations, and the edit callbacks either
 * refetch from scratch or remap the indices that are left after a partial apply.
 */
package com.obriro.database.execution.ui.datagrid.model;

import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ui.datagrid.comands.DataGridCommandExecutor;
import com.obriro.database.execution.ui.datagrid.comands.table.ColumnMovedCommand;
import com.obriro.database.execution2.ColumnMetaData;
import com.obriro.database.execution2.DatabaseEditCancelledResult;
import com.obriro.database.execution2.DatabaseEditCell;
import com.obriro.database.execution2.DatabaseEditCompletedResult;
import com.obriro.database.execution2.DatabaseEditFailedResult;
import com.obriro.database.execution2.DatabaseEditListener;
import com.obriro.database.execution2.DatabaseEditResult;
import com.obriro.database.execution2.DatabaseEditRow;
import com.obriro.database.execution2.DatabaseExecutionResult;
import com.obriro.database.execution2.DatabaseExecutionService;
import com.obriro.database.execution2.DatabaseFetchListener;
import com.obriro.database.execution2.DatabaseFetchResult;
import com.obriro.database.execution2.util.MulticastListenerAdapter;
import com.obriro.database.execution2.util.WrapperListenerAdapter;
import com.obriro.database.util.ServiceWindowUtil;
import com.obriro.elements.utils.Icons;
import com.intellij.openapi.diagnostic.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model rows are the loaded page rows followed by the added rows. A model row index is a position
 * in that combined list; a result-set row index is the 1-based row in the query result, or a
 * negative number for an added row.
 */
public class DataTableModel extends AbstractTableModel
        implements DatabaseFetchListener, DatabaseEditListener, PaginationUndoRedoModel {
    private static final Logger LOG = Logger.getInstance(DataTableModel.class);
    private final DataGridCommandExecutor commandExecutor;
    /**
     * Each entry holds one cell per column. The first added row gets result-set index -1 and every
     * later one gets one below the current minimum, so -2, -3 and so on.
     */
    private final List<DataTableCell<?>[]> addedRows = new ArrayList<>();
    /**
     * Cells are looked up here by result-set row and column in loadPage, so the same edited cell
     * object comes back when its row is paged into view again.
     */
    private final Set<DataTableCell<?>> editedCells = new HashSet<>();
    /**
     * Holds result-set row indices. A TreeSet keeps them ascending, which is the order pushChanges
     * emits the deletes in.
     */
    private final Set<Integer> deletedRows = new TreeSet<>();
    /**
     * 0 means no error row, since loaded rows start at 1 and added rows are negative.
     */
    private int errorResultSetIndex = 0;
    private ExecutionContext context;
    private DatabaseExecutionResult.SelectOperationResult result;
    private final ColumnMetaData[] columnMetaData;
    /**
     * Indexed [page row][column]. It stays empty until the first page arrives.
     */
    private DataTableCell<?>[][] cells = new DataTableCell[0][0];
    /**
     * 1-based result-set index of the first page row. With the default limit of 500, the first
     * page covers rows 1 to 500.
     */
    private int from = 1;
    private int limit = 500;
    /**
     * Highest result-set row index seen in any loaded page. It only grows until resetPagination
     * sets it to 0.
     */
    private int maxRow;
    /**
     * Once true it stays true until resetPagination, because onFetchCompleted never sets it back
     * to false.
     */
    private boolean lastPageReached = false;
    private boolean canPaginate = true;
    private boolean readOnly;

    public DataTableModel(@NotNull DatabaseExecutionResult.SelectOperationResult result, @NotNull ExecutionContext context, @NotNull DataGridCommandExecutor commandExecutor) {
        super();
        this.result = result;
        this.context = context;
        // Column metadata is taken once here and is final, so replaceResult keeps the column
        // layout of the first result.
        this.columnMetaData = result.getColumnMetaData().toArray(new ColumnMetaData[0]);
        this.commandExecutor = commandExecutor;
        this.readOnly = context.isReadOnly();
    }

    @Override
    public DataGridCommandExecutor getCommandExecutor() {
        return this.commandExecutor;
    }

    /**
     * Disposes the old result through the service before switching, and does nothing if the
     * current result is already disposed. It does not fetch and does not touch pending edits, so a
     * fetch must be triggered separately.
     */
    public void replaceResult(@NotNull DatabaseExecutionResult.SelectOperationResult newResult, @NotNull ExecutionContext newContext) {
        if (this.result.isDisposed()) {
            return;
        }
        DatabaseExecutionService.getInstance(this.context.getProject()).disposeResult(this.result.getKey());
        this.context = newContext;
        this.result = newResult;
        this.resetPagination();
    }

    private void resetPagination() {
        this.from = 1;
        this.limit = 500;
        this.maxRow = 0;
        this.lastPageReached = false;
    }

    @Override
    public void goToNextPage() {
        // From 1 with limit 500 asks for 501. setFrom may ignore the request once the last page is
        // known.
        this.setFrom(this.from + this.limit);
    }

    @Override
    public void goToPrevPage() {
        // Clamps to the first row; for example, from 301 with limit 500 goes to 1 instead of -199.
        if (this.from - this.limit <= 0) {
            this.setFrom(1);
        } else {
            this.setFrom(this.from - this.limit);
        }
    }

    @Override
    public boolean hasNextPage() {
        // True while the end has not been seen, or while known rows extend past this page. For
        // example, from 1, limit 500 and maxRow 1200 gives 501 <= 1200, which is true.
        return !this.lastPageReached || this.from + this.limit <= this.maxRow;
    }

    @Override
    public boolean hasPrevPage() {
        return this.from > 1;
    }

    public ColumnMetaData[] getMetaData() {
        return this.columnMetaData;
    }

    @Override
    public int getMaxRow() {
        return this.maxRow;
    }

    @Override
    public boolean isLastPageReached() {
        return this.lastPageReached;
    }

    /**
     * The fetch is asynchronous. The model is registered first and the result panel second, when
     * there is one, and both are reached through the invokeLater wrapper.
     */
    private void fetchPageData() {
        MulticastListenerAdapter<DatabaseFetchListener> listeners = new MulticastListenerAdapter<>(DatabaseFetchListener.class);
        listeners.addDelegateListener(this);
        DatabaseFetchListener resultPanel = ServiceWindowUtil.getResultPanel(this.context);
        if (resultPanel != null) {
            listeners.addDelegateListener(resultPanel);
        }
        DatabaseFetchListener invokeLater = WrapperListenerAdapter.invokeLater(DatabaseFetchListener.class, listeners.getProxyListener());
        DatabaseExecutionService.getInstance(this.context.getProject()).fetchResultData(result.getKey(), this.from, this.limit, invokeLater);
    }

    /**
     * For every position it reuses a pending edited cell with the same result-set row and column,
     * so unsaved values still show; otherwise it builds a fresh cell. Each lookup scans all of
     * editedCells.
     */
    private void loadPage(@NotNull Object[][] data) {
        int limit = data.length;
        this.cells = new DataTableCell[limit][this.columnMetaData.length];
        for (int i = 0; i < limit; i++) {
            final int resultSetRowIndex = this.from + i;
            Object[] row = data[i];
            for (int j = 0; j < row.length; j++) {
                final int columnIndex = j;
                DataTableCell<?> edited = this.editedCells.stream().filter(c -> c.getResultSetRowIndex() == resultSetRowIndex && c.getColumnIndex() == columnIndex).findFirst().orElse(null);
                this.cells[i][j] = edited == null ? new DataTableCell<>(
                        row[j],
                        i,
                        j,
                        resultSetRowIndex,
                        this
                ) : edited;
                // Fresh cells carry no flags, so the error and delete markings have to be applied
                // again on every load.
                if (this.errorResultSetIndex == resultSetRowIndex) {
                    this.cells[i][j].setError(true);
                }
                if (this.deletedRows.contains(resultSetRowIndex)) {
                    this.cells[i][j].markForDelete();
                }
            }
        }
        // For example, from 501 with 300 rows returned raises maxRow to 800, unless it was already
        // higher.
        this.maxRow = Math.max(maxRow, this.from + this.cells.length - 1);
        this.fireTableChanged(new DataTablePageLoadedEvent(this));
    }

    public boolean isColumnEditable(int columnIndex) {
        ColumnMetaData columnMetaData = this.columnMetaData[columnIndex];
        return columnMetaData.isWritable() && !columnMetaData.isReadOnly();
    }

    public boolean isColumnNullable(int columnIndex) {
        // Any positive nullable code counts as nullable.
        return this.columnMetaData[columnIndex].getNullable() > 0;
    }

    @Override
    public String getColumnName(int column) {
        if (column < 0 || column >= this.columnMetaData.length) {
            return null;
        }
        return this.columnMetaData[column].getColumnName();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // The class name is resolved by reflection, and a class that cannot be found falls back to
        // Object.
        String className = this.getColumnMetaData(columnIndex).getColumnClassName();
        Class<?> type;
        try {
            type = Class.forName(className);
        } catch (ClassNotFoundException e) {
            type = Object.class;
        }
        return type;
    }

    @Override
    public int getRowCount() {
        // Added rows come after the page rows. With 500 page rows and 2 added rows, model rows 500
        // and 501 are added rows 0 and 1.
        return this.cells.length + this.addedRows.size();
    }

    public int getExistingRowCount() {
        return this.cells.length;
    }

    public int getAddCount() {
        return this.addedRows.size();
    }

    @Override
    public int getColumnCount() {
        return this.columnMetaData.length;
    }

    @Override
    public DataTableCell<?> getValueAt(int rowIndex, int columnIndex) {
        // Negative indices give null. A column index past the end is not checked and throws from
        // the array access.
        if (rowIndex < 0 || columnIndex < 0) return null;

        int cellLength = this.cells.length;
        // cell area
        if (rowIndex <= cellLength - 1) {
            return this.cells[rowIndex][columnIndex];
        }
        // added rows area
        int addedRowIndex = rowIndex - cellLength;
        if (addedRowIndex <= this.addedRows.size() - 1) {
            DataTableCell<?> addedCell = this.addedRows.get(addedRowIndex)[columnIndex];
            // loadPage never reaches added rows, so their error flag is set here, when the cell is
            // read.
            if (addedCell.getResultSetRowIndex() == this.errorResultSetIndex) {
                addedCell.setError(true);
            }
            return addedCell;
        }
        // Any row index past the added rows gives null.
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        DataTableCell<?> cell = this.getValueAt(rowIndex, columnIndex);
        // A value rejected with IllegalArgumentException is dropped quietly, and the cell keeps
        // its previous value.
        if (!cell.isEditable()) return;
        try {
            cell.setCurrentValue(aValue);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        DataTableCell<?> cell = this.getValueAt(row, column);
        if (cell == null) return false;
        // Editing needs three things: the model is not read-only, the session is not disposed, and
        // the cell itself allows it.
        return !this.readOnly &&
                !this.context.getSession().isDisposed() &&
                cell.isEditable();
    }

    /**
     * Values are keyed by column index and given as strings. A value that fails to convert leaves
     * that cell null. With silent set, no insert event is fired and the caller must refresh the
     * view.
     */
    public void addRow(Map<Integer, String> values, boolean silent) {
        DataTableCell<?>[] newRow = new DataTableCell[this.getColumnCount()];
        int newLength = this.getRowCount();
        for (int columnIndex = 0; columnIndex < this.getColumnCount(); columnIndex++) {
            // addedRows does not change inside this loop, so every column of the new row gets the
            // same index. With added rows at -1 and -2, the new row gets -3.
            DataTableCell<?>[] cellWithMinIndex = this.addedRows.stream().min(Comparator.comparingInt(arr -> arr[0].getResultSetRowIndex())).orElse(null);
            int newMinIndex = cellWithMinIndex == null ? -1 : cellWithMinIndex[0].getResultSetRowIndex() - 1;
            newRow[columnIndex] = new DataTableCell<>(null, newLength, columnIndex, newMinIndex, this);
            if (!values.isEmpty() && values.containsKey(columnIndex)) {
                try {
                    newRow[columnIndex].trySetStringValue(values.get(columnIndex), true);
                } catch (Exception ignored) {
                }
            }
        }
        this.addedRows.add(newRow);
        if (!silent) {
            this.fireTableRowsInserted(newLength, newLength);
        }
    }

    /**
     * Copies the current values of any model row, page or added, into a new added row. The index
     * is chosen the same way as in addRow, and a copy that fails leaves that cell null.
     */
    public void cloneRow(int modelRowIndex) {
        DataTableCell<?>[] newRow = new DataTableCell[this.getColumnCount()];
        int newLength = this.getRowCount();
        for (int columnIndex = 0; columnIndex < this.getColumnCount(); columnIndex++) {
            DataTableCell<?>[] cellWithMinIndex = this.addedRows.stream().min(Comparator.comparingInt(arr -> arr[0].getResultSetRowIndex())).orElse(null);
            int newMinIndex = cellWithMinIndex == null ? -1 : cellWithMinIndex[0].getResultSetRowIndex() - 1;
            DataTableCell<Object> newCell = new DataTableCell<>(null, newLength, columnIndex, newMinIndex, this);
            try {
                newCell.setCurrentValue(this.getValueAt(modelRowIndex, columnIndex).getCurrentValue(), true);
            } catch (Exception ignored) {
            }
            newRow[columnIndex] = newCell;
        }
        this.addedRows.add(newRow);
        this.fireTableRowsInserted(newLength, newLength);
    }

    /**
     * addedIndex is a position within addedRows, not a model row. The remaining added rows keep
     * their result-set indices, and the deletion event is converted to the model row, which is the
     * page length plus addedIndex.
     */
    public void removeAddedRow(int addedIndex) {
        DataTableCell<?>[] removeRow = this.addedRows.remove(addedIndex);
        if (removeRow == null) {
            return;
        }
        // Clears the error marker if the removed row was the one that failed.
        if (this.errorResultSetIndex == removeRow[0].getResultSetRowIndex()) {
            this.errorResultSetIndex = 0;
        }
        int modelIndex = this.getExistingRowCount() + addedIndex;
        this.fireTableRowsDeleted(modelIndex, modelIndex);
    }

    public void addModifiedCell(DataTableCell<?> cell) {
        this.editedCells.add(cell);
    }

    public void removeUnmodifiedCell(DataTableCell<?> cell) {
        this.editedCells.remove(cell);
    }

    /**
     * Keyed by result-set index, so a delete mark survives paging away and back.
     */
    public void addToDeleteRow(DataTableCell<?> cell) {
        this.deletedRows.add(cell.getResultSetRowIndex());
    }

    public void removeFromDeleteRow(DataTableCell<?> cell) {
        this.deletedRows.remove(cell.getResultSetRowIndex());
    }

    public void setErrorResultSetIndex(int errorResultSetIndex) {
        this.errorResultSetIndex = errorResultSetIndex;
    }

    /**
     * Any model index past the page rows counts as added; the upper bound is not checked.
     */
    public boolean isRowAdded(int rowIndex) {
        return rowIndex > this.cells.length - 1;
    }

    public boolean isRowDeleted(int modelIndex) {
        // Only the cell in column 0 decides whether the row is deleted.
        DataTableCell<?> cell = this.getValueAt(modelIndex, 0);
        return cell != null && cell.isDeleted();
    }

    public void markRowForDelete(int rowIndex) {
        for (int colIndex = 0; colIndex < this.getColumnCount(); colIndex++) {
            DataTableCell<?> cell = this.getValueAt(rowIndex, colIndex);
            if (cell != null) {
                cell.markForDelete();
            }
        }
    }

    public void unmarkRowForDelete(int rowIndex) {
        for (int colIndex = 0; colIndex < this.getColumnCount(); colIndex++) {
            DataTableCell<?> cell = this.getValueAt(rowIndex, colIndex);
            if (cell != null) {
                cell.undelete();
            }
        }
    }

    /**
     * Builds the operations in a fixed order: updates grouped by row and ascending, then deletes
     * ascending, then inserts in the order they were added. Edited cells in deleted rows are left
     * out, and inserts skip cells flagged isByDefault. The result panel is registered as an edit
     * listener too, through a cast of the same object.
     */
    public void pushChanges() {
        List<DatabaseEditRow> editRows = new ArrayList<>();
        if (!this.editedCells.isEmpty()) {
            // For example, edits at row 7 in columns 0 and 2 and at row 3 in column 1 become
            // update(3, [col 2]) followed by update(7, [col 1, col 3]).
            Map<Integer, List<DatabaseEditCell<?>>> byRowIndex = this.editedCells.stream().filter(cell -> !cell.isDeleted()).collect(
                    Collectors.groupingBy(DataTableCell::getResultSetRowIndex, Collectors.mapping(DataTableModel::toDatabaseEditCell, Collectors.toList()))
            );
            TreeMap<Integer, List<DatabaseEditCell<?>>> sorted = new TreeMap<>(byRowIndex);
            sorted.forEach((rowIndex, cells) -> editRows.add(DatabaseEditRow.update(rowIndex, cells)));
        }
        if (!this.deletedRows.isEmpty()) {
            this.deletedRows.forEach(deletedRowIndex -> editRows.add(DatabaseEditRow.delete(deletedRowIndex)));
        }
        if (!this.addedRows.isEmpty()) {
            this.addedRows.forEach(addedRow -> {
                List<DatabaseEditCell<?>> cells = new ArrayList<>();
                Arrays.stream(addedRow).filter(c -> !c.isByDefault()).forEach(dataTableCell -> cells.add(DataTableModel.toDatabaseEditCell(dataTableCell)));
                editRows.add(DatabaseEditRow.insert(addedRow[0].getResultSetRowIndex(), cells));
            });
        }
        // Cleared before sending, so only a failed reply can set it again, through onPartialEdit.
        this.errorResultSetIndex = 0;
        MulticastListenerAdapter<DatabaseEditListener> listeners = new MulticastListenerAdapter<>(DatabaseEditListener.class);
        listeners.addDelegateListener(this);
        DatabaseFetchListener resultPanel = ServiceWindowUtil.getResultPanel(this.context);
        if (resultPanel != null) {
            listeners.addDelegateListener((DatabaseEditListener) resultPanel);
        }
        DatabaseEditListener invokeLater = WrapperListenerAdapter.invokeLater(DatabaseEditListener.class, listeners.getProxyListener());
        DatabaseExecutionService.getInstance(this.context.getProject()).modifyResultData(this.result.getKey(), editRows, invokeLater);
    }

    @NotNull
    private static DatabaseEditCell<?> toDatabaseEditCell(@NotNull DataTableCell<?> cell) {
        // Converts the column index to 1-based, so column 0 becomes 1.
        return new DatabaseEditCell<>(cell.getColumnIndex() + 1, cell.getCurrentValue());
    }


    @Override
    public void refetch() {
        // Drops every pending change, undoes column moves, clears the command history and then
        // fetches the current page again. pagination is not reset.
        this.editedCells.clear();
        this.deletedRows.clear();
        this.addedRows.clear();
        this.errorResultSetIndex = 0;
        resetColumnsPosition();
        commandExecutor.clear();
        this.fetchPageData();
    }

    private void resetColumnsPosition() {
        // Each ColumnMovedCommand is undone in the order the executor returns them.
        List<ColumnMovedCommand> undoCommands = commandExecutor.fetchUndoCommandsByClass(ColumnMovedCommand.class);
        undoCommands.forEach(ColumnMovedCommand::unexecute);
    }

    @Override
    public void onFetchCompleted(@NotNull DatabaseFetchResult result, @NotNull DatabaseExecutionResult.SelectOperationResult selectOperationResult, @Nullable Object userContext) {
        Object[][] data;
        if (result.isLastPageRequested()) {
            int remainder = result.getTotalCount() - (result.getTotalCount() / this.limit) * this.limit;
            this.from = result.getTotalCount() - (remainder == 0 ? this.limit : remainder) + 1;
            data = result.getRows().subList(remainder == 0 ? 0 : result.getRows().size() - remainder, result.getRows().size()).toArray(Object[][]::new);
        } else {
            data = result.getRows().toArray(Object[][]::new);
        }
        if (!this.lastPageReached) {
            this.lastPageReached = result.isAllRowsFetched();
        }
        this.loadPage(data);
    }

    @Override
    public void onFetchFailed(DatabaseExecutionResult.@NotNull OperationResultKey resultKey, @NotNull SQLException exception, @Nullable Object userContext) {
        // A failed fetch is only logged, and the current page stays as it was.
        LOG.warn("Unexpected error during fetch data", exception);
    }

    @Override
    public void onEditCompleted(@NotNull DatabaseEditCompletedResult result, @Nullable Object userContext) {
        // Full success throws away the pending state and reloads the page.
        this.refetch();
    }

    @Override
    public void onEditFailed(@NotNull DatabaseEditFailedResult result, @Nullable Object userContext) {
        this.onPartialEdit(result, userContext);
    }

    @Override
    public void onEditCancelled(@NotNull DatabaseEditCancelledResult result, @Nullable Object userContext) {
        this.onPartialEdit(result, userContext);
    }

    /**
     * rowMapping maps old result-set indices to the indices after the partial apply. Cells of
     * updated rows are dropped; the other cells are remapped, or left unchanged when they have no
     * mapping. Inserted added rows and applied deletes are removed. The remaining deletes are
     * remapped, and any without a mapping are dropped.
     */
    private void onPartialEdit(@NotNull DatabaseEditResult result, @Nullable Object userContext) {
        Map<Integer, Integer> rowMapping = result.getRowMapping();
        HashSet<Integer> updatedIndices = result.getUpdated().stream().map(DatabaseEditRow::getRowIndex).collect(Collectors.toCollection(HashSet::new));
        Iterator<DataTableCell<?>> it = this.editedCells.iterator();
        while (it.hasNext()) {
            DataTableCell<?> cell = it.next();
            int resultSetRowIndex = cell.getResultSetRowIndex();
            if (updatedIndices.contains(resultSetRowIndex)) {
                it.remove();
            } else {
                Integer newResultSetRowIndex = rowMapping.get(resultSetRowIndex);
                if (newResultSetRowIndex != null) {
                    cell.setResultSetRowIndex(newResultSetRowIndex);
                }
            }
        }
        HashSet<Integer> insertedIndices = result.getInserted().stream().map(DatabaseEditRow::getRowIndex).collect(Collectors.toCollection(HashSet::new));
        this.addedRows.removeIf(row -> insertedIndices.contains(row[0].getResultSetRowIndex()));
        result.getDeleted().forEach(row -> this.deletedRows.remove(row.getRowIndex()));
        List<Integer> newDeletedRows = this.deletedRows.stream().map(rowMapping::get).filter(Objects::nonNull).toList();
        this.deletedRows.clear();
        this.deletedRows.addAll(newDeletedRows);
        // A positive last row index is mapped, and becomes 0 when it has no mapping. Zero or a
        // negative index for an added row is kept as it is.
        this.errorResultSetIndex = result.getLastRowIndex() > 0
                ? Objects.requireNonNullElse(rowMapping.get(result.getLastRowIndex()), 0)
                : result.getLastRowIndex();
        // maybe should read data from cursor instead of refetching
        this.fetchPageData();
    }

    public String getColumnTooltip(int columnIndex) {
        if (columnIndex < 0) {
            return null;
        }
        String columnName = this.columnMetaData[columnIndex].getColumnName();
        String columnLabel = this.columnMetaData[columnIndex].getColumnLabel();
        String dataType = this.columnMetaData[columnIndex].getColumnTypeName();
        // The label is shown only when it differs from the name, and a missing type becomes empty.
        // For example, a column named id with the same label and type INTEGER gives "id::INTEGER".
        columnLabel = columnLabel == null ? "" : columnLabel.equals(columnName) ? "" : columnLabel;
        dataType = dataType == null ? "" : dataType;
        return String.format("%s:%s:%s", columnName, columnLabel, dataType);
    }

    @NotNull
    public DataTableCell<?>[][] getCells() {
        return this.cells;
    }

    /**
     * Every column gets the same icon, whatever the index.
     */
    public Icon getColumnIcon(int originalColumnIndex) {
        return Icons.DB_COLUMN;
    }

    @Override
    public int getLimit() {
        return this.limit;
    }

    @Override
    public void setLimit(int limit) {
        // Fetches again with the same `from`.
        this.limit = limit;
        fetchPageData();
    }

    @Override
    public void setFrom(int from) {
        // Values below -1 reset to 1, while -1 and 0 are passed through unchanged. Once the last
        // page is known, a start beyond maxRow is ignored and no fetch is made.
        if (from < -1) {
            this.from = 1;
        } else {
            if (this.lastPageReached && from > this.maxRow) {
                return;
            }
            this.from = from;
        }
        this.fetchPageData();
    }

    @Override
    public int getFrom() {
        return from;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public void setReadOnly(boolean value) {
        this.readOnly = value;
    }

    public ColumnMetaData getColumnMetaData(int colIndex) {
        return this.columnMetaData[colIndex];
    }

    public ColumnMetaData[] getColumnMetaData() {
        return columnMetaData;
    }

    public ExecutionContext getContext() {
        return context;
    }

    public List<DataTableCell<?>[]> getAddedRows() {
        return addedRows;
    }

    public boolean hasModified() {
        // True when any update, delete or insert is still pending.
        return !this.editedCells.isEmpty() || !this.deletedRows.isEmpty() || !this.addedRows.isEmpty();
    }

    public boolean isRowHasError(int index) {
        // Only column 0 carries the row's error flag.
        return this.getColumnCount() > 0 && this.getValueAt(index, 0) != null && this.getValueAt(index, 0).isError();
    }

    @NotNull
    public static String getEditSuccessMessage(DatabaseEditResult result, boolean partial) {
        StringBuilder message = new StringBuilder(partial ? "Editing completed partially. " : "Editing completed. ");
        if (!result.getUpdated().isEmpty()) {
            message.append(result.getUpdated().size()).append(" row(s) updated. ");
        }
        if (!result.getInserted().isEmpty()) {
            message.append(result.getInserted().size()).append(" row(s) inserted. ");
        }
        if (!result.getDeleted().isEmpty()) {
            message.append(result.getDeleted().size()).append(" row(s) deleted. ");
        }
        message.setLength(message.length() - 1);
        return message.toString();
    }

    /**
     * Looks only at the loaded page rows, not added rows, using the text from each cell's
     * toString. Each distinct text maps to how many of its rows appear in viewedRows, so a value
     * that is never viewed still gets 0. The TreeMap keeps the texts sorted.
     */
    public Map<String, Integer> getColumnFilterValues(int column, List<Integer> viewedRows) {
        Map<String, Integer> result = new TreeMap<>();
        if(cells != null){
            for(int rowIndex = 0; rowIndex < getExistingRowCount(); rowIndex++){
                DataTableCell<?> cell = getValueAt(rowIndex, column);
                if (cell != null){
                    String stringValue = cell.toString();
                    boolean viewed =  viewedRows.contains(rowIndex);
                    Integer current = result.get(stringValue);
                    if (current == null){
                        result.put(stringValue, viewed ? 1 : 0);
                    }
                    if (current != null && viewed){
                        result.put(stringValue, current + 1);
                    }
                }
            }
        }
        return result;
    }

    public DatabaseExecutionResult.SelectOperationResult getResult() {
        return result;
    }

    @Override
    public boolean canPaginate() {
        return this.canPaginate;
    }

    public void setCanPaginate(boolean value) {
        this.canPaginate = value;
    }

    public int getErrorResultSetIndex() {
        return this.errorResultSetIndex;
    }

    @Override
    public String getPaginationText() {
        if (this.getExistingRowCount() == 0) {
            return "0 - 0 of 0";
        }
        // The first row comes from the first cell, and the total gets a "+" while the end is
        // unknown. For example, this gives "501 - 1000 of 1200+".
        int from = this.cells[0][0].getResultSetRowIndex();
        int to = from + this.cells.length - 1;
        String total = this.maxRow + (this.lastPageReached ? "" : "+");
        return String.format("%d - %d of %s", from, to, total);
    }
}
