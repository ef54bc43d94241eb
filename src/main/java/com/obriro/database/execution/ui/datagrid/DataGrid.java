/*
 * Shows a select result as a horizontal splitter whose left side holds a toolbar above a scrolling
 * table with a row header, and whose right side can hold a split panel for the selected cell. The
 * constructor builds the table model from the result, registers for session events on the UI
 * thread, and refetches the data. Table model updates refresh the split panel and, through one
 * swappable listener, the modified marker of either a tabbed-results header or an editor file.
 * Dispose unregisters both listeners and releases the result in the execution service.
 */
package com.obriro.database.execution.ui.datagrid;

import com.obriro.database.Icons;
import com.obriro.database.execution.Executable;
import com.obriro.database.execution.ExecutableHolder;
import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ui.ResultViewer;
import com.obriro.database.execution.ui.datagrid.comands.DataGridCommandExecutor;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.obriro.database.execution.ui.datagrid.datatable.rows.RowHeader;
import com.obriro.database.execution.ui.datagrid.datatable.rows.RowHeaderRenderer;
import com.obriro.database.execution.ui.datagrid.model.DataTableCell;
import com.obriro.database.execution.ui.datagrid.model.DataTableModel;
import com.obriro.database.execution.ui.datagrid.model.WithUndoRedo;
import com.obriro.database.execution.ui.datagrid.splitpanel.SplitPanel;
import com.obriro.database.execution.ui.datagrid.toolbar.DataGridToolbar;
import com.obriro.database.execution.ui.editor.DataGridEditorFile;
import com.obriro.database.execution.ui.editor.ResultViewFile;
import com.obriro.database.execution.ui.results.SessionTabbedResults;
import com.obriro.database.execution2.DatabaseExecutionResult;
import com.obriro.database.execution2.DatabaseExecutionService;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionListener;
import com.obriro.database.execution2.util.WrapperListenerAdapter;
import com.obriro.database.util.ResultViewerUtils;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.SearchTextField;
import com.intellij.ui.components.JBScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataGrid extends JBSplitter implements ResultViewer, ExecutableHolder, UiDataProvider {
  /**
   * These keys, with DATATABLE and DATA_GRID_SPLIT_PANEL, are published in uiDataSnapshot so
   * actions can reach the grid and its parts.
   */
  public static final DataKey<DataGrid> SELF = DataKey.create("Database.DataGrid");

  public static final DataKey<DataTable> DATATABLE = DataKey.create("Database.DataTable");

  public static final DataKey<SplitPanel> DATA_GRID_SPLIT_PANEL = DataKey.create("Database.DataGrid.SplitPanel");

  private final String title;
  private final String tooltip;
  private final Project project;
  private final DataTable table;
  private final DataGridToolbar dataGridToolbar;
  private final SplitPanel splitPanel;
  private final RowHeader rowHeader;

  private final ExecutionContext context;
  /**
   * The session holds this wrapper, not the grid itself, so removal in dispose and
   * onSessionDisconnected must pass this field.
   */
  private final DatabaseSessionListener invokeLaterWrapper;

  private final DataGridCommandExecutor commandExecutor;
  /**
   * Listener that reflects the modified state in a tab header or editor file; removeChangeListener
   * detaches it and clears the field.
   */
  private TableModelListener modelChangeListener;
  private Executable executable;
  /**
   * The executable and result are replaced by onReplaceResult; the title, tooltip, context and
   * table model stay as built here.
   */
  private DatabaseExecutionResult.SelectOperationResult result;

  public DataGrid(@NotNull DatabaseExecutionResult.SelectOperationResult result, @NotNull ExecutionContext context, @NotNull Executable executable) {
    super();
    this.context = context;
    this.project = context.getProject();
    this.executable = executable;
    this.result = result;
    this.commandExecutor = new DataGridCommandExecutor();
    // Nome da Tab e Tooltip
    this.title = ResultViewerUtils.createTitle(context, executable.getSql());
    this.tooltip = executable.getSql();

    // Componentes internos
    DataTableModel dataTableModel = new DataTableModel(result, context, commandExecutor);
    this.table = new DataTable(dataTableModel, this);
    this.rowHeader = new RowHeader(table);
    this.splitPanel = new SplitPanel(context.getProject(), context, this);
    // Escuta os eventos da sessao na thread de UI
    this.invokeLaterWrapper = WrapperListenerAdapter.invokeLater(DatabaseSessionListener.class, this);
    // Stays registered until dispose or a disconnect event removes it.
    context.getSession().addSessionListener(invokeLaterWrapper);
    //atualiza Split panel com novos dados
    table.getModel().addTableModelListener((e)->{
      //Listener para atualizacao na splitPanel assim que o valor da cell eh alterado
      if(e.getType() == TableModelEvent.UPDATE && splitPanel.isShown()) {
        splitPanel.updateText();
      }
    });

    // JScrollPane contendo a Tabela
    JScrollPane scrollPane = new JBScrollPane( table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // Putting the table header and row header in the scroll pane keeps them fixed while the body
    // scrolls.
    scrollPane.setColumnHeaderView(table.getTableHeader());
    scrollPane.setRowHeaderView(rowHeader);

    scrollPane.setBackground(JBColor.background());
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    table.setViewport(scrollPane.getViewport());

    // Painel que armazena o JScrollPane da tabela e a ToolBar
    JPanel leftPanel = new JPanel(new BorderLayout());
    leftPanel.setBackground(JBColor.background());
    // The toolbar is created inline and stored in its final field while being added to the north
    // edge.
    leftPanel.add(this.dataGridToolbar = new DataGridToolbar(this.table, context), BorderLayout.NORTH);
    leftPanel.add(scrollPane, BorderLayout.CENTER);

    setBorder(BorderFactory.createEmptyBorder());
    setFirstComponent(leftPanel);
    // The split panel is not shown at first; showSplitPanel attaches it on demand.
    setSecondComponent(null);
    //recarrega dados
    table.refetch();
  }

  public void showSplitPanel(@Nullable DataTableCell<?> cell) {
    // When the panel is already open, this block is skipped and only the selected cell changes.
    if(getSecondComponent() == null) {
      this.splitPanel.setShown(true);
      setSecondComponent(this.splitPanel);
      int tableWidth = this.table.getWidth();
      int commonWidth = getWidth();
      // The proportion follows the table's current width plus five percent, capped at 0.7; for
      // example, table 600 and grid 1000 give 0.65, while table 900 gives 0.95, capped to 0.7.
      float ratio = (float) tableWidth / commonWidth + 0.05F;
      setProportion(Math.min(ratio, 0.7F));
      // Lays the splitter out again after its second component changed.
      validate();
    }
    // Runs after the panel is set shown, so the new cell is passed through.
    onChangeSelectedCell(cell);
  }

  public void closeSplitPanel() {
    splitPanel.setShown(false);
    setSecondComponent(null);
  }

  public void onChangeSelectedCell(DataTableCell<?> cell) {
    // Cell changes are ignored while the panel is closed.
    if(splitPanel != null && splitPanel.isShown()) {
      splitPanel.changeSourceCell(cell);
    }
  }

  public void toggleFindPanel() {
    dataGridToolbar.toggleFindPanel();
  }

  public RawDataSource getDataSource() {
    DatabaseSession session = context.getSession();
    String dataSourceUniqueId = session.getDataSourceUniqueId();
    // Resolves the data source by the unique id the session stores.
    return DataSourceManager.findDataSource(getProject(), dataSourceUniqueId);
  }

  @Override
  public void onSessionDisposed(@NotNull DatabaseSession session) {
    // A closing session is forwarded to the table, split panel and toolbar so each can react.
    this.table.onSessionClose();
    this.splitPanel.onSessionClose();
    this.dataGridToolbar.onSessionClose();
  }

  @Override
  public void onSessionDisconnected(@NotNull DatabaseSession session) {
    // A disconnect also unregisters the wrapper so no further session events arrive, then does the
    // same cleanup as disposal.
    session.removeSessionListener(invokeLaterWrapper);
    onSessionDisposed(session);
  }

  @NotNull
  public SplitPanel getSplitPanel() {
    return this.splitPanel;
  }

  public void repaintRowHeader() {
    // The row header is refreshed by installing a fresh renderer bound to the table.
    rowHeader.setCellRenderer(new RowHeaderRenderer(table));
  }

  @NotNull
  public SearchTextField getSearchTextField() {
    return dataGridToolbar.getSearchTextField();
  }

  public DataGridToolbar getToolbar() {
    return dataGridToolbar;
  }

  @Override
  public void requestFocus() {
    // Focus goes to the where/order-by panel when the toolbar has one, otherwise to the table.
    if (dataGridToolbar.getWhereOderByPanel() != null) {
      dataGridToolbar.getWhereOderByPanel().requestFocus();
    } else {
      table.requestFocus();
    }
  }

  public void addTabbedListener(SessionTabbedResults tabbedResults, @NotNull Component component) {
    modelChangeListener =  e ->{
      if(e.getType() == TableModelEvent.UPDATE){
        // Acessando o tabComponent da aba atual
        int tabIndex = tabbedResults.indexOfComponent(component);
        // Expects the tab component to be a JPanel whose child at index 1 is the header to mark.
        JPanel tabComponent = (JPanel) tabbedResults.getTabComponentAt(tabIndex);
        Component header = tabComponent.getComponent(1);
        // The marker follows the model's modified flag, so reverting edits unmarks the header.
        if(table.getModel().hasModified()){
          tabbedResults.markModified(header);
        }else{
          tabbedResults.unmarkModified(header);
        }
        tabComponent.updateUI();
      }
    };
    table.getModel().addTableModelListener(modelChangeListener);
  }

  @Override
  public void moveToEditorTab(@NotNull ResultViewFile editorFile) {
    // Drops any tabbed-results listener first so only the editor listener reacts to updates.
    removeChangeListener();
    // adiciona a toolbar de commit a table
    dataGridToolbar.addCommitToolbar();
    modelChangeListener = e-> {
      if (e.getType() == TableModelEvent.UPDATE) {
        // Asks the file editor manager to refresh this file's tab presentation after a cell
        // update.
        FileEditorManager.getInstance(getProject()).updateFilePresentation(editorFile);
        updateUI();
      }
    };
    table.getModel().addTableModelListener(modelChangeListener);
  }
  @Override
  public void moveToServiceTab() {
    // Reverses moveToEditorTab: detach the editor listener and remove the commit toolbar before
    // the default reattaches the grid to the session's result panel.
    removeChangeListener();
    dataGridToolbar.removeCommitToolbar();
    ResultViewer.super.moveToServiceTab();
  }

  public void removeChangeListener() {
    // Returns at once when nothing is attached, so dispose can call it after either move or none.
    if(modelChangeListener == null) return;
    table.getModel().removeTableModelListener(modelChangeListener);
    modelChangeListener = null;
  }

  @NotNull
  public DataTable getDataTable() {
    return this.table;
  }
  @NotNull
  @Override
  public ExecutionContext getExecutionContext() {
    return this.context;
  }

  @NotNull
  public DatabaseSession getSession() {
    return this.context.getSession();
  }

  @NotNull
  public DataTable getTable() {
    return this.table;
  }

  public void onReplaceResult(@NotNull DatabaseExecutionResult.SelectOperationResult result, @NotNull ExecutionContext context) {
    // Takes the first executable of the new context; the context field and table model are not
    // replaced.
    this.executable = context.getExecutables().getFirst();
    this.result = result;
  }

  @NotNull
  @Override
  public String getTitle() {
    return title;
  }

  @NotNull
  @Override
  public String getTooltip() {
    return tooltip;
  }

  @NotNull
  @Override
  public Icon getIcon() {
    return Icons.Elements.TABLE;
  }

  @NotNull
  @Override
  public Project getProject() {
    return this.project;
  }

  @NotNull
  public DatabaseExecutionResult.SelectOperationResult getResult() {
    return this.result;
  }

  @NotNull
  @Override
  public Object getResultKey() {
    // This key identifies the result in the execution service and is the key disposeResult
    // releases.
    return result.getKey();
  }

  @Nullable
  @Override
  public JComponent getPreferredFocusedComponent() {
    return this.table;
  }

  @NotNull
  @Override
  public ResultViewFile getResultViewFile() {
    // A new editor file wrapping this grid is created on each call.
    return new DataGridEditorFile(this);
  }

  @NotNull
  @Override
  public Executable getExecutable() {
    return executable;
  }

  @Override
  public boolean isModified() {
    // Unsaved cell edits in the model make the viewer count as modified.
    return table.getModel().hasModified();
  }

  public void disposeResult() {
    // When the session is already disposed, the result is not released through the execution
    // service.
    boolean sessionDisposed = context.getSession().isDisposed();
    if(!sessionDisposed) {
      DatabaseExecutionService.getInstance(project).disposeResult(result.getKey());
    }
  }

  @Override
  public void uiDataSnapshot(@NotNull DataSink dataSink) {
    // The undo/redo key is served by the table itself, which acts as the undo/redo handler.
    dataSink.set(SELF, this);

    dataSink.set(DATA_GRID_SPLIT_PANEL, this.splitPanel);
    dataSink.set(DATATABLE, this.table);

    dataSink.set(ExecutionKeys.DATABASE_SESSION, getSession());
    dataSink.set(WithUndoRedo.UNDO_REDO, this.table);
  }

  @Override
  public void dispose() {
    // Unregisters from the session first, then detaches the tab or editor listener, then releases
    // the result.
    context.getSession().removeSessionListener(invokeLaterWrapper);
    removeChangeListener();
    disposeResult();
  }
}
