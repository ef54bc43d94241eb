/*
 * Builds a Swing panel for choosing and editing CSV formats used by data-grid import and export. A
 * sorted list at the top merges the user's saved formats, taken from the application-wide settings
 * state, with the built-in defaults. Selecting an entry rebuilds the parameter form below for that
 * format. Each edit in the form rebuilds the format's Commons CSV CSVFormat, stores it back in the
 * shared settings state and notifies the optional listener. The list toolbar adds, edits, clones
 * and removes user formats while built-in ones stay read-only, and a link opens advanced
 * data-format settings keyed by the format's id.
 */
package com.obriro.database.execution.ui.datagrid.importexport.csv;

import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.datagrid.importexport.AdvancedExportImportSettings;
import com.obriro.database.execution.ui.datagrid.importexport.AdvancedExportImportSettingsDialog;
import com.obriro.database.execution.ui.datagrid.importexport.DatabaseExportImportSettingsState;
import com.obriro.database.execution.ui.datagrid.importexport.DatabaseExportImportSettingsStateHolder;
import com.obriro.database.execution.ui.datagrid.importexport.ExportImportConfigListener;
import com.obriro.database.execution.ui.datagrid.importexport.ExportImportDataFormatSettings;
import com.obriro.database.ui.components.JMultiline;
import com.obriro.database.util.ui.DialogUtil;
import com.obriro.database.util.ui.UiUtils;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.HyperlinkAdapter;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.ui.SortedListModel;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.FormBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.HyperlinkEvent;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.QuoteMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CsvConfigComponent extends JPanel {
    private final DatabaseExportImportSettingsState exportImportSettingsState;

    private final ExportImportConfigListener listener;
    private final Project project;
    /**
     * Holds the parameter form, whose content setFormat replaces each time; it must exist before
     * the constructor's first setFormat call.
     */
    private final JPanel formatParamsPanel;

    private JBList<CsvFormatWrapper> formatsList;
    private JMultiline formatDescription;
    /**
     * Format currently shown in the form; updateConfig replaces its inner CSVFormat in place, so
     * the list entry carries the latest edits.
     */
    private CsvFormatWrapper selectedFormat;
    /**
     * These controls are recreated on every setFormat call, and updateConfig reads whichever
     * instances these fields currently hold, so they must always point at the controls on screen.
     */
    private JComboBox<CsvDelimiter> delimiterComboBox;
    private JComboBox<CsvLineSeparator> separatorComboBox;
    private JComboBox<CsvNullText> nullTextComboBox;
    private JComboBox<QuoteMode> quoteMode;
    private JComboBox<CsvQuote> quoteComboBox;
    private JCheckBox trimWhitespaces;
    private JCheckBox firstRowIsHeader;

    public CsvConfigComponent(@NotNull Project project, @Nullable ExportImportConfigListener listener) {
        this.listener = listener;
        this.project = project;

        // Loaded before createFormatsPanel runs, because the list is filled from this state's
        // saved custom formats and its last-selected name.
        exportImportSettingsState = ApplicationManager.getApplication().getService(DatabaseExportImportSettingsStateHolder.class).getState();

        setBorder(null);
        setLayout(new BorderLayout());

        // Building the list also picks the initial selectedFormat through selectLastUsed, before
        // the selection listener is attached, so no form is built yet and formatParamsPanel can
        // still be created afterwards.
        add(createFormatsPanel(), BorderLayout.NORTH);

        formatParamsPanel = new JPanel(new BorderLayout());
        add(formatParamsPanel, BorderLayout.WEST);

        // Builds the form explicitly for the initial selection, since that selection did not pass
        // through the list's selection listener.
        setFormat(selectedFormat);
        setPreferredSize(new Dimension(350, -1));
    }

    private @NotNull JPanel createFormatsPanel() {
        JPanel formatsComboBoxPanel = FormBuilder.createFormBuilder()
                .addLabeledComponent("Format", createFormatsList(), true)
                .getPanel();
        formatsComboBoxPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        return formatsComboBoxPanel;
    }

    private @NotNull JComponent createFormatsList() {
        var common = new ArrayList<CsvFormatWrapper>();
        common.addAll(exportImportSettingsState.getCustomCsvFormats());
        common.addAll(CsvFormatWrapper.getDefaultsFormats());

        // Orders entries case-insensitively by display text, so custom and default formats are
        // interleaved; for example, an entry shown as 'beta' sorts before one shown as 'Gamma'.
        SortedListModel<CsvFormatWrapper> model = new SortedListModel<>(Comparator.comparing((CsvFormatWrapper w) -> w.toString().toLowerCase()));

        model.addAll(common);
        formatsList = new JBList<>(model);
        formatsList.setBackground(DatabaseColors.DATATABLE_BACKGROUND);

        formatsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Runs before the selection listener is added, so this initial pick neither rebuilds the
        // form nor saves the last-selected name.
        selectLastUsed();
        // Null selections are ignored, so the form keeps showing the previous format; a real
        // selection rebuilds the form and passes this component to the listener.
        formatsList.addListSelectionListener(_ -> {
            CsvFormatWrapper selectedValue = formatsList.getSelectedValue();
            if (selectedValue != null) {
                selectedFormat = selectedValue;
                setFormat(selectedFormat);
                if (listener != null)
                    listener.onConfigChanged(this);
            }
        });
        formatsList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
                return label;
            }
        });

        var decorator = ToolbarDecorator.createDecorator(formatsList);
        decorator.disableUpDownActions();
        // Removal drops the entry from the list and from the saved state, then clears the
        // last-selected name so the next panel opens on the first sorted entry.
        decorator.setRemoveAction(_ -> {
            CsvFormatWrapper selectedValue = formatsList.getSelectedValue();
            if (selectedValue == null) return;

            int confirmRemove = DialogUtil.showYesNoDialog(project, "Confirm Remove", "Are you sure you want to remove '%s' format?".formatted(selectedValue.getName()));
            if (confirmRemove == DialogWrapper.OK_EXIT_CODE) {
                ((SortedListModel<CsvFormatWrapper>) formatsList.getModel()).remove(selectedValue);
                exportImportSettingsState.deleteCsvFormat(selectedValue);
                exportImportSettingsState.setLastSelectedCsvFormat(null);
            }
        });
        // Built-in formats cannot be removed; the button is also disabled when nothing is
        // selected.
        decorator.setRemoveActionUpdater(_ -> {
            CsvFormatWrapper selectedValue = formatsList.getSelectedValue();
            if (selectedValue == null)
                return false;
            return !selectedValue.isDefault();
        });
        // A new format starts from CSVFormat.DEFAULT with an empty null string and a random UUID
        // id. Selecting it runs the selection listener, which builds its form and records it as
        // last selected before addCsvFormat persists it.
        decorator.setAddAction(_ -> {
            AddEditCsvFormatDialog dialog = new AddEditCsvFormatDialog(project, null, null, getExistingFormatsNames(), false);
            dialog.show();
            if (dialog.isOK()) {
                var newFormat = new CsvFormatWrapper(CSVFormat.DEFAULT.withNullString(""), UUID.randomUUID().toString(), dialog.getFormatName(), dialog.getFormatDescription(), false);
                ((SortedListModel<CsvFormatWrapper>) formatsList.getModel()).add(newFormat);
                formatsList.setSelectedValue(newFormat, true);
                exportImportSettingsState.addCsvFormat(newFormat);
            }
        });
        // Editing changes only the name and description, mutating the selected wrapper in place
        // rather than creating a new one.
        decorator.setEditAction(_ -> {
            CsvFormatWrapper selectedValue = formatsList.getSelectedValue();
            if (selectedValue != null) {
                AddEditCsvFormatDialog dialog = new AddEditCsvFormatDialog(project, selectedValue.getName(), selectedValue.getDescription(), getExistingFormatsNames(), true);
                dialog.show();
                if (dialog.isOK()) {
                    selectedValue.setName(dialog.getFormatName());
                    selectedValue.setDescription(dialog.getFormatDescription());
                    setFormat(selectedValue);
                    exportImportSettingsState.updateCsvFormat(selectedValue);
                    // Re-sort the list after a possible rename
                    SortedListModel<CsvFormatWrapper> sortedListModel = (SortedListModel<CsvFormatWrapper>) formatsList.getModel();
                    sortedListModel.setAll(sortedListModel.getItems());
                    // Re-selects the edited entry so it stays highlighted and scrolled into view
                    // at its new sorted position.
                    formatsList.setSelectedValue(selectedValue, true);
                }
            }
        });
        // Built-in formats cannot be edited, and the button is disabled when nothing is selected.
        decorator.setEditActionUpdater(_ -> {
            CsvFormatWrapper selectedValue = formatsList.getSelectedValue();
            if (selectedValue == null)
                return false;
            return !selectedValue.isDefault();
        });
        // Clone copies the selected format's CSV settings under a new id and name; this action has
        // no updater restricting it, so built-in formats can be cloned too.
        decorator.addExtraAction(new AnAction(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.clone"), DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.clone"), AllIcons.General.TbHidden) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                CsvFormatWrapper selectedValue = formatsList.getSelectedValue();
                if (selectedValue != null) {
                    AddEditCsvFormatDialog dialog = new AddEditCsvFormatDialog(project, selectedValue.getName(), selectedValue.getDescription(), getExistingFormatsNames(), false);
                    dialog.show();
                    if (dialog.isOK()) {
                        // The clone reuses the source's CSVFormat object, which Commons CSV treats
                        // as immutable; later edits replace the inner format instead of changing
                        // that shared object.
                        CsvFormatWrapper newFormat = new CsvFormatWrapper(selectedValue.getInner(), UUID.randomUUID().toString(), dialog.getFormatName(), dialog.getFormatDescription(), false);
                        ((SortedListModel<CsvFormatWrapper>) formatsList.getModel()).add(newFormat);
                        formatsList.setSelectedValue(newFormat, true);
                        // Advanced data-format settings are stored by owner id, so a copy is
                        // registered under the clone's new id; without it the clone would start
                        // with empty advanced settings.
                        ExportImportDataFormatSettings existDatatFormat = exportImportSettingsState.findDataFormatByOwner(selectedValue.getId());
                        if (existDatatFormat != null) {
                            exportImportSettingsState.addDataFormat(newFormat.getId(), existDatatFormat.copy());
                        }
                        exportImportSettingsState.addCsvFormat(newFormat);
                    }
                }
            }
        });
        JBScrollPane scrollPane = new JBScrollPane(decorator.createPanel(), JBScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JBScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBackground(DatabaseColors.DATATABLE_BACKGROUND);
        scrollPane.setBorder(BorderFactory.createLineBorder(DatabaseColors.BODRER_COLOR));
        scrollPane.setPreferredSize(new Dimension(350, 150));
        return decorator.createPanel();
    }

    private void selectLastUsed() {
        // The saved value is matched against format names, not ids. When it is empty or no longer
        // matches any entry, the first sorted entry is chosen.
        final String lastSelected = exportImportSettingsState.getLastSelectedCsvFormat();
        if (lastSelected == null || lastSelected.isEmpty()) {
            this.formatsList.setSelectedIndex(0);
            selectedFormat = formatsList.getSelectedValue();
            return;
        }

        int index = getIndexByFormatName(lastSelected);
        if (index >= 0) {
            this.formatsList.setSelectedIndex(index);
            selectedFormat = formatsList.getSelectedValue();
            // Only a restored saved choice notifies the listener here, and it passes null rather
            // than this component.
            if (this.listener != null)
                this.listener.onConfigChanged(null);
        } else {
            this.formatsList.setSelectedIndex(0);
            selectedFormat = formatsList.getSelectedValue();
        }
    }

    /**
     * Returns the index of the first entry whose name equals the given text exactly, case
     * included, or -1 when none does.
     */
    private int getIndexByFormatName(String lastSelected) {
        for (int i = 0; i < formatsList.getModel().getSize(); i++) {
            if (formatsList.getModel().getElementAt(i).getName().equals(lastSelected)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Collects each entry's display text from the list model, so the add, edit and clone dialogs
     * receive the names already in use.
     */
    private List<String> getExistingFormatsNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < formatsList.getModel().getSize(); i++) {
            names.add(formatsList.getModel().getElementAt(i).toString());
        }
        return names;
    }

    /**
     * Requires a non-null format. It recreates every parameter control from the format's CSVFormat
     * and swaps the new form into formatParamsPanel. Controls are disabled for built-in formats,
     * which can only be viewed or cloned. Each control's change callback runs updateConfig.
     */
    public void setFormat(CsvFormatWrapper newFormat) {
        selectedFormat = newFormat;
        CSVFormat format = selectedFormat.getInner();

        formatDescription = new JMultiline(selectedFormat.getDescription());
        formatDescription.setRows(2);

        delimiterComboBox = UiUtils.createEnumEditableComboBox(CsvDelimiter.class, format.getDelimiterString(), _ -> updateConfig());
        delimiterComboBox.setEnabled(!newFormat.isDefault());

        separatorComboBox = UiUtils.createEnumEditableComboBox(CsvLineSeparator.class, format.getRecordSeparator(), _ -> updateConfig());
        separatorComboBox.setEnabled(!newFormat.isDefault());

        // A format without a null string is displayed as the EMPTY option's text.
        nullTextComboBox = UiUtils.createEnumEditableComboBox(CsvNullText.class, format.getNullString() == null ? CsvNullText.EMPTY.toString() : format.getNullString(),
                false, _ -> updateConfig());
        nullTextComboBox.setEnabled(!newFormat.isDefault());

        // A format without a quote mode is displayed as MINIMAL.
        quoteMode = UiUtils.createEnumComboBox(QuoteMode.class, format.getQuoteMode() == null ? QuoteMode.MINIMAL : format.getQuoteMode(), _ -> updateConfig());
        quoteMode.setEnabled(!newFormat.isDefault());

        quoteComboBox = UiUtils.createEnumEditableComboBox(CsvQuote.class, format.getQuoteCharacter() == null ? null : format.getQuoteCharacter().toString(), _ -> updateConfig());
        quoteComboBox.setEnabled(!newFormat.isDefault());

        trimWhitespaces = UiUtils.createCheckBox("Trim whitespaces", format.getTrim(), _ -> updateConfig());
        trimWhitespaces.setEnabled(!newFormat.isDefault());

        // The check box is the inverse of skipHeaderRecord: skipHeaderRecord false shows it
        // ticked.
        firstRowIsHeader = UiUtils.createCheckBox("First row is header", !format.getSkipHeaderRecord(), _ -> updateConfig());
        firstRowIsHeader.setEnabled(!newFormat.isDefault());

        HyperlinkLabel hyperlinkLabel = createAdvancedHyperLink();

        JPanel panel = FormBuilder.createFormBuilder()
                .addComponent(formatDescription)
                .addLabeledComponent("Delimiter", delimiterComboBox, 10)
                .addLabeledComponent("Line separator", separatorComboBox)
                .addLabeledComponent("Null value text", nullTextComboBox)
                .addLabeledComponent("Quote mode", quoteMode)
                .addLabeledComponent("Quote character", quoteComboBox)
                .addComponent(trimWhitespaces)
                .addComponent(firstRowIsHeader)
                .addComponent(hyperlinkLabel, 10)
                .getPanel();
        // The old form is removed before the new one is added, and validate lays the panel out
        // again so the swap becomes visible.
        formatParamsPanel.removeAll();
        formatParamsPanel.add(panel, BorderLayout.NORTH);
        formatParamsPanel.validate();

        // Stored by name, matching how selectLastUsed looks it up.
        exportImportSettingsState.setLastSelectedCsvFormat(selectedFormat.getName());
    }

    /**
     * Reads all current controls into a new CSVFormat for the selected format, saves it and
     * notifies the listener. Editable combos yield either an enum constant or the raw typed
     * String, so both cases are handled; for example, picking SEMICOLON gives ";" while typing "#"
     * gives "#".
     */
    private void updateConfig() {
        String delimiter = null;
        String separator = null;
        String nullText = null;
        QuoteMode quoteMode = null;
        Character quoteChar = null;

        if (delimiterComboBox.getSelectedItem() instanceof CsvDelimiter selectedItem) {
            delimiter = selectedItem.delimiter;
        } else if (delimiterComboBox.getSelectedItem() instanceof String delimiterString) {
            delimiter = delimiterString;
        }

        if (separatorComboBox.getSelectedItem() instanceof CsvLineSeparator selectedItem) {
            separator = selectedItem.lineSeparator;
        } else if (separatorComboBox.getSelectedItem() instanceof String separatorString) {
            separator = separatorString;
        }

        if (nullTextComboBox.getSelectedItem() instanceof CsvNullText selectedItem) {
            nullText = selectedItem.getStringValue();
        } else if (nullTextComboBox.getSelectedItem() instanceof String nullTextString) {
            // The literal text NOT SET leaves nullText null, which createCustomFormat then writes
            // as the format's null string.
            if (!nullTextString.equals("NOT SET"))
                nullText = nullTextString;
        }
        if (this.quoteMode.getSelectedItem() instanceof QuoteMode selectedItem) {
            quoteMode = selectedItem;
            // The quote-character control is enabled only while quoting is on; for example,
            // switching to NONE greys it out.
            quoteComboBox.setEnabled(quoteMode != QuoteMode.NONE);
        }
        if (quoteComboBox.getSelectedItem() instanceof CsvQuote selectedItem) {
            quoteChar = selectedItem.getStringValue().charAt(0);
        } else if (quoteComboBox.getSelectedItem() instanceof String quoteString) {
            // Only the first character is used, so typed text "ab" becomes the quote 'a'; empty
            // text or NOT SET leaves no quote character.
            if (!quoteString.equals("NOT SET") && !quoteString.isEmpty())
                quoteChar = quoteString.charAt(0);
        }

        CSVFormat newFormat = createCustomFormat(delimiter, separator, nullText, quoteMode, quoteChar, firstRowIsHeader.isSelected(), trimWhitespaces.isSelected());
        selectedFormat.setInner(newFormat);
        exportImportSettingsState.updateCsvFormat(selectedFormat);
        if (listener != null)
            listener.onConfigChanged(null);
    }

    /**
     * Starts from a copy of the current inner format and overrides fields on it. A null or empty
     * delimiter or separator keeps the existing value, while the null string, trim and header skip
     * are always overwritten, and quote and escape are overwritten whenever a mode is given.
     */
    private CSVFormat createCustomFormat(String delimiter, String separator, String nullText, QuoteMode quoteMode, Character quoteChar, boolean firstRowIsHeader, boolean trim) {
        CSVFormat.Builder builder = CSVFormat.Builder.create(selectedFormat.getInner());

        if (delimiter != null && !delimiter.isEmpty()) {
            builder.setDelimiter(delimiter);
        }
        if (separator != null && !separator.isEmpty()) {
            builder.setRecordSeparator(separator);
        }
        // Set even when null, which clears any previous null string.
        builder.setNullString(nullText);
        if (quoteMode != null) {
            builder.setQuoteMode(quoteMode);
            // Without quoting, special characters are escaped with a backslash
            if (quoteMode == QuoteMode.NONE) {
                builder.setQuote(null);
                builder.setEscape('\\');
            } else {
                // For any other mode, escaping is turned off and the chosen quote is used; a null
                // quoteChar leaves the format without a quote character.
                builder.setQuote(quoteChar);
                builder.setEscape(null);
            }
        }
        builder.setTrim(trim);
        // Skipping the header record is the inverse of the check box.
        builder.setSkipHeaderRecord(!firstRowIsHeader);

        return builder.get();
    }

    /**
     * selectedFormat is read when the link is clicked, so the dialog always edits the format
     * currently shown.
     */
    private @NotNull HyperlinkLabel createAdvancedHyperLink() {
        HyperlinkLabel hyperlinkLabel = new HyperlinkLabel(DatabaseDynamicBundle.INSTANCE.getMessage("dialog.advanced.settings.title"));
        hyperlinkLabel.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            protected void hyperlinkActivated(@NotNull HyperlinkEvent e) {
                AdvancedExportImportSettings advancedSettings = fetchAdvancedSettings();
                AdvancedExportImportSettingsDialog dialog = new AdvancedExportImportSettingsDialog(project, advancedSettings);
                dialog.show();
                if (dialog.isOK()) {
                    advancedSettings = dialog.getAdvancedSettings();
                    // Stores the dialog's registry under the current format's id, so
                    // fetchAdvancedSettings finds it for this format later.
                    exportImportSettingsState.addDataFormat(selectedFormat.getId(), advancedSettings.getDataFormatRegistry());
                    if (listener != null)
                        listener.onConfigChanged(null);
                }
            }
        });
        return hyperlinkLabel;
    }

    /**
     * Looks up the advanced data-format settings owned by the selected format's id. When none are
     * saved, it wraps a new ExportImportDataFormatSettings that is not itself stored in the state.
     */
    public @NotNull AdvancedExportImportSettings fetchAdvancedSettings() {
        ExportImportDataFormatSettings dataFormatByOwner = this.exportImportSettingsState.findDataFormatByOwner(selectedFormat.getId());
        if (dataFormatByOwner == null) {
            dataFormatByOwner = new ExportImportDataFormatSettings();
        }
        return new AdvancedExportImportSettings(dataFormatByOwner);
    }

    /**
     * Returns the selected format's current CSVFormat, which already includes the latest form
     * edits.
     */
    public CSVFormat getSelectedFormat() {
        return selectedFormat.getInner();
    }

    /**
     * Performs the same lookup as fetchAdvancedSettings, so unsaved settings come back as fresh
     * defaults.
     */
    public @NotNull AdvancedExportImportSettings getAdvancedSettings() {
        return fetchAdvancedSettings();
    }
}
