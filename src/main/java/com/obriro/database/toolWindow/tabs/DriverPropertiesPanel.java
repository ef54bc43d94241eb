/*
 * Shows a data source's extended connection properties as an editable two-column name/value table
 * and writes them back to its connection config. The constructor turns the config's multi-valued
 * map into rows, one row per value. A model listener removes rows whose name is cleared and, for
 * JDBC data sources, rows whose name repeats another row. createPropertiesPanel must run before
 * updateDriverProperties, because it creates the cell editor that the background driver lookup
 * fills with name suggestions. getConnectionProperties rebuilds a sorted map from the rows, and
 * apply stores that map in the config.
 */
package com.obriro.database.toolWindow.tabs;

import com.obriro.database.datasource.BasicConnectionConfig;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.popups.PropertyNameCellEditor;
import com.obriro.database.toolWindow.tabs.util.PropertiesConversionUtils;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.AnActionButtonRunnable;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.JBTable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DriverPropertiesPanel implements ValidatedPanel {

  /**
   * Header texts for the name and value columns, looked up once and shared by every instance.
   */
  private static final String[] columnNames = new String[]{
      DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.property.name"),
      DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.property.value")};
  private Project project;
  private GigaDataSource dataSource;
  private DatabaseDriver driver;
  private PropertyNameCellEditor cellEditor;
  private final DefaultTableModel tableModel;
  /**
   * Properties as loaded at construction, or an empty map when there is no data source. The panel
   * never writes table edits into this map; edits live only in tableModel. The map is what the
   * driver lookup receives.
   */
  private final Map<String, List<String>> connectionProperties;
  /**
   * Indicator of the latest suggestion lookup, kept so that a newer request or dispose can cancel
   * it.
   */
  private ProgressIndicator driverPropsProgressIndicator = null;
  private String url;

  public DriverPropertiesPanel(Project project, DatabaseDriver driver,
      @Nullable GigaDataSource dataSource) {
    this.dataSource = dataSource;
    this.driver = driver;
    BasicConnectionConfig config = null;
    if (dataSource != null) {
      config = (BasicConnectionConfig) dataSource.getConnectionConfig();
    }

    this.project = project;

    this.tableModel = new DefaultTableModel(columnNames, 0);

    this.connectionProperties = config != null ? config.getExtendedProperties() : new HashMap<>();
    this.url = config != null ? config.getUrl() : null;

    // Each value becomes its own row, so a key "a" with values [x, y] yields the rows (a, x) and
    // (a, y).
    for (String key : connectionProperties.keySet()) {
      for (String prop : connectionProperties.get(key)) {
        tableModel.addRow(new Object[]{key, prop});
      }
    }

    // Only UPDATE events, meaning cell edits, are handled. Inserted rows such as the blank one
    // from the add action are not checked until a cell in them is edited.
    tableModel.addTableModelListener(e -> {

      if (e.getType() == TableModelEvent.UPDATE) {
        // The name in column 0 is checked even when the value cell was edited, so editing a value
        // reruns the name checks for that row.
        int row = e.getFirstRow();
        String value = (String) tableModel.getValueAt(row, 0);
        if (value != null) {
          value = value.trim();
        }

        // The trimmed name is used only for these checks and is not written back to the cell, so a
        // name of "  " counts as empty and its row is removed.
        if (StringUtils.isEmpty(value)) {
          tableModel.removeRow(row);
        } else if (dataSource instanceof JdbcDataSource) {
          // don't allow duplicates in jdbc properties
          for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (i != row) {
              if (tableModel.getValueAt(i, 0).equals(value)) {
                // The edited row is the one removed, not the earlier row with the same name. The
                // loop breaks right after, because the removal shifts the indices of the rows
                // below it.
                tableModel.removeRow(row);

                // add error notification
                Messages.showErrorDialog(project,
                    DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.property.exists")
                        .formatted(value.toString()),
                    DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.error"));
                break;
              }
            }
          }
        }
      }
    });
  }

  /**
   * Rows with a null or empty name are skipped. Repeated names collect their values in row order,
   * and the TreeMap sorts the keys, so the rows (b,1), (a,2), (b,3) give {a=[2], b=[1,3]}.
   */
  public Map<String, List<String>> getConnectionProperties() {
    Map<String, List<String>> properties = new TreeMap<String, List<String>>();
    tableModel.getDataVector().forEach((row) -> {
      String key = (String) row.get(0);
      if (StringUtils.isNotEmpty(key)) {
        List<String> values =
            properties.containsKey(key) ? properties.get(key) : new ArrayList<>();
        values.add((String) row.get(1));
        properties.put(key, values);
      }
    });

    return properties;
  }

  /**
   * Stores the new driver and URL for the background task, then restarts the suggestion lookup.
   */
  public void updateDriverProperties(DatabaseDriver driver, String url) {
    this.driver = driver;
    this.url = url;
    requestDriverProperties();
  }

  /**
   * Cancels any lookup still running, clears the suggestions and starts a new task whose result
   * replaces them. It needs cellEditor to be set already.
   */
  private void requestDriverProperties() {

    Task.Backgroundable checkAvailabilityTask = new Task.Backgroundable(
        this.project,
        "Getting driver properties for " + (this.dataSource != null ? this.dataSource.getDisplayName() : ""),
        true) {

      @Override
      public void run(@NotNull ProgressIndicator progressIndicator) {
        // With no driver the task does nothing, so the suggestions stay empty.
        if (DriverPropertiesPanel.this.driver != null) {

          List<String> properties = DriverPropertiesPanel.this.driver.getDriverProperties(
              DriverPropertiesPanel.this.project,
              DriverPropertiesPanel.this.url,
              PropertiesConversionUtils.convertMapToProperties(DriverPropertiesPanel.this.connectionProperties));

          // The result is handed to the editor on the event dispatch thread. ModalityState.any
          // lets this run while a modal dialog is open.
          ApplicationManager.getApplication().invokeLater(() -> {
            DriverPropertiesPanel.this.cellEditor.updateSuggestions(properties);
          }, ModalityState.any());

        }
      }
    };

    if (driverPropsProgressIndicator != null && driverPropsProgressIndicator.isRunning()) {
      driverPropsProgressIndicator.cancel();
    }
    // Clears suggestions for the old driver so they are not offered while the new list loads.
    cellEditor.updateSuggestions(new ArrayList<>());

    // The indicator is stored before the task starts so that dispose or the next request can
    // cancel it.
    this.driverPropsProgressIndicator = new BackgroundableProcessIndicator(checkAvailabilityTask);
    ProgressManager.getInstance()
        .runProcessWithProgressAsynchronously(checkAvailabilityTask, driverPropsProgressIndicator);
  }

  public JPanel createPropertiesPanel() {

    JBTable table = new JBTable(tableModel);
    // The editor must exist before requestDriverProperties, which calls updateSuggestions on it
    // right away.
    cellEditor = new PropertyNameCellEditor();
    requestDriverProperties();
    table.getColumnModel().getColumn(0).setCellEditor(cellEditor);
    table.setRowSelectionAllowed(true);
    // The row sorter makes view and model row indices differ, which is why the add and remove
    // actions convert between them.
    table.setAutoCreateRowSorter(true);
    table.setShowVerticalLines(false);

    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setBorder(null);

    ToolbarDecorator decorator = ToolbarDecorator.createDecorator(table);

    decorator.setAddAction(button -> {
      // Adds a blank row. If its name is edited and left empty, the listener removes it; otherwise
      // getConnectionProperties skips it.
      Object[] data = {"", ""};
      tableModel.addRow(data);

      // Converts the new model row to its view position, which may differ when the table is
      // sorted, before starting the edit.
      int lastRowIndex = table.convertRowIndexToView(tableModel.getRowCount() - 1);
      table.editCellAt(lastRowIndex, 0);
      table.changeSelection(lastRowIndex, 0, false, false);
    });
    decorator.setRemoveAction(new AnActionButtonRunnable() {
      @Override
      public void run(AnActionButton button) {
        int rowNumber = table.getSelectedRow();
        if (rowNumber >= 0) {
          // Converts the selected view row to its model row before removing it.
          tableModel.removeRow(table.convertRowIndexToModel(rowNumber));
        }
      }
    });

    decorator.disableUpDownActions();
    JPanel decoratorPanel = decorator.createPanel();

    JPanel propertiesPanel = new JPanel();
    propertiesPanel.setLayout(new BoxLayout(propertiesPanel, BoxLayout.Y_AXIS));

    decoratorPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
    scrollPane.setAlignmentY(Component.CENTER_ALIGNMENT);

    propertiesPanel.add(decoratorPanel);
    propertiesPanel.add(scrollPane);

    return propertiesPanel;
  }

  /**
   * Only cancels a lookup that is still running; the table itself needs no release.
   */
  @Override
  public void dispose() {
    if (driverPropsProgressIndicator != null && driverPropsProgressIndicator.isRunning()) {
      driverPropsProgressIndicator.cancel();
    }
  }

  @Override
  public Set<DataSourceChangeInfo.Change> getChanges() {
    return Set.of();
  }

  @Override
  public List<ValidationInfo> doValidate() {
    return List.of();
  }

  /**
   * Replaces the config's extended properties with the map rebuilt from the table. It expects a
   * data source to be present.
   */
  @Override
  public void apply() {
    BasicConnectionConfig dataSourceConfig = (BasicConnectionConfig) dataSource.getConnectionConfig();
    dataSourceConfig.setExtendedProperties(getConnectionProperties());
  }

  /**
   * Appends each name/value pair parsed from the URL that is not already a row, and never removes
   * or changes existing rows. A parameter with a new value therefore adds a second row under the
   * same name. These additions are inserts, so the duplicate-name listener does not run on them.
   */
  public void updateFromUrl(String url) {

    Map<String, List<String>> propertiesFromUrl = dataSource.getUrlParser()
        .getRawParameters(url);
    for (String key : propertiesFromUrl.keySet()) {
      for (String prop : propertiesFromUrl.get(key)) {
        if (!alreadyExists(key, prop)) {
          tableModel.addRow(new Object[]{key, prop});
        }
      }
    }

  }

  /**
   * Linear scan that needs both name and value to match. StringUtils.equals treats two nulls as
   * equal.
   */
  private boolean alreadyExists(String key, String value) {
    for (Vector row : tableModel.getDataVector()) {
      String existingKey = (String) row.get(0);
      String existingValue = (String) row.get(1);

      boolean keyExists = StringUtils.equals(existingKey, key);
      boolean valueExists = StringUtils.equals(existingValue, value);

      if (keyExists && valueExists) {
        return true;
      }
    }
    return false;
  }
}
