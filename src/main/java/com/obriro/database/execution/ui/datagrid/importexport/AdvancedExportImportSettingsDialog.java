/*
 * A dialog that edits the date format settings held by an AdvancedExportImportSettings object,
 * using a DataFormatsPanel built from the object's registry. The panel must exist before init(),
 * because init() builds the centre panel that places it. OK runs the panel's validation, and only
 * a clean result applies the edits and closes the dialog. getAdvancedSettings writes the panel's
 * settings back into the same object it was given and returns it.
 */
package com.obriro.database.execution.ui.datagrid.importexport;

import com.obriro.database.dataaccess.ui.DataFormatsPanel;
import com.obriro.database.util.ui.UiUtils;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.FormBuilder;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AdvancedExportImportSettingsDialog extends DialogWrapper {

    private final DataFormatsPanel<ExportImportDataFormatSettings> dataFormatsPanel;
    private final AdvancedExportImportSettings advancedExportImportSettings;

    public AdvancedExportImportSettingsDialog(@NotNull Project project,
                                              @NotNull AdvancedExportImportSettings advancedExportImportSettings) {
        super(project);

        this.advancedExportImportSettings = advancedExportImportSettings;
        // Passing the dialog's disposable ties the panel's lifetime to the dialog's.
        dataFormatsPanel = new DataFormatsPanel<>(project, getDisposable(), advancedExportImportSettings.getDataFormatRegistry());

        setTitle(DatabaseDynamicBundle.INSTANCE.getMessage("dialog.advanced.settings.title"));
        // Must come last: it calls createCenterPanel, which needs dataFormatsPanel.
        init();
    }

    @Override
    protected void doOKAction() {
        List<ValidationInfo> infos = dataFormatsPanel.doValidate();
        // Any validation result keeps the dialog open without applying anything.
        if (infos.isEmpty()) {
            dataFormatsPanel.apply();
            super.doOKAction();
        }
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        JBLabel dateTimeFormatLabel = UiUtils.createLabelForSeparator(DatabaseDynamicBundle.INSTANCE.getMessage("dialog.advanced.settings.dateFormats"));
        JBColor inactiveColor = JBColor.namedColor("TextField.inactiveForeground");
        dateTimeFormatLabel.setForeground(inactiveColor);
        // A labelled separator, then the formats panel, then an empty label that fills the
        // remaining height and keeps the content at the top.
        return FormBuilder.createFormBuilder()
                .addLabeledComponent(dateTimeFormatLabel, new JSeparator(), 0, true)
                .addComponent(dataFormatsPanel.getPanel())
                .addComponentFillVertically(new JLabel(), 0)
                .getPanel();
    }

    public AdvancedExportImportSettings getAdvancedSettings() {
        // Mutates and returns the object passed to the constructor; the panel's settings are
        // copied in on every call, whether or not OK was pressed.
        advancedExportImportSettings.setDataFormatRegistry(dataFormatsPanel.getSettings());
        return advancedExportImportSettings;
    }

}
