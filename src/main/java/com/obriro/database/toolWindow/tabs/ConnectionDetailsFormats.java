package com.obriro.database.toolWindow.tabs;

import com.obriro.database.dataaccess.ui.DataFormatsPanel;
import com.obriro.database.datasource.ExecutionSettings;
import com.obriro.database.datasource.GigaDataSource;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;

import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * "Formats" tab of the connection details dialog: date and time patterns of the data source's results.
 */
public class ConnectionDetailsFormats implements ValidatedPanel {
  private final DataFormatsPanel<ExecutionSettings> formatsPanel;

  public ConnectionDetailsFormats(@NotNull Project project, @NotNull Disposable disposable, @NotNull GigaDataSource dataSource) {
    this.formatsPanel = new DataFormatsPanel<>(project, disposable, dataSource.getExecutionSettings());
  }

  public JPanel getPanel() {
    return formatsPanel.getPanel();
  }

  @Override
  public List<ValidationInfo> doValidate() {
    return formatsPanel.doValidate();
  }

  @Override
  public void apply() {
    formatsPanel.apply();
  }

  @Override
  public void dispose() {
  }

  @Override
  public Set<DataSourceChangeInfo.Change> getChanges() {
    return Set.of();
  }
}
