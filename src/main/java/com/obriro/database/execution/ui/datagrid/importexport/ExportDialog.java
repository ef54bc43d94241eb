/*
 * Lets the user export a data grid's rows as CSV, SQL INSERT or SQL UPDATE text, either to the
 * clipboard or to a file, with a live preview. Rows in the grid are copied into memory once, in
 * view order, when the dialog is built. Picking an exporter or a scope rebuilds the exporter's
 * config panel, and each config change comes back through onConfigChanged to re-render the preview
 * from at most ten rows. Exporting either uses the in-memory rows or, for the ALL scope, pages the
 * whole result set from the execution service. The chosen scope, exporter, column metadata and
 * preview editor are shared state read by all of these steps.
 */
package com.obriro.database.execution.ui.datagrid.importexport;

import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.obriro.database.execution.ui.datagrid.importexport.csv.CsvExporter;
import com.obriro.database.execution.ui.datagrid.importexport.insertupdate.SqlInsertExporter;
import com.obriro.database.execution.ui.datagrid.importexport.insertupdate.SqlUpdateExporter;
import com.obriro.database.execution.ui.datagrid.model.DataTableCell;
import com.obriro.database.execution2.ColumnMetaData;
import com.obriro.database.execution2.DatabaseExecutionService;
import com.obriro.database.execution2.DatabaseFetchResult;
import com.obriro.database.execution2.DatabaseImportService;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.util.ui.DialogUtil;
import com.obriro.database.util.ui.UiUtils;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.JBSplitter;
import com.intellij.util.ui.FormBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExportDialog extends DialogWrapper implements ExportImportConfigListener {
    private static final Logger LOG = Logger.getInstance(ExportDialog.class);

    /**
     * The array is static, so every dialog shares the same exporter instances and any state set on
     * them, such as the INSERT exporter's table schema.
     */
    private final static DataExporter[] exporters = new DataExporter[]{
            new CsvExporter(),
            new SqlInsertExporter(),
            new SqlUpdateExporter()
    };

    /**
     * Page size for fetchData: pages start at rows 1, 501, 1001 and so on.
     */
    private final static int FETCH_SIZE = 500;

    /**
     * The ALL scope's preview uses at most this many of the rows already loaded in the grid.
     */
    private final static int PREVIEW_ROW_COUNT = 10;

    private final Project project;

    private final DataTable dataTable;
    /**
     * Cell values copied from the grid in view row and view column order; both the SELECTED and
     * VISIBLE scopes index into it with view indices.
     */
    private final List<Object[]> data;
    /**
     * Indexed by model column; it is rebuilt when an exporter's advanced settings supply their own
     * format registry.
     */
    private ColumnMetaData[] columnMetaData;
    /**
     * Null until the first exporter is selected in createExportToComboBox, and every preview and
     * export path dereferences it.
     */
    private DataExporter selectedExporter;

    private ExportScope exportScope;

    private final JBSplitter splitter;
    private final JPanel configPanel;

    private final Dimension screenSize;
    private final ExportToClipboardAction exportToClipboardAction = new ExportToClipboardAction();

    private final ExportToFileAction exportToFileAction = new ExportToFileAction();
    private JComboBox<ExportScope> exportScopeComboBox;
    /**
     * The current preview editor; it has to be released through EditorFactory before it is
     * replaced or when the dialog closes.
     */
    private Editor previewEditor;

    public ExportDialog(@NotNull Project project, @NotNull DataTable dataTable) {
        super(project);

        screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        this.project = project;
        this.dataTable = dataTable;
        // Column formats start from default settings; onConfigChanged may replace them later.
        columnMetaData = fetchMetaData(new ExportImportDataFormatSettings());
        BasicElement table = dataTable.getModel().getContext().get(ExecutionContext.BASIC_ELEMENT);
        for (DataExporter exporter : exporters) {
            // Only the INSERT exporter receives the schema name, and it gets null when the grid
            // has no schema-bearing element in its context.
            if (exporter instanceof SqlInsertExporter sqlExporter) {
                sqlExporter.setTableSchema(table != null && table.getSchema() != null ? table.getSchema().getName() : null);
            }
        }
        // Snapshot taken before any UI is built, so later edits to the grid are not reflected in
        // this dialog.
        data = getDataFromTable();

        splitter = new JBSplitter();
        // The split is fixed; its proportion is set only by showPreview.
        splitter.setEnabled(false);
        configPanel = new JPanel(new BorderLayout());

        // Integer arithmetic: on a 1920x1080 screen the width is 1920/3*2 = 1280 and the height is
        // 780.
        int dialogHeight = screenSize.height - 300;
        int dialogWidth = screenSize.width / 3 * 2;
        this.setSize(dialogWidth, dialogHeight);
        setTitle("Export Data");
        setCancelButtonText("Close");
        setModal(true);
        // init() calls createCenterPanel and createActions, so the fields those methods read must
        // be assigned before this line.
        init();
    }

    /**
     * Takes the grid's own column metadata and lets the import service swap in formats from the
     * given registry and the grid's data source.
     */
    private ColumnMetaData[] fetchMetaData(@NotNull DataFormatRegistry registry) {
        ColumnMetaData[] fromTable = dataTable.getModel().getColumnMetaData();
        RawDataSource dataSource = dataTable.getDataSource();
        return DatabaseImportService.getInstance(project).replaceColumnFormats(fromTable, dataSource, registry);
    }

    private List<Object[]> getDataFromTable() {
        List<Object[]> data = new ArrayList<>();
        int columnCount = dataTable.getColumnCount();
        for (int i = 0; i < dataTable.getRowCount(); i++) {
            Object[] rowData = new Object[columnCount];
            for (int j = 0; j < columnCount; j++) {
                // Every cell is assumed to hold a DataTableCell; its current value, not the
                // original one, is exported.
                rowData[j] = ((DataTableCell) dataTable.getValueAt(i, j)).getCurrentValue();
            }
            data.add(rowData);
        }
        return data;
    }

    @Override
    protected @NotNull JComponent createCenterPanel() {
        splitter.setFirstComponent(createLeftPanel());
        return splitter;
    }

    @Override
    protected Action @NotNull [] createActions() {
        return new Action[] {exportToClipboardAction, exportToFileAction, getCancelAction()};
    }

    private @NotNull JComponent createLeftPanel() {
        JPanel leftPanel = new JPanel(new BorderLayout());

        JPanel exportTo = createExportToComboBox();
        leftPanel.add(exportTo, BorderLayout.NORTH);
        leftPanel.add(configPanel, BorderLayout.WEST);
        leftPanel.setPreferredSize(new Dimension(350,  screenSize.height - 100));
        leftPanel.setMinimumSize(new Dimension(350, 300));
        leftPanel.setMaximumSize(new Dimension(350, 2000));

        return leftPanel;
    }

    private @NotNull JPanel createExportToComboBox() {
        JComboBox<DataExporter> exportersComboBox = new JComboBox<>(exporters);

        // The scope is set before the scope combo box is created, so that box opens with the
        // default already selected.
        exportScope = fetchDefaultExportScope();

        exportScopeComboBox = UiUtils.createEnumComboBox(ExportScope.class, exportScope, e -> {
            // Changing the scope rebuilds the config panel because the columns it is given depend
            // on the scope.
            exportScope = (ExportScope) exportScopeComboBox.getSelectedItem();
            initConfigComponent();
        });

        int[] selectedRows = dataTable.getSelectionModel().getSelectedIndices();
        int[] selectedColumns = dataTable.getColumnModel().getSelectionModel().getSelectedIndices();
        // SELECTED is offered only when at least one row and one column are selected; otherwise
        // scoped data would always be empty.
        if (selectedRows.length == 0 || selectedColumns.length == 0) {
            exportScopeComboBox.removeItem(ExportScope.SELECTED);
        }

        JPanel exportFormats = FormBuilder.createFormBuilder()
                .addLabeledComponent("Export to", exportersComboBox)
                .addLabeledComponent("Export scope", exportScopeComboBox)
                .addSeparator()
                .getPanel();

        exportFormats.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        exportersComboBox.addActionListener(e -> {
            if (exportersComboBox.getSelectedItem() instanceof DataExporter selected) {
                selectedExporter = selected;
                initConfigComponent();
            }
        });

        if (exporters.length > 0) {
            // JComboBox fires its action event even when the item is already selected, so this
            // call runs the listener above, which sets selectedExporter and builds the first
            // config panel and preview.
            exportersComboBox.setSelectedItem(exporters[0]);
        }

        return exportFormats;
    }

    private void initConfigComponent() {
        configPanel.removeAll();
        // The exporter's config component is built for the scoped columns and gets this dialog as
        // its change listener.
        configPanel.add(selectedExporter.getConfigComponent(project, getScopedMetaData(), this), BorderLayout.WEST);
        // trigger refresh action
        onConfigChanged(null);
    }

    private @NotNull ExportScope fetchDefaultExportScope() {
        int[] selectedRows = dataTable.getSelectionModel().getSelectedIndices();
        int[] selectedColumns = dataTable.getColumnModel().getSelectionModel().getSelectedIndices();
        // One selected cell does not count as a selection: for example, 1 row by 1 column falls
        // back to ALL, while 3 rows by 1 column gives SELECTED.
        if (selectedRows.length > 1 || selectedColumns.length > 1) {
            return ExportScope.SELECTED;
        }

        return ExportScope.ALL;
    }

    private @NotNull JComponent createEditorPanel(@NotNull String text, @NotNull FileType fileType) {
        // IntelliJ documents accept only \n line separators, so any \r\n or \r in the exporter
        // output is normalised first.
        text = text.replaceAll("\\R", "\n");
        // The old editor is released before a new one is created, so each preview leaves at most
        // one editor alive.
        releasePreviewEditor();
        Document document = EditorFactory.getInstance().createDocument(text);
        // The final true opens the editor as a read-only viewer, highlighted according to the
        // exporter's file type.
        Editor editor = EditorFactory.getInstance().createEditor(document, this.project, fileType, true);
        previewEditor = editor;

        EditorSettings settings = editor.getSettings();
        settings.setLineMarkerAreaShown(false);
        settings.setFoldingOutlineShown(false);
        settings.setRightMarginShown(false);
        settings.setWrapWhenTypingReachesRightMargin(true);
        settings.setAdditionalPageAtBottom(false);
        settings.setUseSoftWraps(false);
        return editor.getComponent();
    }

    @Override
    public void onConfigChanged(@Nullable Object config) {
        List<Object[]> previewData = getScopedData(true);
        // With no rows in scope the previous preview and the enabled state of the actions are left
        // as they were.
        if (previewData.isEmpty()) {
            return;
        }

        AdvancedExportImportSettings advancedSettings = selectedExporter.getAdvancedSettings();
        if (advancedSettings != null) {
            // Replaces the shared metadata field, so the later export also uses the advanced
            // format registry.
            this.columnMetaData = fetchMetaData(advancedSettings.getDataFormatRegistry());
        }

        String text;
        ColumnMetaData[] columnMetaData = getScopedMetaData();
        try {
            text = selectedExporter.getPreview(previewData, dataTable.getDbms(), columnMetaData);
        } catch (Exception e) {
            // Any exporter failure replaces the preview with a message and disables both export
            // actions until a later config change succeeds.
            splitter.setSecondComponent(new JLabel("Preview not available: " + e.getMessage(), SwingConstants.CENTER));
            exportToClipboardAction.setEnabled(false);
            exportToFileAction.setEnabled(false);
            return;
        }

        exportToClipboardAction.setEnabled(true);
        exportToFileAction.setEnabled(true);

        if (exportScope == ExportScope.ALL) {
            // For ALL the preview shows only the first ten loaded rows, while the export fetches
            // the full result set.
            text += "\n *** data are shown partially, the entire result set will be exported ***";
        }
        FileType fileType = selectedExporter.getPreviewFileType();
        showPreview(text, fileType);
    }

    private ColumnMetaData[] getScopedMetaData() {
        // Selected view columns are mapped to model indices because columnMetaData is in model
        // order; for example, if view column 0 shows model column 2, its metadata is
        // columnMetaData[2].
        if (exportScope == ExportScope.SELECTED) {
            int[] selectedColumns = dataTable.getColumnModel().getSelectionModel().getSelectedIndices();

            int[] modelColumnsIndex = new int[selectedColumns.length];
            for (int i = 0; i < selectedColumns.length; i++) {
                modelColumnsIndex[i] = dataTable.convertColumnIndexToModel(selectedColumns[i]);
            }

            ColumnMetaData[] scopedMetaData = new ColumnMetaData[selectedColumns.length];
            for (int i = 0; i < modelColumnsIndex.length; i++) {
                scopedMetaData[i] = columnMetaData[modelColumnsIndex[i]];
            }
            return scopedMetaData;
        } else if (exportScope == ExportScope.VISIBLE) {
            // VISIBLE covers every column in its current view order, mapped to model indices in
            // the same way.
            int[] modelColumnsIndex =  new int[dataTable.getColumnCount()];
            for (int i = 0; i < dataTable.getColumnCount(); i++) {
                modelColumnsIndex[i] = dataTable.convertColumnIndexToModel(i);
            }

            ColumnMetaData[] scopedMetaData = new ColumnMetaData[modelColumnsIndex.length];
            for (int i = 0; i < modelColumnsIndex.length; i++) {
                scopedMetaData[i] = columnMetaData[modelColumnsIndex[i]];
            }
            return scopedMetaData;
        } else {
            return columnMetaData;
        }
    }

    private List<Object[]> getScopedData(boolean preview) {
        switch (exportScope) {
            case ALL -> {
                if (preview) {
                    // subList returns a view into data, not a copy; for example, 25 loaded rows
                    // give rows 0 to 9.
                    return data.size() > PREVIEW_ROW_COUNT ? data.subList(0, PREVIEW_ROW_COUNT) : data;
                } else {
                    // Only a real export of ALL fetches from the database; the grid may hold only
                    // part of the result set.
                    return fetchData();
                }
            }
            case SELECTED -> {
                int[] selectedRows = dataTable.getSelectionModel().getSelectedIndices();
                int[] selectedColumns = dataTable.getColumnModel().getSelectionModel().getSelectedIndices();
                if (selectedRows.length == 0 || selectedColumns.length == 0) {
                    return List. of();
                }

                List<Object[]> selectedData = new ArrayList<>();
                // View indices are used directly here because data was built in view order; for
                // example, rows {1,3} and columns {0,2} give two rows of two values each.
                for (int selectedRow : selectedRows) {
                    Object[] row = new Object[selectedColumns.length];
                    for (int i = 0; i < selectedColumns.length; i++)
                        row[i] = data.get(selectedRow)[selectedColumns[i]];
                    selectedData.add(row);
                }
                return selectedData;
            }
            // VISIBLE falls through to here and returns every loaded row with all view columns.
            default -> {
                return data;
            }
        }
    }

    private void releasePreviewEditor() {
        if (previewEditor != null) {
            EditorFactory.getInstance().releaseEditor(previewEditor);
            previewEditor = null;
        }
    }

    @Override
    protected void dispose() {
        releasePreviewEditor();
        super.dispose();
    }

    private void showPreview(String text, FileType fileType) {
        splitter.setSecondComponent(createEditorPanel(text, fileType));
        // Gives the left config panel about a tenth of the width and the preview the rest.
        splitter.setProportion(0.1f);
    }

    private void export(@Nullable File file) {
        // Reads the scope from the combo box only to check that something is selected; the data
        // and columns come from the exportScope field.
        ExportScope scope = (ExportScope) exportScopeComboBox.getSelectedItem();
        if (scope == null) {
            return;
        }

        List<Object[]> scopedData = getScopedData(false);
        ColumnMetaData[] scopedColumnMetaData = getScopedMetaData();
        if (scopedData.isEmpty()) {
            // Also reached after a failed or cancelled fetch, because fetchData then returns an
            // empty list.
            DialogUtil.showErrorDialog(project, "Error on exporting data", "Fetched data is empty");
            return;
        }

        try {
            // The export result is turned into text with toString for both the clipboard and the
            // file.
            Object exported = selectedExporter.doExport(scopedData, dataTable.getDbms(), scopedColumnMetaData, null);
            if (file == null) {
                StringSelection stringSelection = new StringSelection(exported.toString());
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
                DialogUtil.showInfoDialog(project, "Export to clipboard", "Data was exported to clipboard");
            } else {
                ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
                    // WRITE without CREATE requires the file to exist, which ExportToFileAction
                    // ensures; TRUNCATE_EXISTING drops the old content. The progress task cannot
                    // be cancelled.
                    Files.write(file.toPath(), exported.toString().getBytes(), StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
                    return null;
                }, "Export to File", false, project);
                DialogUtil.showInfoDialog(project, "Export to file", "Data was exported to file");
            }
        } catch (ExportImportException e) {
            DialogUtil.showErrorDialog(project, "Error on exporting data", "Can not export data : " + e.getMessage());
            LOG.warn("Error on exporting data", e);
        } catch (IOException e) {
            DialogUtil.showErrorDialog(project, "Error on file write", "Error on file write : " + e.getMessage());
            LOG.warn("Error on file write", e);
        }
    }

    private @NotNull List<Object[]> fetchData() {
        try {
            return ProgressManager.getInstance()
                    .runProcessWithProgressSynchronously(() -> {
                        List<Object[]> result = new ArrayList<>();
                        // Rows are requested in pages starting at firstRow = 1, and the loop stops
                        // at the first empty page, so a result of 1200 rows takes four calls.
                        int firstRow = 1;

                        while (true) {
                            Future<@Nullable DatabaseFetchResult> futureResult = DatabaseExecutionService.getInstance(project)
                                    .fetchResultData(dataTable.getModel().getResult().getKey(), firstRow, FETCH_SIZE, null);
                            DatabaseFetchResult databaseFetchResult = futureResult.get();
                            if (databaseFetchResult == null) {
                                // A null fetch result discards any rows already gathered and
                                // exports nothing.
                                return List.of();
                            }
                            result.addAll(databaseFetchResult.getRows());
                            ProgressManager.getInstance().getProgressIndicator().setText("Fetched " + result.size() + " rows");
                            // Cancelling throws ProcessCanceledException, which the catch below
                            // turns into an empty list without showing an error dialog.
                            ProgressManager.getInstance().getProgressIndicator().checkCanceled();
                            firstRow = firstRow + FETCH_SIZE;
                            if (databaseFetchResult.getRows().isEmpty()) {
                                return result;
                            }
                        }
                    },"Fetching Data", true, project);
        } catch (Exception e) {
            if (!(e instanceof ProcessCanceledException)) {
                DialogUtil.showErrorDialog(project, "Error on fetching data", "Can not fetch data");
                LOG.warn("Error on fetching data", e);
            }
            return List.of();
        }
    }

    private class ExportToClipboardAction extends DialogWrapperAction {
        public ExportToClipboardAction() {
            super("Export to Clipboard");
        }

        @Override
        protected void doAction(ActionEvent e) {
            // A null file tells export to copy the output to the system clipboard.
            export(null);
        }
    }

    private class ExportToFileAction extends DialogWrapperAction {
        public ExportToFileAction() {
            super("Export to File");
        }

        @Override
        protected void doAction(ActionEvent e) {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setMultiSelectionEnabled(false);
            fileChooser.setDialogTitle("Choose file to export");
            int answer = fileChooser.showSaveDialog(getContentPanel());
            if (answer == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();
                if (file == null) {
                    return;
                }
                // An existing file is overwritten only after the user confirms; otherwise the file
                // is created empty so that the truncating write in export can open it.
                if (file.exists()) {
                    answer = DialogUtil.showYesNoDialog(project, "File exist", "File exist. Rewrite '" + file.getName() + "' file?");
                    if (answer != DialogWrapper.OK_EXIT_CODE) {
                        return;
                    }
                } else {
                    try {
                        Files.createFile(Path.of(file.getPath()));
                    } catch (IOException ex) {
                        DialogUtil.showErrorDialog(project, "Error on creating file", "Can not create file");
                        LOG.warn("Error on creating file", ex);
                        return;
                    }
                }
                // Uses the outer dialog's export explicitly from inside the inner action class.
                ExportDialog.this.export(file);
            }
        }
    }

}
