/*
 * Shows one page of a database query result in an editable Swing table, and keeps sorting,
 * filtering, selection, column widths and undo/redo in step with a DataTableModel. Edits from cell
 * editors, dialogs and the clipboard become SetCurrentValueCommand, TrySetStringCommand or
 * AddRowCommand objects. These are grouped in a CompoundCommand and run against the model, whose
 * DataGridCommandExecutor this table shares for undo and redo. After paste, undo or redo,
 * scrollToCommandTarget moves the selection and viewport onto the rows and cells a command
 * touched. Rows are filtered by a full-text pattern and by per-column sets of accepted values,
 * both kept in fields here and applied through a private TableRowSorter. Column widths are
 * measured once per model column and cached, and hidden columns are tracked by model index.
 * scrollToCell and isCellVisible read the viewport field, so setViewport has to have been called
 * before them.
 */
package com.obriro.database.execution.ui.datagrid.datatable;

import com.obriro.database.dataaccess.ArrayDataConverter;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.PopupBuilder;
import com.obriro.database.execution.ui.datagrid.DataGrid;
import com.obriro.database.execution.ui.datagrid.comands.CompoundCommand;
import com.obriro.database.execution.ui.datagrid.comands.DataGridCommand;
import com.obriro.database.execution.ui.datagrid.comands.DataGridCommandExecutor;
import com.obriro.database.execution.ui.datagrid.comands.model.AddRowCommand;
import com.obriro.database.execution.ui.datagrid.comands.model.FirePasteCompletedCommand;
import com.obriro.database.execution.ui.datagrid.comands.model.HasCellTarget;
import com.obriro.database.execution.ui.datagrid.comands.model.HasRowTarget;
import com.obriro.database.execution.ui.datagrid.comands.model.SetCurrentValueCommand;
import com.obriro.database.execution.ui.datagrid.comands.model.TrySetStringCommand;
import com.obriro.database.execution.ui.datagrid.comands.table.ClearFullTextFilterCommand;
import com.obriro.database.execution.ui.datagrid.comands.table.DataTableCommand;
import com.obriro.database.execution.ui.datagrid.comands.table.RequestFocusCommand;
import com.obriro.database.execution.ui.datagrid.comands.table.SetColumnFilterCommand;
import com.obriro.database.execution.ui.datagrid.comands.table.ToggleColumnFilterCommand;
import com.obriro.database.execution.ui.datagrid.comands.table.ToggleFindPanelCommand;
import com.obriro.database.execution.ui.datagrid.datatable.cells.ArrayEditDialog;
import com.obriro.database.execution.ui.datagrid.datatable.cells.BooleanDataCellEditor;
import com.obriro.database.execution.ui.datagrid.datatable.cells.DatatableTextAreaEditor;
import com.obriro.database.execution.ui.datagrid.datatable.cells.MapEditDialog;
import com.obriro.database.execution.ui.datagrid.datatable.cells.ModifiedCellRenderer;
import com.obriro.database.execution.ui.datagrid.datatable.header.ColumnListDialog;
import com.obriro.database.execution.ui.datagrid.datatable.header.DataTableHeader;
import com.obriro.database.execution.ui.datagrid.model.DataTableCell;
import com.obriro.database.execution.ui.datagrid.model.DataTableModel;
import com.obriro.database.execution.ui.datagrid.model.DataTablePageLoadedEvent;
import com.obriro.database.execution.ui.datagrid.model.DataTablePasteFinishEvent;
import com.obriro.database.execution.ui.datagrid.model.WithUndoRedo;
import com.obriro.database.execution.ui.results.SessionTabbedResults;
import com.obriro.database.execution2.ColumnMetaData;
import com.obriro.database.execution2.DatabaseExecutionResult;
import com.obriro.database.util.ClipboardUtil;
import com.obriro.database.util.FileTransferUtil;
import com.intellij.database.Dbms;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.hover.TableHoverListener;
import com.intellij.ui.table.JBTable;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataTable extends JBTable implements WithUndoRedo {

  /**
   * Look-and-feel key for the list row height; read through JBUI for ROW_HEIGHT and through
   * UIManager for the per-instance defaultRowHeight.
   */
  public static final String LIST_ROW_HEIGHT = "List.rowHeight";
  /**
   * Client property key that the constructor puts on this table with the value true, as its last
   * setting before column sizing.
   */
  public static final String TABLE_FORCE_AUTO_STARTS_EDIT = "JTable.forceAutoStartsEdit";
  /**
   * Read once when the class loads, falling back to 24 if the key is absent; used as the vertical
   * offset that places the cell popup below the click point.
   */
  public static final int ROW_HEIGHT = JBUI.getInt(LIST_ROW_HEIGHT, 24);
  private final DataGrid dataGrid;
  private final DataGridCommandExecutor commandExecutor;
  /**
   * Cache of preferred widths keyed by model column index. setColumnWidth fills it only for
   * columns that have rows, and setColumnVisible stores the current width when a column is hidden
   * so showing it again restores that width.
   */
  private final Map<Integer, Integer> columnWidths = new HashMap<>();
  private final TableCellRenderer cellRenderer;
  /**
   * Taken from UIManager in the constructor with no fallback, so it is 0 when the key does not
   * hold an Integer.
   */
  private final int defaultRowHeight;
  private JViewport viewport;
  private final DataTableRowSorter sorter;
  /**
   * Model column index mapped to the exact string values a row may hold in that column. A missing
   * or empty entry adds no condition, and no entry has any effect unless columnsFiltersEnabled is
   * true.
   */
  private final Map<Integer, Set<String>> columnsFilters;
  /**
   * Model indices of columns hidden by setColumnVisible; applyFilters leaves these out of both the
   * text filter and the column filters.
   */
  private final Set<Integer> hiddenColumns;
  /**
   * Null means no text filter; filterFullText turns an empty string into null, and the text is
   * only applied while textFilterEnabled is true.
   */
  private String fullTextFilter;
  private boolean columnsFiltersEnabled;
  private boolean textFilterEnabled;

  private int maxColumnWidth;
  /**
   * Set for read-only models and on session close, and never cleared again; unlike locked it also
   * makes canLock return false.
   */
  private boolean readOnly;
  /**
   * Toggled by setLock; isReadOnly reports readOnly OR locked, and that combined value is what the
   * model receives.
   */
  private boolean locked;
  private boolean undoRedoEnabled;

  public DataTable(@NotNull DataTableModel model, @NotNull DataGrid dataGrid) {
    super(model);
    defaultRowHeight = UIManager.getInt(LIST_ROW_HEIGHT);
    //default value
    undoRedoEnabled = true;
    columnsFilters = new HashMap<>();
    columnsFiltersEnabled = false;
    textFilterEnabled = false;
    maxColumnWidth = 300;
    cellRenderer = new ModifiedCellRenderer();
    hiddenColumns = new HashSet<>();
    // A read-only model makes the table both read-only and locked, so the user cannot unlock it.
    if (model.isReadOnly()) {
      locked = readOnly = true;
    }
    else if (dataGrid.getDataSource() instanceof GigaDataSource gigaDataSource) {
      boolean editable = gigaDataSource.getExecutionSettings()
        .isResultEditable();
      locked = !editable;
      model.setReadOnly(locked);
    }
    this.dataGrid = dataGrid;
    // The sorter wraps the same model and the command executor is taken from the model, so undo
    // and redo here act on the model's own history.
    this.sorter = new DataTableRowSorter(model);
    this.commandExecutor = model.getCommandExecutor();

    setAutoResizeMode(JBTable.AUTO_RESIZE_OFF);
    setColumnSelectionAllowed(true);
    setRowSelectionAllowed(true);
    setRowSorter(sorter);
    setRowHeight(getDefaultRowHeight());
    setGridColor(JBUI.CurrentTheme.Editor.BORDER_COLOR);
    setTransferHandler(new DataTableTransferHandler());
    // Runs after super(model) has built the column model from the model, so each column already
    // has a TableColumn to receive the editor.
    setBooleanEditor();
    setShortcutActions();
    addSelectionListeners(dataGrid);
    addModelListener();
    addMouseListener();
    putClientProperty(TABLE_FORCE_AUTO_STARTS_EDIT, true);
    // At construction the table usually has no SessionTabbedResults ancestor yet, so this first
    // sizing caps widths using the screen-width fallback.
    resizeColumnWidth();
    TableHoverListener.DEFAULT.removeFrom(this);

  }

  /**
   * A single model listener handles three cases: a loaded page, cell updates, and structural
   * changes including paste completion.
   */
  private void addModelListener() {
    this.getModel()
      .addTableModelListener(e -> {
        // A new page re-measures column widths and re-applies the current filters. The row-sorter
        // change is fired later on the event thread, so the view rebuilds after the model has
        // finished delivering this event.
        if (e instanceof DataTablePageLoadedEvent) {
          resizeColumnWidth();
          applyFilters();
          requestFocus(); //grab focus
          ApplicationManager.getApplication()
            .invokeLater(() -> sorter.fireRowSorterChanged(new int[0]));
        }
        // Any update cancels an open editor instead of committing it, so the editor's pending text
        // is not written over the refreshed value.
        if (e.getType() == TableModelEvent.UPDATE) {
          this.cancelCellEditing();
        }
        // Paste completion is handled like an insert or delete. While a sort key or row filter is
        // active no extra sorter change is queued here; otherwise one is queued for later on the
        // event thread.
        if (e.getType() == TableModelEvent.INSERT || e.getType() == TableModelEvent.DELETE || e instanceof DataTablePasteFinishEvent) {
          List<? extends RowSorter.SortKey> sortKeys = sorter.getSortKeys();
          RowFilter<? super DataTableModel, ? super Integer> rowFilter = sorter
            .getRowFilter();
          if ((sortKeys == null || sortKeys.isEmpty()) && rowFilter == null) {
            ApplicationManager.getApplication()
              .invokeLater(() -> sorter.fireRowSorterChanged(new int[0]));
          }
        }
      });
  }

  public int getDefaultRowHeight() {
    return this.defaultRowHeight;
  }

  private void addMouseListener() {
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent event) {
        // A right click selects only the cell under the pointer when that cell is outside the
        // current selection. This keeps an existing multi-cell selection as the target of the
        // popup actions.
        if (event.getButton() == MouseEvent.BUTTON3) {
          int row = rowAtPoint(event.getPoint());
          int column = columnAtPoint(event.getPoint());
          if (row < 0 || column < 0) {
            return;
          }

          if (!isRowSelected(row) || !isColumnSelected(column)) {
            setRowSelectionInterval(row, row);
            setColumnSelectionInterval(column, column);
          }
          JPopupMenu cellPopup = PopupBuilder.createCellPopup(DataTable.this);
          cellPopup.show(DataTable.this, event.getX(),
            event.getY() + ROW_HEIGHT);
        }
        // A double left click opens a dialog only when exactly one cell is selected, the table is
        // editable, and the cell reports a special editor.
        if (event.getButton() == MouseEvent.BUTTON1
            && event.getClickCount() == 2) {
          DataTableCell<?> cell = PopupBuilder.getCellIfSelectedOne(
            DataTable.this);
          if (cell != null && !isReadOnly() && cell.hasSpecialEditor()) {
            onSpecialEdit(cell);
          }
        }
      }
    });
  }

  private void addSelectionListeners(DataGrid dataGrid) {
    getSelectionModel()
      .addListSelectionListener(e -> onSelectedChange(e, dataGrid));
    getColumnModel().getSelectionModel()
      .addListSelectionListener(e -> onSelectedChange(e, dataGrid));
  }

  /**
   * Row and column selection models both feed this method, so changing either one reports the
   * single selected cell to the grid, or null when zero or several cells are selected.
   */
  private void onSelectedChange(ListSelectionEvent e, DataGrid dataGrid) {
    if (e.getValueIsAdjusting()) {
      // The mouse button has not yet been released
      return;
    }
    dataGrid.onChangeSelectedCell(PopupBuilder.getCellIfSelectedOne(DataTable.this));
  }

  /**
   * Only the first keystroke of each shortcut is bound, and only while the table has focus. Paste
   * is routed to onPaste, and a missing action shortcut simply leaves that key unbound.
   */
  private void setShortcutActions() {
    KeyboardShortcut pasteShortcut = ActionManager.getInstance()
      .getKeyboardShortcut("$Paste");
    if (pasteShortcut != null) {
      registerKeyboardAction(e -> onPaste(), pasteShortcut.getFirstKeyStroke(),
        JComponent.WHEN_FOCUSED);
    }
    // DataGrid.Undo and DataGrid.Redo keystrokes are bound to no-op actions in the table
    KeyboardShortcut dataGridUndoShortcut = ActionManager.getInstance()
      .getKeyboardShortcut("DataGrid.Undo");
    if (dataGridUndoShortcut != null) {
      registerKeyboardAction(e -> {
      }, dataGridUndoShortcut.getFirstKeyStroke(),
        JComponent.WHEN_FOCUSED);
    }
    KeyboardShortcut dataGridRedoShortcut = ActionManager.getInstance()
      .getKeyboardShortcut("DataGrid.Redo");
    if (dataGridRedoShortcut != null) {
      registerKeyboardAction(e -> {
      }, dataGridRedoShortcut.getFirstKeyStroke(),
        JComponent.WHEN_FOCUSED);
    }
  }

  /**
   * Every column shares one ModifiedCellRenderer whatever its data class.
   */
  @Override
  public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
    return cellRenderer;
  }

  /**
   * Returns a new text-area editor on each call; Boolean columns are not affected because
   * setBooleanEditor gives them their own column-level editor.
   */
  @Override
  public TableCellEditor getDefaultEditor(Class<?> columnClass) {
    return new DatatableTextAreaEditor(this);
  }

  /**
   * Returning false for Escape, the lock keys and undefined key presses keeps them from starting
   * an edit. Tab first stops, and so commits, an open editor before the default handling moves the
   * selection.
   */
  @Override
  protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition,
                                      boolean pressed) {
    int code = e.getKeyCode();
    if ((code == KeyEvent.VK_ESCAPE)
        || (code == KeyEvent.VK_CAPS_LOCK)
        || (code == KeyEvent.VK_NUM_LOCK)
        || (code == KeyEvent.VK_SCROLL_LOCK)
        || (pressed && (code == KeyEvent.VK_UNDEFINED))) {
      return false;
    }

    if ((code == KeyEvent.VK_TAB)) {
      TableCellEditor cellEditor = getCellEditor();
      if (cellEditor != null) {
        cellEditor.stopCellEditing();
      }
    }

    return super.processKeyBinding(ks, e, condition, pressed);
  }

  /**
   * At construction the column model is still in model order, so the view index also indexes the
   * model's column metadata.
   */
  private void setBooleanEditor() {
    for (int colIndex = 0; colIndex < getColumnCount(); colIndex++) {
      TableColumn column = getColumnModel().getColumn(colIndex);
      ColumnMetaData columnMetaData = getModel().getColumnMetaData(colIndex);
      Class<?> dataClass = columnMetaData.getDataClass();
      if (dataClass == Boolean.class) {
        column.setCellEditor(new BooleanDataCellEditor());
      }
    }
  }

  /**
   * Opens an array dialog only when the column class is an array and its converter is an
   * ArrayDataConverter; the element converter and component type then drive the dialog. A default
   * cell starts the dialog with null. Map columns open a map dialog instead. In both cases the
   * value is written only when the dialog closes with OK.
   */
  public <C> void onSpecialEdit(DataTableCell<?> cell) {
    int columnIndex = cell.getColumnIndex();
    ColumnMetaData metaData = getModel().getColumnMetaData(columnIndex);
    Class<?> dataClass = metaData.getDataClass();
    if (cell.hasSpecialEditor() && dataClass.isArray()) {
      if (metaData.getConverter() instanceof ArrayDataConverter<?> arrayConverter) {
        Class<C> componentType = (Class<C>) dataClass.getComponentType();
        DataConverter<C> dataConverter = (DataConverter<C>) arrayConverter.getComponentConverter();
        C[] arrayValue = cell.isDefault() ? null : ((C[]) cell.getCurrentValue());
        ArrayEditDialog<C> dialog = new ArrayEditDialog<>(
          dataGrid.getProject(),
          dataGrid.getDataSource(),
          arrayValue,
          dataConverter,
          componentType);
        dialog.show();
        if (dialog.isOK()) {
          new SetCurrentValueCommand(cell, dialog.getArrayValue()).run();
        }
      }
    }
    if (dataClass == Map.class) {
      MapEditDialog dialog = new MapEditDialog(dataGrid.getProject(),
        (Map) cell.getCurrentValue());
      dialog.show();
      if (dialog.isOK()) {
        new SetCurrentValueCommand(cell, dialog.getMapValue()).run();
      }
    }
  }


  /**
   * The editor's value is applied to every editable cell in the current selection, not just the
   * edited cell, and the editor is removed afterwards.
   */
  @Override
  public void editingStopped(ChangeEvent e) {
    TableCellEditor editor = getCellEditor();
    if (editor != null) {
      this.setValueAtSelection(editor.getCellEditorValue());
      removeEditor();
    }
  }

  /**
   * A text-area editor restores its row height before the standard removal drops it.
   */
  @Override
  public void removeEditor() {
    TableCellEditor editor = getCellEditor();
    if (editor instanceof DatatableTextAreaEditor textAreaEditor) {
      textAreaEditor.setRowHeight(true);
    }
    super.removeEditor();
  }

  /**
   * Each selected view cell is converted to model indices, and one SetCurrentValueCommand is added
   * per editable cell. For example, selected rows 2 and 3 with columns 1 and 2 give at most four
   * commands, run together as one compound.
   */
  private void setValueAtSelection(Object value) {
    int[] selectedRows = getSelectionModel().getSelectedIndices();
    int[] selectedColumns = getColumnModel().getSelectionModel()
      .getSelectedIndices();
    if (selectedRows.length == 0 || selectedColumns.length == 0) {
      return;
    }
    CompoundCommand<SetCurrentValueCommand> compound = new CompoundCommand<>(this.getModel());
    for (int row : selectedRows) {
      for (int col : selectedColumns) {
        int modelColumn = convertColumnIndexToModel(col);
        int modelRow = convertRowIndexToModel(row);
        DataTableCell<?> cell = getModel().getValueAt(modelRow, modelColumn);
        if (cell != null && cell.isEditable()) {
          compound.addCommand(new SetCurrentValueCommand(cell, value));
        }
      }
    }
    compound.run();
  }

  /**
   * The base method cancels an active editor when margins change. Clearing the field during the
   * call makes it skip that step, and the editor is put back afterwards.
   */
  @Override
  public void columnMarginChanged(ChangeEvent e) {
    // keep the active editor open while the column margins change
    TableCellEditor oldEditor = cellEditor;
    if (oldEditor != null) {
      cellEditor = null;
    }
    super.columnMarginChanged(e);
    cellEditor = oldEditor;
  }

  @Override
  @NotNull
  public DataTableModel getModel() {
    return (DataTableModel) dataModel;
  }

  @Override
  @NotNull
  protected JTableHeader createDefaultTableHeader() {
    return new DataTableHeader(columnModel, this);
  }

  @Override
  public Color getBackground() {
    return DatabaseColors.DATATABLE_BACKGROUND;
  }

  public Icon getColumnIcon(int column) {
    return getModel().getColumnIcon(convertColumnIndexToModel(column));
  }

  /**
   * The undo history is cleared before the model pushes, so changes that were pushed can no longer
   * be undone from this table.
   */
  public void pushChanges() {
    cancelCellEditing();
    commandExecutor.clear();
    getModel().pushChanges();
  }

  /**
   * Sort keys are cleared first, so the refetched rows appear in the order the model delivers
   * them.
   */
  public void refetch() {
    cancelCellEditing();
    RowSorter<?> rowSorter = getRowSorter();
    rowSorter.setSortKeys(null);
    getModel().refetch();
  }

  public void cancelCellEditing() {
    TableCellEditor activeEditor = getCellEditor();
    if (activeEditor != null) {
      activeEditor.cancelCellEditing();
    }
  }

  /**
   * Paste is anchored at the lowest selected row and column, since getSelectedIndices returns
   * indices in ascending order. Clipboard values beyond the last column are dropped, rows beyond
   * the last row become new rows, and the null and default labels become null. For example, with
   * six rows, anchor (5,2) and three clipboard rows of two values, row 5 gets columns 2 and 3 set,
   * and two rows are added.
   */
  public void onPaste() {
    if (readOnly) {
      return;
    }
    int[] selectedIndices = getSelectionModel().getSelectedIndices();
    int[] columnSelectedIndices = getColumnModel().getSelectionModel()
      .getSelectedIndices();
    // return List<String[]>, inner str[] represents a row data
    List<String[]> cellsValues = ClipboardUtil.getCellsValuesFromClipboard();
    if (selectedIndices.length == 0 || columnSelectedIndices.length == 0) {
      return;
    }
    int rowIndex = selectedIndices[0];
    int colIndex = columnSelectedIndices[0];

    CompoundCommand<DataGridCommand> compound = new CompoundCommand<>(getModel());
    for (int i = rowIndex; i < rowIndex + cellsValues.size(); i++) {
      String[] row = cellsValues.get(i - rowIndex);
      if (i >= getRowCount()) {
        Map<Integer, String> values = this.createRowValues(row, colIndex);
        compound.addCommand(new AddRowCommand(getModel(), values, true));
      }
      else {
        for (int j = colIndex; j < (colIndex + row.length); j++) {
          if (j >= getColumnCount()) {
            break;
          }
          String stringValue = row[j - colIndex];
          stringValue = (stringValue.equals(DataTableCell.NULL_LABEL)
                         || stringValue.equals(DataTableCell.DEFAULT_LABEL)) ?
            null :
            stringValue;
          int modelColIndex = convertColumnIndexToModel(j);
          int modelRowIndex = convertRowIndexToModel(i);
          DataTableCell<?> cell = getModel().getValueAt(modelRowIndex, modelColIndex);
          if (cell != null) {
            compound.addCommand(new TrySetStringCommand(cell, stringValue, true));
          }
        }
      }
    }
    // The finish command fires the paste-completed event that the model listener turns into a
    // row-sorter refresh when no sort or filter is active.
    if (compound.isNotEmpty()) {
      compound.setFinishCommand(new FirePasteCompletedCommand(getModel()));
      compound.run();
      this.scrollToCommandTarget(compound);
    }
  }

  /**
   * Keys are model column indices for the view columns starting at colIndex, so new rows get the
   * same values the user saw in those positions.
   */
  private Map<Integer, String> createRowValues(String[] row, int colIndex) {
    Map<Integer, String> values = new HashMap<>();
    for (int j = colIndex; j < (colIndex + row.length); j++) {
      if (j >= getColumnCount()) {
        break;
      }
      String stringValue = row[j - colIndex];
      stringValue = (stringValue.equals(DataTableCell.NULL_LABEL)
                     || stringValue.equals(DataTableCell.DEFAULT_LABEL)) ? null
        : stringValue;
      int modelColIndex = convertColumnIndexToModel(j);
      values.put(modelColIndex, stringValue);
    }
    return values;
  }


  /**
   * The command is fetched before it runs so it can still be used afterwards to scroll to and
   * select what it changed.
   */
  @Override
  public void onRedo() {
    DataGridCommand modelCommand = this.commandExecutor.fetchRedoCommand();
    if (modelCommand != null) {
      this.commandExecutor.doRedo();
      this.scrollToCommandTarget(modelCommand);
    }
  }

  @Override
  public void onUndo() {
    DataGridCommand modelCommand = this.commandExecutor.fetchUndoCommand();
    if (modelCommand != null) {
      this.commandExecutor.doUndo();
      this.scrollToCommandTarget(modelCommand);
    }
  }

  /**
   * A compound contributes its direct children with cell and row targets, and a plain command
   * contributes itself only when it has a row target. When both kinds exist, as in a paste that
   * updates cells and adds rows, the cells are selected and each added row is then selected in
   * every touched column; rows at or beyond the row count are skipped. Cells alone scroll to the
   * top-left target. Rows alone scroll to the smallest target row.
   */
  public void scrollToCommandTarget(@NotNull DataGridCommand current) {
    List<HasCellTarget> cellTargets = new ArrayList<>();
    List<HasRowTarget> rowTargets = new ArrayList<>();
    if (current instanceof CompoundCommand<?> compound) {
      for (DataGridCommand command : compound.getCommands()) {
        if (command instanceof HasCellTarget cellTarget) {
          cellTargets.add(cellTarget);
        }
        if (command instanceof HasRowTarget rowTarget) {
          rowTargets.add(rowTarget);
        }
      }
    }
    if (current instanceof HasRowTarget rowTarget) {
      rowTargets.add(rowTarget);
    }

    if (!cellTargets.isEmpty() && !rowTargets.isEmpty()) {
      restoreCellSelection(cellTargets);
      // union of columns
      var columns = cellTargets.stream()
        .map(HasCellTarget::getColumn)
        .collect(Collectors.toSet());
      for (Integer column : columns) {
        for (HasRowTarget rowTarget : rowTargets) {
          int modelRow = rowTarget.getRow();
          if (modelRow >= this.getRowCount()) {
            continue;
          }
          int addRowIndex = convertRowIndexToView(rowTarget.getRow());
          getSelectionModel().addSelectionInterval(addRowIndex, addRowIndex);
          getColumnModel().getSelectionModel()
            .addSelectionInterval(column, column);
        }
      }
    }
    else if (!cellTargets.isEmpty()) {
      // Sorting by model row and then model column makes the first target the top-left cell, which
      // is converted to view indices before scrolling.
      cellTargets.sort(
        Comparator.comparingInt(HasCellTarget::getRow)
          .thenComparing(HasCellTarget::getColumn)
      );
      int minRow = cellTargets.getFirst().getRow();
      int minCol = cellTargets.getFirst().getColumn();
      minRow = convertRowIndexToView(minRow);
      minCol = convertColumnIndexToView(minCol);
      this.scrollToCell(minRow, minCol);
      this.restoreCellSelection(cellTargets);
    }
    else if (!rowTargets.isEmpty()) {
      rowTargets.sort(Comparator.comparingInt(HasRowTarget::getRow));
      int minRow = rowTargets.getFirst().getRow();
      this.scrollToRow(minRow);
      this.restoreRowSelection(rowTargets);
    }
  }

  /**
   * The selection is cleared first; each target row with a non-negative index is selected in view
   * order, together with the first view column.
   */
  private void restoreRowSelection(List<HasRowTarget> rowTargets) {
    this.clearSelection();
    for (HasRowTarget rowTarget : rowTargets) {
      if (rowTarget.getRow() < 0) {
        continue;
      }
      int row = convertRowIndexToView(rowTarget.getRow());
      this.getSelectionModel().addSelectionInterval(row, row);
      this.getColumnModel().getSelectionModel().addSelectionInterval(0, 0);
    }
  }

  /**
   * The selection is replaced by the rows and columns of all targets, so in row and column
   * selection mode every combination of those rows and columns ends up selected.
   */
  private void restoreCellSelection(List<HasCellTarget> cellTargets) {
    this.clearSelection();
    for (HasCellTarget cellTarget : cellTargets) {
      int row = convertRowIndexToView(cellTarget.getRow());
      int col = convertColumnIndexToView(cellTarget.getColumn());
      this.getSelectionModel().addSelectionInterval(row, row);
      this.getColumnModel().getSelectionModel().addSelectionInterval(col, col);
    }
  }


  /**
   * Does nothing when the whole cell is already visible; otherwise it moves the viewport so the
   * cell's top-left corner becomes the viewport's top-left corner.
   */
  public void scrollToCell(int minRow, int minCol) {
    boolean startIsVisible = isCellVisible(this, minRow, minCol);
    if (startIsVisible) {
      return;
    }
    Rectangle minCellRect = getCellRect(minRow, minCol, true);
    viewport.validate();
    viewport.repaint();
    viewport.setViewPosition(minCellRect.getLocation());
  }

  public void scrollToRow(int row) {
    this.scrollToCell(row, 0);
  }

  /**
   * The cell rectangle is moved into viewport coordinates, and the cell counts as visible only
   * when it lies fully inside the extent. For example, with the view at y=100 and an extent 400
   * high, a cell at y=480 of height 24 maps to 380..404 and is not visible.
   */
  public boolean isCellVisible(JTable table, int rowIndex, int colIndex) {
    Rectangle rect = table.getCellRect(rowIndex, colIndex, true);
    Point pt = viewport.getViewPosition();
    rect.setLocation(rect.x - pt.x, rect.y - pt.y);
    return new Rectangle(viewport.getExtentSize()).contains(rect);
  }

  /**
   * Negative indices are ignored; otherwise the selection becomes exactly this one view cell.
   */
  public void setLeaderCell(int viewRow, int viewCol) {
    if (viewRow < 0 || viewCol < 0) {
      return;
    }
    this.clearSelection();
    getSelectionModel().setSelectionInterval(viewRow, viewRow);
    getColumnModel().getSelectionModel()
      .setSelectionInterval(viewCol, viewCol);
  }

  // column width depends on dataGrid result width, so better not be static
  public void resizeColumnWidth() {
    // The width cap is refreshed before each column is sized, but columns already in columnWidths
    // keep their cached width.
    recalculateMaxColumnWidth();
    for (int colIndex = 0; colIndex < this.getColumnCount(); colIndex++) {
      TableColumn column = getColumnModel().getColumn(colIndex);
      this.setColumnWidth(column, colIndex);
    }
  }

  /**
   * The cap is the larger of 300 and the available width divided by the column count. The
   * available width is that of the nearest SessionTabbedResults ancestor, or four fifths of the
   * screen width when none is found or its width is 0. For example, 1200 wide with 6 columns gives
   * 200, so the cap is 300.
   */
  private void recalculateMaxColumnWidth() {
    Container parent = this.getParent();
    while (parent != null && !(parent instanceof SessionTabbedResults)) {
      parent = parent.getParent();
    }
    int resultsWidth = 0;
    if (parent instanceof SessionTabbedResults sessionTabbedResults) {
      resultsWidth = sessionTabbedResults.getWidth();
    }
    // fall back to four fifths of the screen width
    if (resultsWidth == 0) {
      int defaultResultWidth = (int) (4 * (Toolkit.getDefaultToolkit()
        .getScreenSize().getWidth() / 5));
      this.maxColumnWidth = Math.max(300,
        defaultResultWidth / this.getColumnCount());
    }
    else {
      this.maxColumnWidth = Math.max(300,
        resultsWidth / this.getColumnCount());
    }
  }

  /**
   * The header component's preferred width plus 20 sets the floor, and each row's rendered width
   * plus 5 is measured until one reaches the cap. For example, a header of 60 and rows of 90 and
   * 140 give max(80, 145) = 145.
   */
  private void setColumnWidth(TableColumn column, int colIndex) {
    int modelIndex = convertColumnIndexToModel(colIndex);
    if (!columnWidths.containsKey(modelIndex)) {
      TableCellRenderer renderer = getTableHeader().getDefaultRenderer();
      Object header = column.getHeaderValue();
      Component component = renderer.getTableCellRendererComponent(this, header,
        false, false, -1, colIndex);
      int headerWidth = component.getPreferredSize().width
                        + 20;
      int contentWidth = -1;
      for (int row = 0; row < getRowCount(); row++) {
        TableCellRenderer cellRenderer = getCellRenderer(row, colIndex);
        Component c = prepareRenderer(cellRenderer, row, colIndex);
        int currentRowContentWidth = c.getPreferredSize().width
                                     + 5;
        contentWidth = Math.max(contentWidth, currentRowContentWidth);
        if (contentWidth >= this.maxColumnWidth) {
          contentWidth = this.maxColumnWidth;
          break;
        }
      }

      // Without rows only the header width is used, and nothing is cached, so the column is
      // measured again when a page with rows arrives.
      if (contentWidth == -1) { // no content
        column.setPreferredWidth(headerWidth);
        return;
      }
      column.setPreferredWidth(Math.max(headerWidth, contentWidth));
      columnWidths.put(modelIndex, column.getPreferredWidth());
    }
    else {
      column.setPreferredWidth(columnWidths.get(modelIndex));
    }
  }

  /**
   * Upload goes through FileTransferUtil, and the grid is then told about the cell again so its
   * display reflects the new value.
   */
  public void onUploadFile(@NotNull DataTableCell<?> cell, @NotNull VirtualFile virtualFile) {
    FileTransferUtil.uploadFile(this.getProject(), cell, virtualFile);
    dataGrid.onChangeSelectedCell(cell);
  }

  /**
   * Closing the session makes the table permanently read-only and stops the model from paginating.
   */
  public void onSessionClose() {
    readOnly = true;
    getModel().setCanPaginate(false);
    getModel().setReadOnly(true);
  }

  public boolean isReadOnly() {
    return readOnly || locked;
  }

  public boolean isLocked() {
    return locked;
  }

  /**
   * An open editor is cancelled before the lock changes so its pending value is not written
   * afterwards. The model then receives readOnly OR locked, so unlocking never makes a read-only
   * result editable.
   */
  public void setLock(boolean value) {
    this.cancelCellEditing();
    this.locked = value;
    this.dataGrid.getSplitPanel().setLock(value);
    this.getModel().setReadOnly(isReadOnly());
  }

  public boolean canLock() {
    if (readOnly) {
      return false;
    }
    return true;
  }

  public void repaintRowHeader() {
    dataGrid.repaintRowHeader();
  }

  public void showColumnList() {
    new ColumnListDialog(getProject(), this).show();
  }

  /**
   * Scrolls to the first row's cell in the column's view position, so only the horizontal position
   * is really aimed at.
   */
  public void scrollToColumn(int modelIndex) {
    int columnIndex = convertColumnIndexToView(modelIndex);
    scrollRectToVisible(getCellRect(0, columnIndex, true));
  }

  @NotNull
  public Project getProject() {
    return dataGrid.getProject();
  }

  /**
   * Null or an empty string removes the text filter; any other text is stored and then applied
   * only while the text filter is enabled.
   */
  public void filterFullText(@Nullable String text) {
    if (text != null && text.isEmpty()) {
      fullTextFilter = null;
    }
    else {
      fullTextFilter = text;
    }
    applyFilters();
  }

  @Nullable
  public String getFullTextFilter() {
    return fullTextFilter;
  }

  /**
   * A column is hidden by forcing its width, minimum and maximum to 0 after caching its current
   * width. Showing it allows widths from 0 to 1000 and restores the cached width, or measures it
   * if none is cached. Filters are then re-applied because they skip hidden columns.
   */
  public void setColumnVisible(int modelIndex, boolean visible) {
    int viewIndex = convertColumnIndexToView(modelIndex);
    TableColumn column = getColumnModel().getColumn(viewIndex);

    if (visible) {
      column.setMinWidth(0);
      column.setMaxWidth(1000);
      Integer cachedWidth = this.columnWidths.get(modelIndex);
      if (cachedWidth == null) {
        this.setColumnWidth(column, viewIndex);
        column.setWidth(column.getPreferredWidth());
      }
      else {
        column.setWidth(cachedWidth);
        column.setPreferredWidth(cachedWidth);
      }
      this.hiddenColumns.remove(modelIndex);
    }
    else {
      this.columnWidths.put(modelIndex, column.getWidth());
      column.setWidth(0);
      column.setMinWidth(0);
      column.setMaxWidth(0);
      this.hiddenColumns.add(modelIndex);
    }

    applyFilters();
  }

  /**
   * Counts columns whose width is positive and stops at the second one, so the result is true when
   * at most one column is still shown.
   */
  public boolean isLastColumnVisible() {
    int visibleColumns = 0;
    for (int i = 0; i < getColumnCount(); i++) {
      TableColumn column = getColumnModel().getColumn(i);
      if (column.getWidth() > 0) {
        visibleColumns++;
      }
      if (visibleColumns > 1) {
        return false;
      }
    }

    return true;
  }

  /**
   * The find-panel toggle is always added, and the text filter is cleared with focus handling only
   * when it is active. Each non-empty column filter is replaced by an empty set, with the current
   * set passed alongside, and column filtering is then toggled. The whole group runs as one
   * compound command, followed by a final focus request.
   */
  public void clearAllFilters() {
    CompoundCommand<DataTableCommand> compoundCommand = new CompoundCommand<>(getModel());
    if (hasFullTextFilter()) {
      compoundCommand.addCommand(new RequestFocusCommand(this));
      compoundCommand.addCommand(new ClearFullTextFilterCommand(this, dataGrid.getSearchTextField()));
    }
    compoundCommand.addCommand(new ToggleFindPanelCommand(this));
    if (hasColumnFilters()) {
      this.columnsFilters.forEach((column, filter) -> {
        if (filter != null && !filter.isEmpty()) {
          compoundCommand.addCommand(new SetColumnFilterCommand(this, column, new HashSet<>(), filter));
        }
      });
      compoundCommand.addCommand(new ToggleColumnFilterCommand(this));
    }

    if (compoundCommand.isNotEmpty()) {
      compoundCommand.addCommand(new RequestFocusCommand(this));
      compoundCommand.run();
    }

    applyFilters();
  }

  /**
   * A null value changes nothing. Adding creates the set on first use, and removing the last value
   * deletes the column's entry so it no longer counts as a filter.
   */
  public void filterColumn(int column, String value, boolean addFilterValue) {
    Set<String> currentFilter = columnsFilters.get(column);
    if (value == null) {
      return;
    }

    if (addFilterValue) {
      if (currentFilter == null) {
        currentFilter = new HashSet<>();
        currentFilter.add(value);
        columnsFilters.put(column, currentFilter);
      }
      else {
        currentFilter.add(value);
      }
    }
    if (!addFilterValue && currentFilter != null) {
      currentFilter.remove(value);
      if (currentFilter.isEmpty()) {
        columnsFilters.remove(column);
      }
    }
    applyFilters();
  }

  /**
   * A null or empty set removes the column's filter; otherwise the given set itself is stored, not
   * a copy.
   */
  public void setColumnFilterValues(int modelIndex, @Nullable Set<String> values) {
    if (values == null || values.isEmpty()) {
      columnsFilters.remove(modelIndex);
    }
    else {
      columnsFilters.put(modelIndex, values);
    }
    applyFilters();
  }

  /**
   * The text filter is quoted, so it matches literally as a substring in any listed column. Column
   * filters are anchored for exact matches, ORed within one column and ANDed across columns. For
   * example, {1: a,b; 3: x} keeps rows where column 1 is a or b and column 3 is x. When both
   * filters exist they are ANDed.
   */
  public void applyFilters() {
    RowFilter<DataTableModel, Integer> textFilter = null;
    RowFilter<DataTableModel, Integer> columnFilter = null;

    if (hasFullTextFilter()) {
      // Passes the indices from 0 to column count minus one that are not in hiddenColumns.
      int[] visibleColumns = IntStream.rangeClosed(0, getColumnCount() - 1).
          filter(i -> !hiddenColumns.contains(i)).
          toArray();

      textFilter = new RegexSkipAddedRowsFilter(Pattern.quote(fullTextFilter), visibleColumns);
    }

    if (hasColumnFilters()) {
      List<RowFilter<? super DataTableModel, ? super Integer>> commonColumnsFilters = new ArrayList<>();
      this.columnsFilters.forEach((column, filterValues) -> {
        if (hiddenColumns.contains(column)) {
          return;
        }
        List<RowFilter<? super DataTableModel, ? super Integer>> currentColumnsFilters = new ArrayList<>(filterValues.stream()
            .map(v -> new RegexSkipAddedRowsFilter("^" + Pattern.quote(v) + "$", column))
            .toList());

        if (!currentColumnsFilters.isEmpty()) {
          commonColumnsFilters.add(RowFilter.orFilter(currentColumnsFilters));
        }
      });

      if (!commonColumnsFilters.isEmpty()) {
        columnFilter = RowFilter.andFilter(commonColumnsFilters);
      }
    }

    if (columnFilter != null && textFilter != null) {
      sorter.setRowFilter(RowFilter.andFilter(List.of(columnFilter, textFilter)));
    }
    else if (textFilter != null) {
      sorter.setRowFilter(textFilter);
    }
    else if (columnFilter != null) {
      sorter.setRowFilter(columnFilter);
    }
    else {
      sorter.setRowFilter(null);
    }

    // The header is repainted so column headers can show the new filter state.
    getTableHeader().repaint();
  }

  @NotNull
  public Set<String> getColumnFilters(int column) {
    // Returns the stored set itself when one exists, so changes to it alter the active filter
    // until the next applyFilters; otherwise it returns a new empty set.
    return Objects.requireNonNull(columnsFilters.getOrDefault(column, new HashSet<>()));
  }

  /**
   * Filter values are kept while disabled, so toggling back restores the same column filters.
   */
  public void toggleColumnFilter() {
    columnsFiltersEnabled = !columnsFiltersEnabled;
    applyFilters();
  }

  public boolean isColumnFilterEnabled() {
    return columnsFiltersEnabled;
  }

  public Map<String, Integer> getColumnFilterValues(int column, List<Integer> viewedRows) {
    return getModel().getColumnFilterValues(column, viewedRows);
  }

  /**
   * The find panel is toggled on the grid and filters are re-applied at once.
   */
  public void toggleFindPanel() {
    dataGrid.toggleFindPanel();
    applyFilters();
  }

  public boolean hasFullTextFilter() {
    return textFilterEnabled && fullTextFilter != null;
  }

  public boolean hasColumnFilters() {
    return columnsFiltersEnabled && !columnsFilters.isEmpty();
  }

  public boolean isEmpty() {
    return getRowCount() == 0;
  }

  public void setViewport(@NotNull JViewport viewport) {
    this.viewport = viewport;
  }

  @Override
  public DataGridCommandExecutor getCommandExecutor() {
    return commandExecutor;
  }

  public boolean isTextFilterEnabled() {
    return textFilterEnabled;
  }

  public void setTextFilterEnabled(boolean textFilterEnabled) {
    this.textFilterEnabled = textFilterEnabled;
  }

  @NotNull
  public RawDataSource getDataSource() {
    return dataGrid.getDataSource();
  }

  public void setUndoRedoEnabled(boolean enabled) {
    this.undoRedoEnabled = enabled;
  }

  @Override
  public boolean isUndoRedoEnabled() {
    return undoRedoEnabled;
  }

  public void maximizeCell(@NotNull DataTableCell<?> cell) {
    cancelCellEditing();
    dataGrid.showSplitPanel(cell);
  }

  /**
   * Row sorter that chooses its comparator from the sort direction so that added rows stay at the
   * bottom.
   */
  private static class DataTableRowSorter
      extends TableRowSorter<DataTableModel> {

    public DataTableRowSorter(DataTableModel model) {
      super(model);
    }

    /**
     * The base sorter negates comparator results for a descending key. Returning the descending
     * comparator there, which already reverses the added-row result, means added rows still sort
     * after existing rows once negated.
     */
    @Override
    public java.util.Comparator<?> getComparator(int column) {
      List<? extends SortKey> sortKeys = this.getSortKeys();
      SortKey sortKey = sortKeys.stream().filter(key -> column == key.getColumn())
        .findFirst()
        .orElse(null);
      if (sortKey != null) {
        SortOrder sortOrder = sortKey.getSortOrder();
        if (sortOrder == SortOrder.DESCENDING) {
          return COMPARATOR_DESCENDING;
        }
      }
      return COMPARATOR_ASCENDING;
    }

    /**
     * Values go to the comparator as they are, not as their string forms.
     */
    @Override
    protected boolean useToString(int column) {
      return false;
    }

    /**
     * Re-declared public so that code in the enclosing table, such as the model listener, can fire
     * the change.
     */
    @Override
    public void fireRowSorterChanged(int[] lastRowIndexToModel) {
      super.fireRowSorterChanged(lastRowIndexToModel);
    }
  }

  /**
   * Shared comparator instances, one per sort direction; getComparator picks between them.
   */
  private static final Comparator<Comparable<?>> COMPARATOR_ASCENDING = new ComparableComparator(true);
  private static final Comparator<Comparable<?>> COMPARATOR_DESCENDING = new ComparableComparator(false);

  /**
   * Orders cells by their own compareTo, except that added cells are placed after existing ones.
   */
  private static class ComparableComparator implements Comparator<Comparable<?>> {

    private final boolean ascending;

    public ComparableComparator(boolean ascending) {
      this.ascending = ascending;
    }

    /**
     * An added cell is greater than an existing one in ascending mode and smaller in descending
     * mode, and two added cells are equal. For example, with added d1 and existing d2, ascending
     * returns 1, so d1 sorts last. Descending returns -1, and the sorter's negation puts d1 last
     * again.
     */
    @Override
    public int compare(Comparable o1, Comparable o2) {
      // added rows are kept after the existing rows
      if (o1 instanceof DataTableCell<?> d1 && o2 instanceof DataTableCell<?> d2) {
        if (d1.isAdded() && !d2.isAdded()) {
          return ascending ? 1 : -1;
        }
        if (!d1.isAdded() && d2.isAdded()) {
          return ascending ? -1 : 1;
        }
        if (d1.isAdded() && d2.isAdded()) {
          return 0;
        }
      }
      return o1.compareTo(o2);
    }
  }

  /**
   * Regex row filter that always keeps rows the model reports as added.
   */
  private static class RegexSkipAddedRowsFilter
      extends javax.swing.RowFilter<DataTableModel, Integer> {
    //----------------------------------------------------------------------
    // Fields

    /** The matcher object used to determine inclusion in the filter. */
    private final Matcher matcher;

    /** An array of model indices to search through for each entry. */
    private final int[] columns;

    //----------------------------------------------------------------------
    // Constructors

    // throws java.util.regex.PatternSyntaxException if the regex is
    // invalid.
    RegexSkipAddedRowsFilter(String regexSting, int... indices) {
      // The matcher is created once against an empty string and reset for each value that is
      // tested.
      this.columns = indices;
      Pattern regex = Pattern.compile(regexSting);
      this.matcher = regex.matcher("");
    }

    //----------------------------------------------------------------------
    // implemented javax.swing.RowFilter abstract methods

    /**
     * include determines which entries should be shown in the table.
     *
     * @param value contains model-specific information on the entries
     *              to filter.
     * @return true to include the entry, false to exclude it.
     */
    @Override
    public boolean include(javax.swing.RowFilter.Entry<? extends DataTableModel, ? extends Integer> value) {
      // The identifier of a TableRowSorter entry is the model row index, and it is passed to
      // isRowAdded. With a list of columns, only indices below the entry's value count are tested,
      // from last to first. With no list every column is tested, and the row is kept on the first
      // match.
      int count      = value.getValueCount();
      int viewIndex = value.getIdentifier();
      if (value.getModel().isRowAdded(viewIndex)) {
        return true;
      }
      if (this.columns.length > 0) {
        for (int i = columns.length - 1; i >= 0; i--) {
          int index = this.columns[i];
          if (index < count && include(value, index)) {
            return true;
          }
        }
      }
      else {
        while (--count >= 0) {
          if (include(value, count)) {
            return true;
          }
        }
      }
      return false;
    }

    protected boolean include(
        javax.swing.RowFilter.Entry<? extends DataTableModel, ? extends Integer> value, int index) {
      // find() searches within the value, so a pattern matches anywhere in it unless it is
      // anchored, as the column filters are.
      this.matcher.reset(value.getStringValue(index));
      return this.matcher.find();
    }
  }

  public boolean isSplitPanelShown() {
    return dataGrid.getSplitPanel().isShown();
  }

  public DatabaseExecutionResult.SelectOperationResult getResult() {
    return dataGrid.getResult();
  }

  /**
   * Nothing happens when the current result or its session is already disposed. Otherwise the grid
   * is updated first and the model second, and refetch then clears sort keys and loads the new
   * data.
   */
  public void replaceResult(@NotNull DatabaseExecutionResult.SelectOperationResult result,
                            @NotNull ExecutionContext context) {
    if (getModel().getResult().isDisposed()) {
      return;
    }
    if (getModel().getContext().getSession().isDisposed()) {
      return;
    }
    dataGrid.onReplaceResult(result, context);
    getModel().replaceResult(result, context);
    refetch();
  }

  /**
   * The database kind is read from the grid's data source.
   */
  @NotNull
  public Dbms getDbms() {
    return dataGrid.getDataSource().getDbms();
  }

}
