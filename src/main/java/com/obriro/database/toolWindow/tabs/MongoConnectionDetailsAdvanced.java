/*
 * Builds the advanced tab for a MongoDB data source, which edits only the result-set row limit.
 * The constructor fills the field from the saved AdvancedSettings, attaches a validator tied to
 * the dialog, and builds the panel once, so getPanel returns the same instance every time.
 * doValidate checks that the text is a non-negative number and shows the result on the field.
 * apply stores the limit only when that check passes.
 */
package com.obriro.database.toolWindow.tabs;

import com.obriro.database.datasource.AdvancedSettings;
import com.obriro.database.datasource.GigaDataSource;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentValidator;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.components.JBPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoConnectionDetailsAdvanced extends ConnectionDetailsAdvanced {

    private final ComponentValidator maxRowsValidator;

    private final JTextField maxRows;
    private final JPanel advancedPanel;

    public MongoConnectionDetailsAdvanced(Project project, @NotNull DialogWrapper dialog, GigaDataSource dataSource) {
        super(project, dialog, dataSource);
        AdvancedSettings advancedSettings = dataSource.getAdvancedSettings();

        // The field starts with the saved limit as text and is 12 columns wide.
        maxRows = new JTextField(String.valueOf(advancedSettings.getResultSetMaxRows()), 12);
        maxRowsValidator = new ComponentValidator(dialog.getDisposable()).installOn(maxRows);
        advancedPanel = createAdvancedPanel();
    }

    private JPanel createAdvancedPanel() {
        JLabel maxRowsLabel = new JLabel(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.defaults.max.rows"));

        JPanel advancedPanel = new JBPanel();
        advancedPanel.setBorder(null);
        // Two columns with a 16-pixel gap, label then field. Three rows are declared, but only the
        // first holds the pair.
        advancedPanel.setLayout(new MigLayout("", "[]16[]", "[][][]"));

        advancedPanel.add(maxRowsLabel);
        advancedPanel.add(maxRows);

        return advancedPanel;
    }

    @Override
    public JPanel getPanel() {
        return this.advancedPanel;
    }

    @Override
    public List<ValidationInfo> doValidate() {
        ValidationInfo maxRowsValidation = isNumericAndNonNegative(maxRows);
        // Updating with null removes an error shown earlier once the text becomes valid.
        maxRowsValidator.updateInfo(maxRowsValidation);

        List<ValidationInfo> infoList = new ArrayList<>();
        if (maxRowsValidation != null) {
            infoList.add(maxRowsValidation);
        }

        return infoList;
    }

    @Override
    public void apply() {
        List<ValidationInfo> infos = doValidate();
        if (infos.isEmpty()) {
            // Blank text is stored as 0. Otherwise the text, already checked as numeric, is
            // parsed; for example "500" stores 500.
            dataSource.getAdvancedSettings().setResultSetMaxRows(StringUtils.isBlank(maxRows.getText()) ? 0 : Integer.parseInt(maxRows.getText()));
        }
    }

    @Override
    public void dispose() {
        // Delegates to disposeEditor, which does nothing in this class.
        disposeEditor();
    }

    @Override
    public Set<DataSourceChangeInfo.Change> getChanges() {
        return Set.of();
    }

    @Override
    public void disposeEditor() {

    }

    /**
     * Returns 0 for null or text that Integer.parseInt rejects. For example "12a" gives 0 and "42"
     * gives 42.
     */
    public static int parseInt(@Nullable String it) {
        try {
            return it == null ? 0 : Integer.parseInt(it);
        } catch (NumberFormatException ignore) {
            return 0;
        }
    }
}
