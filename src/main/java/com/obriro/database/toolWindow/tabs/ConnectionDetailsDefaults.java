package com.obriro.database.toolWindow.tabs;

import com.obriro.database.datasource.ExecutionSettings;
import com.obriro.database.datasource.GigaDataSource;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * "Defaults" tab of the connection details dialog: whether results of the data source can be edited.
 */
public abstract class ConnectionDetailsDefaults implements ValidatedPanel {
  protected final GigaDataSource dataSource;
  protected final ExecutionSettings settings;
  protected final JCheckBox resultsEditable;
  protected JPanel defaultsPanel;

  protected ConnectionDetailsDefaults(@NotNull GigaDataSource dataSource) {
    this.dataSource = dataSource;
    this.settings = dataSource.getExecutionSettings();
    this.resultsEditable = new JCheckBox((String) null, settings.isResultEditable());
  }

  public abstract JPanel getPanel();

  @Override
  public void apply() {
    settings.setResultEditable(resultsEditable.isSelected());
  }
}
