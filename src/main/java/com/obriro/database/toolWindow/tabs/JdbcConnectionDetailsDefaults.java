/*
 * Defaults tab for a JDBC data source: default catalog, default schema and the inherited
 * editable-results checkbox. initDbms enables or disables the catalog and schema fields depending
 * on whether the current DBMS dialect supports them. When a field is disabled, the text it held is
 * remembered and restored if a later DBMS change supports that field again. apply runs the
 * superclass apply, then writes trimmed values, or null where the dialect lacks support.
 */
package com.obriro.database.toolWindow.tabs;

import com.obriro.database.datasource.GigaDataSource;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class JdbcConnectionDetailsDefaults extends ConnectionDetailsDefaults {

  private final JBTextField defaultSchema;
  private final JBTextField defaultCatalog;
  /**
   * Last real text of the schema field, kept while the field shows the not-supported label and put
   * back when the field is enabled again; oldCatalog plays the same role for the catalog.
   */
  private String oldSchema;
  private String oldCatalog;
  private DatabaseDialect databaseDialect;

  public JdbcConnectionDetailsDefaults(@NotNull GigaDataSource dataSource) {
    super(dataSource);

    defaultSchema = new JBTextField(dataSource.getDefaultSchema());
    defaultCatalog = new JBTextField(dataSource.getDefaultCatalog());
    // resultsEditable and settings come from the superclass.
    resultsEditable.setSelected(settings.isResultEditable());
    oldSchema = dataSource.getDefaultSchema();
    oldCatalog = dataSource.getDefaultCatalog();
    // With init true both fields are always set, either to their stored value or to the
    // not-supported label.
    initDbms(dataSource.getDbType(), true);

  }

  @Override
  public JPanel getPanel() {
    // Builds a new panel on every call and stores it in the inherited field. The filler label at
    // the end takes the spare height so the fields stay at the top.
    defaultsPanel = FormBuilder.createFormBuilder()
        .addLabeledComponent(
            DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.defaults.catalog"),
            defaultCatalog)
        .addLabeledComponent(
            DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.defaults.schema"),
            defaultSchema)
        .addLabeledComponent(
            DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.defaults.editableResults.checkbox"),
            resultsEditable)
        .addComponentFillVertically(new JBLabel(" "), 0)
        .getPanel();

    defaultsPanel.setBorder(null);
    return defaultsPanel;
  }

  private void initDbms(@NotNull Dbms dbms, boolean init) {

    databaseDialect = DatabaseDialect.EP.forDbms(Objects.requireNonNull(dbms, "Datasource dbms is null"));
    if (databaseDialect.supportsSchema()) {
      // After the first call this acts only when the field changes state: a disabled field is
      // re-enabled with oldSchema, and an enabled field keeps what the user typed.
      if (init || !defaultSchema.isEnabled()) {
        defaultSchema.setEnabled(true);
        defaultSchema.setText(oldSchema);
      }
    } else if (init || defaultSchema.isEnabled()) {
      // Saves the text before it is replaced by the label. When init is true the field still holds
      // the stored value, so that value is kept.
      oldSchema = defaultSchema.getText();
      defaultSchema.setEnabled(false);
      defaultSchema.setText(DatabaseDynamicBundle.INSTANCE.getMessage("label.not.supported"));
    }

    if (databaseDialect.supportsCatalog()) {
      if (init || !defaultCatalog.isEnabled()) {
        defaultCatalog.setEnabled(true);
        defaultCatalog.setText(oldCatalog);
      }
    } else if (init || defaultCatalog.isEnabled()) {
      oldCatalog = defaultCatalog.getText();
      defaultCatalog.setEnabled(false);
      defaultCatalog.setText(DatabaseDynamicBundle.INSTANCE.getMessage("label.not.supported"));
    }
  }

  @Override
  public void onDbmsTypeChange(@NotNull Dbms dbms) {
    initDbms(dbms, false);
  }

  @Override
  public List<ValidationInfo> doValidate() {
    return List.of();
  }

  @Override
  public void apply() {
    super.apply();
    // When the current dialect lacks support, null is stored so the not-supported label is never
    // saved as a catalog or schema.
    dataSource.setDefaultCatalog(
        databaseDialect.supportsCatalog() ? StringUtils.stripToNull(defaultCatalog.getText()) : null);
    dataSource.setDefaultSchema(
        databaseDialect.supportsSchema() ? StringUtils.stripToNull(defaultSchema.getText()) : null);
  }

  @Override
  public void dispose() {

  }


  @Override
  public Set<DataSourceChangeInfo.Change> getChanges() {
    return Set.of();
  }
}
