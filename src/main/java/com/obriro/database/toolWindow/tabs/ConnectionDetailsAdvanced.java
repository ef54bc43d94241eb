package com.obriro.database.toolWindow.tabs;

import com.obriro.database.datasource.GigaDataSource;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * "Advanced" tab of the connection details dialog.
 */
public abstract class ConnectionDetailsAdvanced implements ValidatedPanel {
  protected final Project project;
  protected final DialogWrapper dialog;
  protected final GigaDataSource dataSource;

  protected ConnectionDetailsAdvanced(Project project, @NotNull DialogWrapper dialog, GigaDataSource dataSource) {
    this.project = project;
    this.dialog = dialog;
    this.dataSource = dataSource;
  }

  public abstract JPanel getPanel();

  public abstract void disposeEditor();

  // An empty field counts as 0
  public static ValidationInfo isNumericAndNonNegative(JTextField textField) {
    try {
      if (StringUtils.isBlank(textField.getText()) || Integer.parseInt(textField.getText().trim()) >= 0) {
        return null;
      }
    } catch (NumberFormatException ignored) {
    }
    return new ValidationInfo(
        DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.advanced.text.field.negative.integer"), textField);
  }
}
