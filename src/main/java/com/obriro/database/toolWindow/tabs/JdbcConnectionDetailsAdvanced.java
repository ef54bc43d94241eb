/*
 * Builds the advanced tab for a JDBC data source: an SQL editor for the startup script, keep-alive
 * controls and a result-set row limit, each prefilled from the data source's advanced settings.
 * The constructor creates the document, editor, fields and inline validators, then lays them out
 * once. doValidate checks the two numeric fields and pushes the results to the validators. apply
 * runs the same validation and writes the settings back only if nothing fails. This object owns
 * the script editor and releases it in dispose.
 */
package com.obriro.database.toolWindow.tabs;

import com.obriro.database.datasource.GigaJdbcDataSource;
import com.obriro.database.datasource.JdbcAdvancedSettings;
import com.obriro.database.util.GigaSql;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentValidator;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.components.JBPanel;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JdbcConnectionDetailsAdvanced extends ConnectionDetailsAdvanced {

  /**
   * Inline validators attached to the two numeric fields; they are tied to the dialog's
   * disposable, so they go away with the dialog.
   */
  private final ComponentValidator keepAlivePeriodValidator;
  private final ComponentValidator maxRowsValidator;

  private final Editor scriptEditor;

  private final Document initScript;

  private final JCheckBox keepAliveCheckBox;
  private final JCheckBox keepAliveQueryCheckBox;
  private final JTextField keepAlivePeriod;
  private final JTextField keepAliveQuery;
  private final JTextField maxRows;

  private final JPanel advancedPanel;


  public JdbcConnectionDetailsAdvanced(
      Project project,
      @NotNull DialogWrapper dialog,
      GigaJdbcDataSource dataSource) {
    super(project, dialog, dataSource);

    JdbcAdvancedSettings jdbcAdvancedSettings = dataSource.getAdvancedSettings();

    EditorFactory editorFactory = EditorFactory.getInstance();
    // A null stored script becomes an empty document.
    this.initScript = editorFactory.createDocument(StringUtils.defaultString(jdbcAdvancedSettings.getInitScript()));
    this.scriptEditor = editorFactory.createEditor(this.initScript,
        project, GigaSql.getGigaSqlFileTypeOrPlainText(), false);

    this.keepAlivePeriod = new JTextField(String.valueOf(jdbcAdvancedSettings.getKeepAlivePeriod()), 5);
    this.keepAliveQuery = new JTextField(jdbcAdvancedSettings.getKeepAliveQuery());
    this.keepAliveCheckBox = new JCheckBox(
        DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.defaults.keep.alive"));
    // setSelected fires item events, not action events, so this listener runs only on user clicks.
    // The initial enabled state comes from the refreshKeepALiveComponents call in
    // createAdvancedPanel.
    this.keepAliveCheckBox.addActionListener(e -> refreshKeepALiveComponents());
    this.keepAliveCheckBox.setSelected(jdbcAdvancedSettings.isKeepAlive());
    this.keepAliveQueryCheckBox = new JCheckBox(
        DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.defaults.keep.alive.query"));
    // This item listener also fires from the setSelected below, but it ignores the keep-alive box.
    // refreshKeepALiveComponents later applies the combined rule.
    this.keepAliveQueryCheckBox.addItemListener(e -> {
      this.keepAliveQuery.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
    });
    // The box is checked whenever a query is stored, even an empty one.
    this.keepAliveQueryCheckBox.setSelected(jdbcAdvancedSettings.getKeepAliveQuery() != null);
    this.keepAlivePeriodValidator = new ComponentValidator(dialog.getDisposable()).installOn(keepAlivePeriod);

    this.maxRows = new JTextField(String.valueOf(jdbcAdvancedSettings.getResultSetMaxRows()), 12);
    this.maxRowsValidator = new ComponentValidator(dialog.getDisposable()).installOn(maxRows);

    this.advancedPanel = createAdvancedPanel();
  }

  private JPanel createAdvancedPanel() {
    JComponent scriptEditorComponent = this.scriptEditor.getComponent();
    JLabel scriptLabel =
        new JLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.defaults.startup.script"));
    scriptLabel.setLabelFor(scriptEditorComponent);
    scriptLabel.setVerticalAlignment(SwingConstants.TOP);

    JLabel keepAliveQueryPeriodSecLabel =
        new JLabel(
            DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.defaults.keep.alive.period.sec"));

    JLabel maxRowsLabel =
        new JLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.defaults.max.rows"));


    // The first column grows and fills, followed by a 16-pixel gap. The query box is indented 25
    // pixels under the keep-alive box, and the query field spans the rest of its row.
    JPanel keepAlivePanel = new JPanel(new MigLayout("insets 0, fill", "[grow,fill]16[][grow]", "[][]"));
    keepAlivePanel.add(keepAliveCheckBox);
    keepAlivePanel.add(keepAlivePeriod);
    keepAlivePanel.add(keepAliveQueryPeriodSecLabel, "wrap");
    keepAlivePanel.add(keepAliveQueryCheckBox, "gap left 25");
    keepAlivePanel.add(keepAliveQuery, "spanx, pushx, growx, width 100%");

    // Runs once every keep-alive component exists, so the enabled states match the loaded
    // settings.
    refreshKeepALiveComponents();
    JPanel advancedPanel = new JBPanel();

    advancedPanel.setBorder(null);
    advancedPanel.setLayout(new MigLayout("", "[]16[]", "[][][]"));

    advancedPanel.add(scriptLabel);
    advancedPanel.add(scriptEditorComponent, "growx, wrap");
    advancedPanel.add(keepAlivePanel, "growx, span 2, wrap");
    advancedPanel.add(maxRowsLabel);
    advancedPanel.add(maxRows);
    return advancedPanel;
  }

  private void refreshKeepALiveComponents() {
    this.keepAlivePeriod.setEnabled(this.keepAliveCheckBox.isSelected());
    this.keepAliveQueryCheckBox.setEnabled(this.keepAliveCheckBox.isSelected());
    // The query field is editable only when both boxes are checked.
    this.keepAliveQuery.setEnabled(this.keepAliveCheckBox.isSelected() && this.keepAliveQueryCheckBox.isSelected());
  }

  @Override
  public JPanel getPanel() {
    return this.advancedPanel;
  }

  @Override
  public List<ValidationInfo> doValidate() {
    // A blank period counts as 0 and fails, while a blank row limit counts as 0 and passes. For
    // example "" and "" give one error, for the period, and "5" and "-1" give one error, for the
    // row limit.
    ValidationInfo validationInfo = isNumericAndPositive(this.keepAlivePeriod);
    ValidationInfo maxRowsValidation = isNumericAndNonNegative(this.maxRows);

    // the validators are always updated, also with a null info, so that a warning
    // is hidden again once the input has been corrected
    this.maxRowsValidator.updateInfo(maxRowsValidation);
    this.keepAlivePeriodValidator.updateInfo(validationInfo);

    List<ValidationInfo> infoList = new ArrayList<>();
    if (validationInfo != null) {
      infoList.add(validationInfo);
    }
    if (maxRowsValidation != null) {
      infoList.add(maxRowsValidation);
    }
    return infoList;
  }

  /**
   * Integer.parseInt does not trim, so " 5" throws and is reported as invalid. Text outside the
   * int range also throws. Both cases, and values of 0 or less, return the same message.
   */
  public static ValidationInfo isNumericAndPositive(JTextField textField) {
    try {
      int number = StringUtils.isBlank(textField.getText()) ? 0 : Integer.parseInt(textField.getText());
      if (number > 0) {
        return null;
      } else {
        return new ValidationInfo(
            DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.advanced.text.field.not.positive.integer"),
            textField);
      }
    } catch (NumberFormatException e) {
      return new ValidationInfo(
          DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.advanced.text.field.not.positive.integer"),
          textField);
    }
  }

  /**
   * Same parsing as isNumericAndPositive, but 0, including blank text, is accepted and only
   * negative or unparseable text is reported.
   */
  public static ValidationInfo isNumericAndNonNegative(JTextField textField) {
    try {
      int number = StringUtils.isBlank(textField.getText()) ? 0 : Integer.parseInt(textField.getText());
      if (number >= 0) {
        return null;
      } else {
        return new ValidationInfo(
            DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.advanced.text.field.negative.integer"),
            textField);
      }
    } catch (NumberFormatException e) {
      return new ValidationInfo(
          DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.advanced.text.field.negative.integer"),
          textField);
    }
  }

  public String getInitScript() {
    return this.initScript.getText();
  }

  @Override
  public void apply() {
    // On any validation error nothing is written and the data source keeps its old settings.
    List<ValidationInfo> infos = doValidate();
    if (!infos.isEmpty()) {
      return;
    }
    JdbcAdvancedSettings jdbcAdvancedSettings = (JdbcAdvancedSettings) dataSource.getAdvancedSettings();
    jdbcAdvancedSettings.setInitScript(StringUtils.stripToNull(this.initScript.getText()));
    // The period has already passed validation as untrimmed text, so parseInt here gets a valid
    // number. The period is saved even when keep-alive is off. The query is saved only when its
    // box is checked, and blank text becomes null.
    jdbcAdvancedSettings.setKeepAlive(this.keepAliveCheckBox.isSelected(),
        parseInt(this.keepAlivePeriod.getText().trim()),
        this.keepAliveQueryCheckBox.isSelected() ? StringUtils.stripToNull(this.keepAliveQuery.getText()) : null);
    // A blank row limit is saved as 0, matching how validation treats it.
    dataSource.getAdvancedSettings().setResultSetMaxRows(StringUtils.isBlank(this.maxRows.getText()) ? 0
        : Integer.parseInt(this.maxRows.getText()));
  }

  @Override
  public void dispose() {
    disposeEditor();
  }

  @Override
  public Set<DataSourceChangeInfo.Change> getChanges() {
    return Set.of();
  }

  @Override
  public void disposeEditor() {
    if (this.scriptEditor != null) {
      EditorFactory.getInstance().releaseEditor(this.scriptEditor);
    }
  }

  /**
   * Returns 0 instead of throwing for null or unparseable text.
   */
  public static int parseInt(@Nullable String value) {
    try {
      return value == null ? 0 : Integer.parseInt(value);
    } catch (NumberFormatException ex) {
      return 0;
    }
  }
}
