/*
 * Shows up to 100 rows of a table in a tab and loads them lazily. Nothing is queried until
 * setTabbed places the panel in a tabbed pane and its tab is the selected one. The load runs as a
 * cancellable background task that builds a SELECT, ordered by primary key when there is one, and
 * reads the rows over JDBC. It then posts the columns and rows to the UI thread, which swaps the
 * status text for a DataPreviewList. The disposed flag, set by dispose and read by the worker,
 * stops late results from reaching the UI and aborts the row loop. The status-only constructor
 * never loads.
 */
package com.obriro.database.ui.explorer.datapreview;

import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.model.basic.BasicKey;
import com.obriro.database.model.basic.BasicLikeTable;
import com.obriro.database.model.basic.BasicTable;
import com.obriro.database.ui.components.JMultiline;
import com.obriro.database.ui.treeview.StructureTreeViewKeys;
import com.obriro.elements.service.explorer.IAsyncRightTabComponent;
import com.obriro.elements.service.view.ElementNode;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataPreviewPanel extends JBPanel<DataPreviewPanel> implements IAsyncRightTabComponent, Disposable, UiDataProvider
{
	private final Project project;
	private final JdbcDataSource dataSource;
	private final BasicLikeTable dataTable;
	private final ElementNode element;
	
	private final JMultiline statusTextArea;
	private final JBScrollPane statusScrollPane;
	private JTabbedPane tabbed;
	/**
	 * The listener is kept in a field so dispose can remove the same instance that setTabbed
	 * added.
	 */
	private final ChangeListener tabbedChangeListener = this::tabbedChanged;
	private DataPreviewList dataList = null;

	/**
	 * Guards against a second query when the user switches back to this tab.
	 */
	private boolean activated = false;
	/**
	 * Volatile because the background task reads it while the UI thread writes it.
	 */
	private volatile boolean disposed = false;

	/**
	 * Caps the sample. It is applied both in SQL for some databases and through the driver's
	 * max-rows setting.
	 */
	private static final int MAX_ROWS = 100;

	private static final Logger LOG = Logger.getInstance(DataPreviewPanel.class);

	public DataPreviewPanel(@NotNull Project project, @NotNull JdbcDataSource dataSource, @NotNull BasicLikeTable dataTable, @NotNull ElementNode element)
	{
		this(project, dataSource, dataTable, element, "Loading...");
	}

	public DataPreviewPanel(@NotNull Project project, @NotNull String status)
	{
		// With a null table, triggerActivatePanel never starts a load, so the given status stays
		// shown.
		this(project, null, null, null, status);
	}

	private DataPreviewPanel(@NotNull Project project, @Nullable JdbcDataSource dataSource, @Nullable BasicLikeTable dataTable, @Nullable ElementNode element, @NotNull String status)
	{
		super();
		
		this.project = project;
		this.dataSource = dataSource;
		this.dataTable = dataTable;
		this.element = element;		
		this.setBorder(null);
		this.setLayout(new BorderLayout());
		
		statusTextArea = new JMultiline(status, true);
		statusTextArea.setMargin(JBUI.insets(5));
		statusScrollPane = new JBScrollPane(statusTextArea);
		statusScrollPane.setVisible(true);
				
		add(createActionBar(), BorderLayout.NORTH);
		add(statusScrollPane, BorderLayout.CENTER);
	}

	private JComponent createActionBar()
	{
		var group = new DefaultActionGroup();
		group.add(ActionManager.getInstance().getAction("OpenDatabaseTable"));
		var toolbar = ActionManager.getInstance().createActionToolbar("DataPreviewPanel", group, true);
		// the toolbar actions take their data context from this panel
		toolbar.setTargetComponent(this);
		return toolbar.getComponent();
	}

	@Override
	public void dispose()
	{
		// Set first, so the worker and pending UI callbacks see the disposal and skip their work.
		disposed = true;
		if (tabbed != null)
			tabbed.removeChangeListener(tabbedChangeListener);
	}

	@Override
	public boolean isDisposed()
	{
		return disposed;
	}

	private void setData(List<String> columns, List<Boolean> keys, List<List<Object>> rows)
	{
		// The status pane is hidden, not removed, so setStatus can show it again later.
		statusScrollPane.setVisible(false);
		// Any previous list is removed so the panel never holds two data lists.
		removeData();
		dataList = new DataPreviewList(columns, keys, rows);
		add(dataList, BorderLayout.CENTER);
		repaintPanel();
	}

	private void removeData()
	{
		if (dataList != null) {
			remove(dataList);
			dataList = null;
		}
	}

	private void setStatus(String status)
	{
		removeData();
		statusTextArea.setText(status);
		// leaves cursor at start of text
		statusTextArea.setCaretPosition(0);
		// and scrolls up, otherwise can show the text below "top"
		statusScrollPane.getVerticalScrollBar().setValue(0);
		statusScrollPane.setVisible(true);
		repaintPanel();
	}

	private void repaintPanel()
	{
		// Skipped before setTabbed, when there is no pane to repaint.
		if (!isDisposed() && tabbed != null) {
			tabbed.repaint();
		}
	}

	@Override
	public void uiDataSnapshot(@NotNull DataSink dataSink)
	{
		dataSink.set(StructureTreeViewKeys.SELECTED_ELEMENT_NODE, element);
	}

	public void setTabbed(JTabbedPane tabbed, int index, String title)
	{
		this.tabbed = tabbed;
		tabbed.addChangeListener(tabbedChangeListener);
		// Checks at once, in case this panel's tab is already the selected one.
		triggerActivatePanel();
	}

	private void tabbedChanged(ChangeEvent event)
	{
		if (!disposed) {
			triggerActivatePanel();
		}
	}

	private void triggerActivatePanel()
	{
		// A status-only panel has no table, so it never loads. The load waits until this panel is
		// the selected tab.
		if (!activated && dataTable != null && tabbed != null && tabbed.getSelectedComponent() == this)
		{
			activatePanel();
			activated = true;
		}
	}

	private void activatePanel()
	{
		Task.Backgroundable task = new Task.Backgroundable(project, "Retrieving data of " + dataTable.getName(), true) {
			public void run(@NotNull ProgressIndicator progressIndicator) {
				loadData();
			}

			public void onCancel() {
				displayStatus("Data retrieving cancelled");
			}
		};
		task.setCancelText("Cancel");

		ProgressIndicator progressIndicator = new BackgroundableProcessIndicator(task);

		ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, progressIndicator);
	}

	private void loadData() {
		// Throws a NullPointerException if the table has no model. The database type from the
		// model picks the dialect used for quoting.
		var dbms = Objects.requireNonNull(dataTable.getModel()).getRoot().getDbms();
		var dialect = DatabaseDialect.EP.forDbms(dbms);
		String qualifiedTableName = dialect.getQualifiedName(dataTable, true);
		List<String> pkColumnNames = List.of();
		// Only a BasicTable can supply a primary key, so views are queried without ordering.
		if (dataTable instanceof BasicTable table) {
			BasicKey primaryKey = table.getPrimaryKey();
			if (primaryKey != null) {
				pkColumnNames = primaryKey.getColumnNames();
			}
		}

		// For example, a table with primary key columns a and b becomes SELECT * FROM the
		// qualified name, then ORDER BY the quoted a and b, joined by a comma.
		String query = "SELECT * FROM " + qualifiedTableName;
		if (!pkColumnNames.isEmpty()) {
			query = query + " ORDER BY "+pkColumnNames.stream().map(dialect::escapeAndQuoteName).collect(Collectors.joining(", "));
		}

		// first part of rows limiting: LIMIT clause for these databases
		if (dataSource.getDbms() == Dbms.CLICKHOUSE || dataSource.getDbms() == Dbms.POSTGRES || dataSource.getDbms() == Dbms.GREENPLUM) {
			query = query + " LIMIT "+MAX_ROWS;
		}

		// Starts as null, so the finally block releases only a connection that was actually
		// acquired.
		JdbcDataSource.ConnectionHolder connectionHolder = null;
		try {
			connectionHolder = dataSource.getConnection();
			Connection connection = connectionHolder.getConnection();

			try (PreparedStatement stmt = connection.prepareStatement(query)) {
				// second part of rows limiting: driver-side max rows
				stmt.setMaxRows(MAX_ROWS);
				try (ResultSet rs = stmt.executeQuery()) {
					ResultSetMetaData rsmd = rs.getMetaData();

					int columnCount = rsmd.getColumnCount();
					List<String> columnNames = new ArrayList<>(columnCount);
					List<Boolean> columnKeys = new ArrayList<>(columnCount);
					// JDBC columns are numbered from 1.
					for (int column = 1; column <= columnCount; ++column) {
						String columnName = rsmd.getColumnName(column);
						columnNames.add(columnName);
						// A column is marked as a key only if its result name equals a primary key
						// column name exactly, case included.
						columnKeys.add(pkColumnNames.contains(columnName));
					}

					List<List<Object>> data = new ArrayList<>();
					while (rs.next()) {
						// Checks on rows 0, 10, 20 and so on. A cancelled indicator or a disposed
						// panel throws ProcessCanceledException, which is not caught below, and
						// the finally block still releases the connection.
						if (data.size() % 10 == 0) {
							ProgressManager.checkCanceled();
							if (isDisposed()) {
								throw new ProcessCanceledException();
							}
						}

						List<Object> row = new ArrayList<>(columnCount);
						for (int column = 1; column <= columnCount; ++column) {
							// Raw driver objects are kept and shown later through the table's
							// default string rendering.
							row.add(rs.getObject(column));
						}
						data.add(row);
					}

					displayData(columnNames, columnKeys, data);
				}
			}
		} catch (SQLException e) {
			// Only SQL errors are turned into a status message. Other exceptions leave the task
			// after the connection is released.
			LOG.warn("Error while retrieving data", e);
			displayStatus("An error has occurred: " + e);
		} finally {
			if (connectionHolder != null)
				dataSource.releaseConnection(connectionHolder);
		}
	}

	private void displayStatus(String status) {
		// Swing components are changed only on the UI thread. Disposal is checked again there,
		// because it can happen after this call is queued.
		ApplicationManager.getApplication().invokeLater(() -> {
			if (!isDisposed()) {
				setStatus(status);
			}
		});
	}

	private void displayData(List<String> columnNames, List<Boolean> columnKeys, List<List<Object>> data) {
		// Hands the finished lists to the UI thread. They are not copied, so the worker must not
		// touch them afterwards.
		ApplicationManager.getApplication().invokeLater(() -> {
			if (!isDisposed()) {
				setData(columnNames, columnKeys, data);
			}
		});
	}
}
