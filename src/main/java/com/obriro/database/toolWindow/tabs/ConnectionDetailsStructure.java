package com.obriro.database.toolWindow.tabs;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.IntrospectionSettings;
import com.obriro.database.toolWindow.panels.IntrospectionObjectTypesPanel;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;

import java.util.Set;
import java.util.regex.PatternSyntaxException;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Structure" tab of the connection details dialog: what the introspection loads and when.
 */
public abstract class ConnectionDetailsStructure implements ValidatedPanel {
  protected final DialogWrapper dialog;
  protected final GigaDataSource dataSource;
  protected final JCheckBox autoStart;
  protected final JCheckBox fastMode;
  protected final IntrospectionObjectTypesPanel introspectableDbObjectTypes;

  protected ConnectionDetailsStructure(@NotNull DialogWrapper dialog, @NotNull GigaDataSource dataSource) {
    this.dialog = dialog;
    this.dataSource = dataSource;
    IntrospectionSettings settings = dataSource.getIntrospectionSettings();
    this.autoStart = new JCheckBox((String) null, settings.isAutoStart());
    this.fastMode = new JCheckBox((String) null, settings.isFastMode());
    this.introspectableDbObjectTypes = getIntrospectionObjectTypesPanel(settings);
  }

  public IntrospectionObjectTypesPanel getIntrospectionObjectTypesPanel(IntrospectionSettings settings) {
    return new IntrospectionObjectTypesPanel(settings.getIntrospectableDbObjectTypes(), dataSource.getDbType());
  }

  public abstract JPanel getPanel();

  // A pattern field that is enabled and not blank must hold a valid regular expression
  protected @Nullable ValidationInfo validateRegExpText(@NotNull JTextField field, @NotNull String errorKey) {
    if (!field.isEnabled() || field.getText().isBlank()) {
      return null;
    }
    try {
      IntrospectionSettings.compilePattern(field.getText());
      return null;
    } catch (PatternSyntaxException e) {
      return new ValidationInfo(DatabaseDynamicBundle.INSTANCE.getMessage(errorKey), field);
    }
  }

  @Override
  public void apply() {
  }

  @Override
  public void dispose() {
  }

  @Override
  public Set<DataSourceChangeInfo.Change> getChanges() {
    return Set.of();
  }
}
