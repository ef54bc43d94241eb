/*
 * Builds a modal dialog that imports rows from a chosen file into a database table: the user picks
 * an importer and its settings, a session, catalog, schema and target table, then maps each target
 * column to a preview column. The combo boxes form a cascade: the session listener fills the
 * catalog or schema list, the catalog listener fills schemas, the schema listener fills tables,
 * and a table choice fetches column metadata and rebuilds the target grid and its mapping editor.
 * Importer setting changes and file changes arrive through onConfigChanged, which reloads the
 * preview grid and re-applies the mapping. The import action validates the selections, turns the
 * mapping column into a metadata-to-index map, runs the import under a progress dialog and reports
 * the result in the session console. State is shared through the selected* fields, metaData (whose
 * order matches the target grid rows) and csvNameToIndexMap.
 */
package com.obriro.database.execution.ui.datagrid.importexport;

import com.obriro.database.Icons;
import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.datagrid.importexport.csv.CsvImporter;
import com.obriro.database.execution.ui.results.SessionResultPanel;
import com.obriro.database.execution.ui.results.SimpleConsole;
import com.obriro.database.execution.ui.service.DatabaseServiceContributor;
import com.obriro.database.execution.ui.session.SessionContext;
import com.obriro.database.execution2.ColumnMetaData;
import com.obriro.database.execution2.DatabaseImportResult;
import com.obriro.database.execution2.DatabaseImportService;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicNamedElement;
import com.obriro.database.ui.components.JAutoCompleteComboBox;
import com.obriro.database.util.DataSourceUtil;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.DasNamed;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.util.DasUtil;
import com.intellij.execution.services.ServiceViewManager;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.JBColor;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.JBTable;
import com.intellij.util.ui.FormBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the config listener so that each importer's settings component, which receives this
 * dialog, can trigger a preview refresh.
 */
public class ImportDialog extends DialogWrapper implements ExportImportConfigListener {


    /**
     * Sentinel choice in the mapping editor; it maps to index -1 and importData skips rows that
     * hold it.
     */
    private static final String NOT_MAPPED = "NOT MAPPED";



    public static final int PREVIEW_LIMIT = 10;


    /**
     * Importer registry; array order is the combo order, and the first entry is selected when the
     * left panel is built.
     */
    private static final DataImporter[] importers = new DataImporter[]{
            new CsvImporter(),
    };


    private final Project project;

    /**
     * Kept so the selection can fall back to it when the user declines to connect a disconnected
     * session.
     */
    private final DatabaseSession originalSession;
    /**
     * Currently chosen session, used for metadata fetches and for the import itself.
     */
    private DatabaseSession session;
    private VirtualFile virtualFile;
    /**
     * Set only by the importer combo listener; initMetaData and onConfigChanged dereference it, so
     * an importer must be selected before either runs.
     */
    private DataImporter selectedImporter;


    /**
     * Row i of the target grid describes metaData.get(i); importData relies on this alignment when
     * it reads the mapping column.
     */
    private List<ColumnMetaData> metaData;

    private final JBScrollPane csvTableScrollPane;
    private final JBScrollPane targetTableScrollPane;
    private final JBSplitter splitter;
    private final Dimension screenSize;


    /**
     * Fixed target from the constructor; when non-null, the matching combo is locked and gets no
     * selection listener.
     */
    private String targetDatabase;
    private String targetSchema;
    private String targetTable;

    /**
     * Current user choice, read by initMetaData, doValidate and importData; for a fixed target
     * these equal the target* values.
     */
    private String selectedDatabase;
    private String selectedSchema;
    private String selectedTable;


    private JComboBox<String> databaseComboBox;
    private JComboBox<String> schemaComboBox;
    private JComboBox<String> tableComboBox;
    private ComboBox<DatabaseSession> sessionComboBox;

    private JTable targetTableView;
    private JTable csvDataTableView;
    /**
     * Preview header name to column index, with NOT_MAPPED first at -1; if two headers share a
     * name, the later index overwrites the earlier one.
     */
    private Map<String, Integer> csvNameToIndexMap;

    /**
     * Data source of the selected session, re-read whenever the session changes.
     */
    private RawDataSource dataSource;
    /**
     * Only set when a fixed target is given; it limits the session list to sessions of that data
     * source.
     */
    private RawDataSource targetDataSource;

    /**
     * True when the dialect supports catalogs; only then does doValidate require a catalog.
     */
    private boolean databasesSupported = false;




    /**
     * Sizes the dialog from the screen; for a 1920x1080 screen the height is 1080-300=780 and the
     * width is 1920/3*2=1280, dividing first. init() comes last because DialogWrapper builds the
     * panels there, and they read the fields set above.
     */
    public ImportDialog(@NotNull Project project, @NotNull DatabaseSession session, @Nullable BasicElement target, @NotNull VirtualFile file) {
        super(project);

        screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        this.project = project;
        this.originalSession = session;
        this.session = session;
        this.virtualFile = file;

        splitter = new JBSplitter();
        csvTableScrollPane = createScrollPaneForTable();
        targetTableScrollPane = createScrollPaneForTable();


        // The element's schema or database may be absent, in which case that target part stays
        // null and its combo stays selectable.
        if (target != null) {
            this.targetTable = target.getName();
            this.targetSchema = target.getSchema() == null ? null : target.getSchema().getName();
            this.targetDatabase = target.getDatabase() == null ? null : target.getDatabase().getName();
            targetDataSource = DataSourceManager.findDataSource(project, session.getDataSourceUniqueId());
        }

        int dialogHeight = screenSize.height - 300;

        int dialogWidth = screenSize.width / 3 * 2;

        setSize(dialogWidth, dialogHeight);
        setTitle("Import Data to Table");
        setCancelButtonText("Close");
        setModal(true);
        init();
    }





    @Override
    protected @NotNull JComponent createCenterPanel() {

        // The left panel must be built first: it selects the first importer, which sets
        // selectedImporter before the preview panel may fetch metadata through it.
        splitter.setFirstComponent(createLeftPanel());
        splitter.setSecondComponent(createPreviewPanel());

        // Starts the left side narrow; its minimum width of 350 still keeps the importer settings
        // readable.
        splitter.setProportion(0.1f);
        return splitter;
    }


    private @NotNull JComponent createLeftPanel() {
        JPanel leftPanel = new JPanel(new BorderLayout());


        JPanel configPanel = new JPanel(new BorderLayout());

        // Fills configPanel with the selected importer's settings component as a side effect.
        JPanel importTo = createImportToComboBox(configPanel);

        leftPanel.add(importTo, BorderLayout.NORTH);
        leftPanel.add(configPanel, BorderLayout.WEST);


        leftPanel.setPreferredSize(new Dimension(350, screenSize.height - 100));
        leftPanel.setMinimumSize(new Dimension(350, 300));
        leftPanel.setMaximumSize(new Dimension(350, 2000));


        return leftPanel;
    }

    private JPanel createPreviewPanel() {
        JPanel previewPanel = new JPanel(new BorderLayout());

        // Creates an empty target grid up front so that later listeners and initMapping have a
        // table to replace or fill.
        initTargetTableView(List.of());

        // Order matters: each combo's listener writes into combos built before it, and
        // initSessionComboBox selects an item at its end, firing the whole cascade.
        initTableComboBox();
        initSchemaComboBox();
        initDatabaseComboBox();
        initSessionComboBox(session);


        // For a fixed target the locked combos already set the selected* fields and have no
        // listeners, so metadata must be loaded explicitly here.
        if (targetTable != null) {
            onTargetTableChanged();
        }


        JPanel targetPanel = new JPanel(new BorderLayout());
        JPanel selectTargetPanel = FormBuilder.createFormBuilder()
                .addLabeledComponent("Session", sessionComboBox)
                .addLabeledComponent("Catalog", databaseComboBox)
                .addLabeledComponent("Schema", schemaComboBox)
                .addLabeledComponent("Target table", tableComboBox)
                .addComponent(new JLabel())
                .getPanel();

        targetPanel.add(selectTargetPanel, BorderLayout.NORTH);
        targetPanel.add(targetTableScrollPane, BorderLayout.CENTER);

        JPanel csvDataPanel = new JPanel(new BorderLayout());

        JLabel csvData = new JLabel("CSV Data (first 10 rows)");
        csvData.setBorder(BorderFactory.createEmptyBorder(3, 0, 5, 0));
        csvDataPanel.add(csvData, BorderLayout.NORTH);
        csvDataPanel.add(csvTableScrollPane, BorderLayout.CENTER);

        JBSplitter splitter = new JBSplitter(true);
        splitter.setFirstComponent(targetPanel);
        splitter.setSecondComponent(csvDataPanel);
        splitter.setProportion(0.5f);

        previewPanel.add(splitter, BorderLayout.CENTER);

        return previewPanel;
    }

    /**
     * Lists sessions of the target data source, or all sessions when there is no fixed target,
     * then installs a listener that connects the chosen session on request and reloads the catalog
     * or schema lists for its dialect.
     */
    private void initSessionComboBox(@Nullable DatabaseSession selected) {
        List<DatabaseSession> all;
        if (targetDataSource != null) {
            all = DatabaseSessionManager.getInstance(project).findSessionByDataSourceId(targetDataSource.getUniqueId());
        } else {
            all = DatabaseSessionManager.getInstance(project).findAll();
        }

        sessionComboBox = new ComboBox<>(all.toArray(new DatabaseSession[0]));
        sessionComboBox.setPreferredSize(new Dimension(350, sessionComboBox.getPreferredSize().height));
        sessionComboBox.setEditable(false);
        sessionComboBox.setSwingPopup(false);

        // With no sessions the combo becomes editable and shows placeholder text, and schema and
        // table choice are disabled.
        if (all.isEmpty()) {
            sessionComboBox.setEditable(true);
            sessionComboBox.setSelectedItem("Create new session");
            sessionComboBox.setEnabled(true);
            schemaComboBox.setEnabled(false);
            tableComboBox.setEnabled(false);

        }

        Map<String, ? extends JdbcDataSource> dsById = DataSourceManager
                .getDataSourcesMap(project, JdbcDataSource.class);

        // Renders each session as data source display name, colon, session name, looked up through
        // dsById.
        sessionComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

                if (value instanceof DatabaseSession databaseSession) {
                    var dsName = dsById.get(databaseSession.getDataSourceUniqueId()).getDisplayName();
                    value = dsName + ":" + databaseSession.getName();
                }

                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                label.setIcon(Icons.Elements.DATABASE_SESSION);
                label.setIconTextGap(5);
                return label;
            }
        });

        // Runs on every selection, including the initial one at the end of this method.
        sessionComboBox.addActionListener(e -> {

            if (sessionComboBox.isEnabled() && sessionComboBox.getSelectedItem() != null) {
                session = (DatabaseSession) sessionComboBox.getSelectedItem();

                if (!session.isConnected()) {
                    int connectDialog = DialogUtil.showYesNoDialog(project, "Session is disconnected", "Would you like to connect to database?");
                    if (connectDialog == Messages.YES) {
                        Future<Void> connectFuture = DatabaseSessionManager.getInstance(project).connect(session);
                        try {
                            // Blocks behind a non-cancellable modal progress until the connection
                            // finishes; a failure from connectFuture.get() is caught below and
                            // leaves the combos unchanged.
                            ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
                                connectFuture.get();
                                return null;
                            }, "Connecting", false, project);
                        } catch (Exception ignored) {
                            DialogUtil.showErrorDialog(project, "Connection error", "Unable to connect to database");
                            return;
                        }
                    } else {
                        // restore
                        session = originalSession;
                        sessionComboBox.setSelectedItem(originalSession);
                    }
                }

                // If the session's data source cannot be found, the catalog and schema combos keep
                // their previous contents.
                dataSource = DataSourceManager.findDataSource(project, session.getDataSourceUniqueId());
                if (dataSource != null) {


                    DatabaseDialect dialect = DatabaseDialect.EP.forDbms(dataSource.getDbms());
                    databasesSupported = dialect.supportsCatalog();

                    // Without a fixed target, choices from the previous data source are cleared so
                    // doValidate cannot accept stale names.
                    if (targetDataSource == null) {
                        selectedDatabase = null;
                        selectedSchema = null;
                        selectedTable = null;
                    }

                    // For catalog dialects, selecting a catalog below fires the catalog listener,
                    // which loads its schemas; the default catalog wins, then the first one, and
                    // an empty list clears schemas and the target grid.
                    if (dialect.supportsCatalog()) {
                        databaseComboBox.setEnabled(true);
                        List<String> databases = DasUtil.getCatalogs(dataSource).map(DasNamed::getName).toList();

                        databaseComboBox.setModel(new DefaultComboBoxModel<>(databases.toArray(String[]::new)));

                        String defaultDatabase = dataSource.getDefaultCatalog();

                        if (defaultDatabase != null && !defaultDatabase.isEmpty()) {
                            databaseComboBox.setSelectedItem(defaultDatabase);
                        } else {
                            if (databases.isEmpty()) {
                                schemaComboBox.setModel(new DefaultComboBoxModel<>(new String[]{}));
                                databaseComboBox.setSelectedItem(null);
                                initTargetTableView(List.of());
                            } else {
                                databaseComboBox.setSelectedIndex(0);
                            }
                        }
                    } else {

                        // For dialects without catalogs, the catalog combo shows a not-supported
                        // label and schemas are loaded directly; the choice order is fixed target
                        // schema, default schema, first schema, and an empty list clears tables
                        // and the grid.
                        databaseComboBox.setSelectedItem(DatabaseDynamicBundle.INSTANCE.getMessage("label.not.supported", new Object[0]));
                        databaseComboBox.setEnabled(false);
                        selectedDatabase = null;
                        List<String> schemas = DataSourceUtil.getSchemasByUniqueDsId(project, dataSource.getUniqueId())
                                .stream()
                                .map(BasicNamedElement::getName)
                                .toList();

                        schemaComboBox.setModel(new DefaultComboBoxModel<>(schemas.toArray(new String[0])));

                        String defaultSchema = dataSource.getDefaultSchema();

                        if (targetSchema != null) {
                            schemaComboBox.setSelectedItem(targetSchema);
                        } else if (defaultSchema != null && !defaultSchema.isEmpty()) {
                            schemaComboBox.setSelectedItem(defaultSchema);
                        } else {
                            if (schemas.isEmpty()) {
                                schemaComboBox.setSelectedItem(null);
                                tableComboBox.setModel(new DefaultComboBoxModel<>(new String[]{}));
                                initTargetTableView(List.of());
                            } else {
                                schemaComboBox.setSelectedIndex(0);
                            }
                        }
                    }
                }
            }
        });


        // Setting the selection fires the listener above, which starts the cascade into the other
        // combos.
        if (selected != null) {
            sessionComboBox.setSelectedItem(selected);
        } else {
            sessionComboBox.setSelectedIndex(0);
        }
    }

    /**
     * Without a fixed catalog, a listener loads the chosen catalog's schemas and picks one by the
     * same order as the session listener; with a fixed target the combo is locked and catalog
     * support is taken from the target data source's dialect.
     */
    private void initDatabaseComboBox() {
        databaseComboBox = new JAutoCompleteComboBox<>(Icons.Elements.DATABASE);
        databaseComboBox.setPreferredSize(new Dimension(350, databaseComboBox.getPreferredSize().height));
        databaseComboBox.setEditable(true);

        if (targetDatabase == null) {
            databaseComboBox.addActionListener(e -> {
                if (databaseComboBox.isEnabled() && databaseComboBox.getSelectedItem() != null) {


                    selectedDatabase = (String) databaseComboBox.getSelectedItem();

                    List<String> schemas = DasUtil.getSchemas(dataSource, selectedDatabase).map(DasNamed::getName).toList();

                    schemaComboBox.setModel(new DefaultComboBoxModel<>(schemas.toArray(new String[0])));

                    String defaultSchema = dataSource.getDefaultSchema();

                    if (targetSchema != null) {
                        schemaComboBox.setSelectedItem(targetSchema);
                    } else if (defaultSchema != null && !defaultSchema.isEmpty()) {
                        schemaComboBox.setSelectedItem(defaultSchema);
                    } else {
                        if (schemas.isEmpty()) {
                            schemaComboBox.setSelectedItem(null);
                            tableComboBox.setModel(new DefaultComboBoxModel<>(new String[]{}));
                            initTargetTableView(List.of());
                        } else {
                            schemaComboBox.setSelectedIndex(0);
                        }
                    }
                }
            });
        } else {
            DatabaseDialect databaseDialect = DatabaseDialect.EP.forDbms(targetDataSource.getDbms());
            databasesSupported = databaseDialect.supportsCatalog();
            // When catalogs are unsupported the combo shows the not-supported label and
            // selectedDatabase stays null, so the import passes no catalog.
            databaseComboBox.setSelectedItem(databasesSupported ? targetDatabase : DatabaseDynamicBundle.INSTANCE.getMessage("label.not.supported", new Object[0]));
            databaseComboBox.setEnabled(false);
            databaseComboBox.setEditable(false);
            selectedDatabase = databasesSupported ? targetDatabase : null;
        }

        databaseComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                label.setIcon(Icons.Elements.DATABASE);
                label.setIconTextGap(5);
                return label;
            }
        });
    }

    /**
     * Without a fixed schema, a listener loads the schema's tables into the table combo with
     * nothing selected and resets the target grid; with a fixed target the combo is locked to it.
     */
    private void initSchemaComboBox() {
        schemaComboBox = new JAutoCompleteComboBox<>(Icons.Elements.SCHEMA);
        schemaComboBox.setPreferredSize(new Dimension(350, schemaComboBox.getPreferredSize().height));
        schemaComboBox.setEditable(true);

        if (targetSchema == null) {
            schemaComboBox.addActionListener(e -> {
                if (schemaComboBox.isEnabled() && schemaComboBox.getSelectedItem() != null) {
                    selectedSchema = (String) schemaComboBox.getSelectedItem();

                    List<? extends DasTable> tablesOfSchema = DasUtil.getTables(dataSource, selectedSchema).toList();
                    if (tablesOfSchema.isEmpty()) {
                        tableComboBox.setModel(new DefaultComboBoxModel<>(new String[]{}));
                        initTargetTableView(List.of());
                    } else {
                        tableComboBox.setModel(new DefaultComboBoxModel<>(tablesOfSchema.stream().map(DasNamed::getName).toArray(String[]::new)));
                        // Leaving the table unselected means its listener ignores this update, so
                        // metadata is only fetched once the user picks a table.
                        tableComboBox.setSelectedItem(null);
                        initTargetTableView(List.of());
                    }
                }
            });
        } else {
            schemaComboBox.setSelectedItem(targetSchema);
            schemaComboBox.setEnabled(false);
            schemaComboBox.setEditable(false);
            selectedSchema = targetSchema;
        }
    }

    /**
     * Without a fixed table, each selection stores the table name and reloads its metadata; with a
     * fixed target the combo is locked to it.
     */
    private void initTableComboBox() {
        tableComboBox = new JAutoCompleteComboBox<>(Icons.Elements.TABLE);
        tableComboBox.setPreferredSize(new Dimension(350, tableComboBox.getPreferredSize().height));
        tableComboBox.setEditable(true);

        if (targetTable == null) {
            tableComboBox.setEditable(true);
            tableComboBox.addActionListener(e -> {
                if (tableComboBox.isEnabled() && tableComboBox.getSelectedItem() != null) {
                    Object selectedItem = tableComboBox.getSelectedItem();
                    // Any selected item that is not a String clears the table choice, which later
                    // fails validation.
                    if (selectedItem instanceof String) {
                        selectedTable = (String) selectedItem;
                    } else {
                        selectedTable = null;
                    }
                    onTargetTableChanged();
                }
            });
        } else {
            tableComboBox.setSelectedItem(targetTable);
            tableComboBox.setEnabled(false);
            tableComboBox.setEditable(false);
            selectedTable = targetTable;
        }
    }

    /**
     * When the fetch fails, initMetaData has already replaced the grid with an error label, so
     * nothing is rebuilt.
     */
    private void onTargetTableChanged() {
        if (!initMetaData()) {
            return;
        }
        initTargetTableView(metaData == null ? List.of() : metaData);
        initMapping();
    }

    /**
     * Fetches column metadata only when both schema and table are chosen, using the importer's
     * data format registry or default settings when it has no advanced settings. An SQLException
     * shows its message in the target pane and nulls targetTableView, so initMapping and
     * importData skip the grid. Without a table or schema any old metadata is cleared. Returns
     * false only on that exception.
     */
    private boolean initMetaData() {
        if (selectedTable != null && selectedSchema != null) {
            try {
                AdvancedExportImportSettings advancedSettings = selectedImporter.getAdvancedSettings();
                this.metaData = DatabaseImportService.getInstance(project)
                        .fetchColumnsMetaData(
                                session, selectedDatabase, selectedSchema, selectedTable,
                                advancedSettings == null ? new ExportImportDataFormatSettings() : advancedSettings.getDataFormatRegistry()
                        );
            } catch (SQLException e) {
                targetTableScrollPane.setViewportView(new JLabel(e.getMessage(), SwingConstants.CENTER));
                targetTableView = null;
                return false;
            }
        } else if (metaData != null) {
            metaData.clear();
        }
        return true;
    }

    /**
     * Pre-fills the mapping by position: preview column i goes to target row i. With preview
     * headers id, name, email and target rows a, b, row a gets id and row b gets name, and email
     * stays selectable; with four target rows, rows three and four stay unmapped.
     */
    private void initMapping() {
        if (csvDataTableView != null && targetTableView != null) {
            csvNameToIndexMap = new LinkedHashMap<>();
            csvNameToIndexMap.put(NOT_MAPPED, -1);

            for (int i = 0; i < csvDataTableView.getModel().getColumnCount(); i++) {
                String columnName = csvDataTableView.getModel().getColumnName(i);
                csvNameToIndexMap.put(columnName, i);
                if (i < targetTableView.getRowCount()) {
                    targetTableView.setValueAt(columnName, i, 2);
                }
            }


            // Discards any edit in progress so a choice from the old option list is not written
            // into the refreshed cells.
            if (targetTableView.getCellEditor() != null) {
                targetTableView.getCellEditor().cancelCellEditing();
            }
            // The editor's options come from the map's keys in insertion order, so NOT_MAPPED is
            // listed first.
            targetTableView.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new ComboBox<>(csvNameToIndexMap.keySet().toArray(new String[0]))));
        }
    }

    /**
     * Builds a fresh grid on every call and swaps it into the scroll pane, so mapping values and
     * the editor must be re-applied afterwards; column 0 holds ColumnMetaData objects shown by
     * name, and only the mapping column is editable.
     */
    private void initTargetTableView(List<ColumnMetaData> metaData) {
        targetTableView = new JBTable(new DefaultTableModel(createTableRowsData(metaData), new String[]{"Column Name", "Type", "Map to CSV data"}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return column == 2;
            }
        });

        targetTableView.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                if (value instanceof ColumnMetaData) {
                    value = ((ColumnMetaData) value).getColumnName();
                }
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        });

        targetTableView.setBorder(null);
        targetTableView.setColumnSelectionAllowed(true);
        targetTableView.setRowSelectionAllowed(true);
        targetTableView.setAutoCreateRowSorter(false);
        targetTableView.setRowHeight(UIManager.getInt("List.rowHeight"));
        targetTableView.setGridColor(DatabaseColors.BODRER_COLOR);
        targetTableView.setBackground(DatabaseColors.DATATABLE_BACKGROUND);
        targetTableView.getTableHeader().setReorderingAllowed(false);
        targetTableScrollPane.setViewportView(targetTableView);
    }


    /**
     * Treats row 0 of the preview as the header and the rest as data; 11 rows give one header and
     * 10 data rows, and a single row gives headers with no data. The data array must have at least
     * one row.
     */
    @NotNull
    private JTable initPreviewTable(String[][] data) {


        String[] columnNames = data[0];
        String[][] onlyData = Arrays.copyOfRange(data, 1, data.length);


        csvDataTableView = new JBTable(new DefaultTableModel(onlyData, columnNames) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });


        // Auto-resize is off so wide files scroll horizontally instead of squeezing columns.
        csvDataTableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        csvDataTableView.setBorder(null);
        csvDataTableView.setColumnSelectionAllowed(true);
        csvDataTableView.setRowSelectionAllowed(true);
        csvDataTableView.setAutoCreateRowSorter(false);
        csvDataTableView.setRowHeight(UIManager.getInt("List.rowHeight"));
        csvDataTableView.setGridColor(DatabaseColors.BODRER_COLOR);
        csvDataTableView.setBackground(DatabaseColors.DATATABLE_BACKGROUND);
        csvDataTableView.getTableHeader().setReorderingAllowed(false);

        return csvDataTableView;
    }


    /**
     * Re-reads the preview from the selected importer for the current file. An empty or null
     * preview shows a placeholder and nulls csvDataTableView, which makes initMapping skip;
     * otherwise metadata is re-fetched when the importer has advanced settings, because its data
     * format registry feeds that fetch, and the mapping is re-applied to the new preview.
     */
    @Override
    public void onConfigChanged(@Nullable Object config) {

        String[][] data = selectedImporter.getPreview(virtualFile);


        if (data == null || data.length == 0) {
            JPanel emptyPanel = new JPanel(new BorderLayout());
            emptyPanel.add(new JLabel("No preview available", SwingConstants.CENTER), BorderLayout.CENTER);
            csvTableScrollPane.setViewportView(emptyPanel);
            // Clears the header so a previous preview's column names do not remain above the
            // placeholder.
            csvTableScrollPane.setColumnHeaderView(null);
            csvDataTableView = null;
        } else {

            AdvancedExportImportSettings advancedSettings = selectedImporter.getAdvancedSettings();
            if (advancedSettings != null) {
                initMetaData();
            }

            JTable previewTable = initPreviewTable(data);

            csvTableScrollPane.setColumnHeaderView(previewTable.getTableHeader());
            csvTableScrollPane.setViewportView(previewTable);
            initMapping();
        }

        // Forces the content panel to refresh after the viewports were swapped.
        getContentPanel().updateUI();

    }

    /**
     * Checks catalog, then schema, then table, and returns the first gap with its combo so the
     * error is shown next to it; the catalog check applies only to catalog dialects.
     */
    @Override
    protected @Nullable ValidationInfo doValidate() {
        if (databasesSupported) {
            if (selectedDatabase == null || selectedDatabase.isEmpty()) {
                return new ValidationInfo("Select a target catalog", databaseComboBox);
            }
        }

        if (selectedSchema == null || selectedSchema.isEmpty()) {
            return new ValidationInfo("Select a target schema", schemaComboBox);
        }

        if (selectedTable == null || selectedTable.isEmpty()) {
            return new ValidationInfo("Select a target table", tableComboBox);
        }


        return super.doValidate();
    }

    /**
     * Offers the import action, a file re-selection action and the Close button set in the
     * constructor.
     */
    @Override
    protected Action @NotNull [] createActions() {
        return new Action[]{
                new DialogWrapperAction("Import to Table") {


                    @Override
                    protected void doAction(ActionEvent e) {
                        // On errors this focuses the first failing component, shows every message
                        // and turns on live validation; the import runs only when the list is
                        // empty, whatever the okEnabled flags say.
                        List<ValidationInfo> infos = doValidateAll();
                        if (!infos.isEmpty()) {
                            ValidationInfo info = infos.getFirst();
                            if (info.component != null && info.component.isVisible()) {
                                IdeFocusManager.getInstance(null).requestFocus(info.component, true);
                            }
                            updateErrorInfo(infos);
                            startTrackingValidation();
                            for (ValidationInfo t : infos) {

                                if (!t.okEnabled) {
                                    return;
                                }
                            }
                        }
                        if (infos.isEmpty()) {
                            importData();
                        }
                    }
                },
                new DialogWrapperAction("Select Another File") {


                    @Override
                    protected void doAction(ActionEvent e) {

                        // Allows a single file, including archives and their contents, with no
                        // extension filter.
                        FileChooserDescriptor descriptor = new FileChooserDescriptor(
                                true,          // files
                                false,         // folders
                                true,          // jars
                                true,          // jars as files
                                true,          // jar contents
                                false          // multiple selection
                        );


                        VirtualFile virtualFile = FileChooser.chooseFile(descriptor, project, null);

                        if (virtualFile == null) {
                            return;
                        }


                        // Qualified because the local variable of the same name shadows the field.
                        ImportDialog.this.virtualFile = virtualFile;
                        // Rebuilding the preview for the new file also re-applies the positional
                        // mapping.
                        ImportDialog.this.onConfigChanged(null);
                    }
                },
                getCancelAction(),
        };
    }

    /**
     * Builds the column mapping from the grid, stops with an error if nothing is mapped, runs the
     * import under a cancellable progress dialog, writes its output to the session console and
     * shows the result. Choosing the message log button closes this dialog, selects the session in
     * the services view and focuses the console at this import's output.
     */
    private void importData() {


        Map<ColumnMetaData, Integer> mapping = new LinkedHashMap<>();

        // When metadata failed, targetTableView is null, the loop is skipped and the empty mapping
        // triggers the error below.
        for (int i = 0; targetTableView != null && i < targetTableView.getRowCount(); i++) {
            String valueAt = (String) targetTableView.getValueAt(i, 2);
            if (valueAt == null || valueAt.equals(NOT_MAPPED)) {
                continue;
            }
            ColumnMetaData columnMetaData = metaData.get(i);
            // Nothing stops one preview column from being chosen for several target columns; each
            // of them simply gets the same index.
            mapping.put(columnMetaData, csvNameToIndexMap.get(valueAt));
        }


        if (mapping.isEmpty()) {
            DialogUtil.showErrorDialog(project, "No mapping found", "No mapping found");
            return;
        }


        try {
            DatabaseImportResult importResult = ProgressManager.getInstance().runProcessWithProgressSynchronously(
                    () -> DatabaseImportService.getInstance(project).importData(session, selectedDatabase, selectedSchema, selectedTable, mapping, selectedImporter, virtualFile),
                    "Importing Data",
                    true,
                    project);


            // If the session context is not a SessionContext, neither console output nor a result
            // dialog is shown.
            Object sessionContext = DatabaseSessionManager.getInstance(project).getSessionContext(session);

            if (sessionContext instanceof SessionContext ctx) {
                String consoleOutput = importResult.getConsoleOutput();
                SimpleConsole console = ctx.getResultPanel().getConsole();
                // Recorded before writing so the console can later be focused at the start of this
                // import's output; the epoch is passed along with the offset.
                int consoleEpoch = console.getClearEpoch();
                int consoleOffset = console.getCurrentOffset();

                ctx.getResultPanel().writeInfoToConsole(consoleOutput);
                int openConsole = showResultDialog(importResult);
                // index of the "Show Message Log" button
                if (openConsole == 1) {
                    // Closes the dialog before navigating; the focus call is deferred with
                    // invokeLater so it runs after the services view selection.
                    close(DialogWrapper.OK_EXIT_CODE);
                    SessionResultPanel resultPanel = ctx.getResultPanel();
                    ServiceViewManager.getInstance(project)
                            .select(session, DatabaseServiceContributor.class, true, true);

                    ApplicationManager.getApplication()
                            .invokeLater(() -> {
                                resultPanel.focusOnConsole(consoleOffset, consoleEpoch);
                            });

                }
            }
        } catch (Exception e) {
            DialogUtil.showErrorDialog(project, "Error importing data", "Error importing data: " + e.getMessage());
        }
    }

    /**
     * Maps the import status to a dialog and returns the pressed button index, so 1 means the
     * message log; CREATED returns Messages.OK with no dialog, so it never opens the console.
     */
    private int showResultDialog(DatabaseImportResult importResult) {
        int openConsole = switch (importResult.getStatus()) {
            case CREATED -> Messages.OK;
            case CANCELLED ->
                    Messages.showDialog(
                            project,
                            "Import process was cancelled, before cancel summary: \n\n" + importResult.getSummaryString() + "\n More info in message log",
                            "Import Cancelled",
                            new String[]{"Ok", "Show Message Log"},
                            Messages.OK,
                            AllIcons.General.Information
                    );
            case CRITICAL_ERROR ->
                    Messages.showDialog(
                            project,
                            "Critical error occurred during import: " + importResult.getCriticalException().getMessage() + "\n More info in message log",
                            "Import Error",
                            new String[]{"Ok", "Show Message Log"},
                            Messages.OK,
                            AllIcons.General.Error
                    );
            case COMPLETED ->
                    Messages.showDialog(
                            project,
                            importResult.getSummaryString() + "\n More info in message log",
                            "Import Completed",
                            new String[]{"Ok", "Show Message Log"},
                            Messages.OK,
                            AllIcons.General.Information
                    );
        };
        return openConsole;
    }


    /**
     * Builds the importer combo and its listener, which swaps the selected importer's settings
     * component into configPanel and refreshes the preview.
     */
    private @NotNull JPanel createImportToComboBox(JPanel configPanel) {

        JComboBox<DataImporter> importersComboBox = new ComboBox<>(importers);

        JPanel importFormat = FormBuilder.createFormBuilder()
                .addLabeledComponent("Import from", importersComboBox)
                .addSeparator()
                .getPanel();
        importFormat.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));


        importersComboBox.addActionListener(e -> {
            Object selectedValue = importersComboBox.getSelectedItem();
            if (selectedValue instanceof DataImporter selected) {
                selectedImporter = selected;
                configPanel.removeAll();
                // Passes this dialog as the listener so the settings component can report changes
                // through onConfigChanged.
                configPanel.add(selectedImporter.getConfigComponent(project, this), BorderLayout.WEST);
                onConfigChanged(null);
            }
        });

        // Explicitly selecting the first importer fires the listener, so selectedImporter is set
        // while the dialog is still being built.
        if (importers.length > 0) {
            importersComboBox.setSelectedItem(importers[0]);
        }

        return importFormat;
    }


    /**
     * Row i holds the ColumnMetaData object itself, its type name and a null mapping; an empty
     * list gives zero rows.
     */
    private Object[][] createTableRowsData(List<ColumnMetaData> metaData) {
        Object[][] data = new Object[metaData.size()][3];
        for (int i = 0; i < metaData.size(); i++) {
            var columnMetaData = metaData.get(i);
            data[i] = new Object[]{
                    columnMetaData,
                    columnMetaData.getColumnTypeName(),
                    null, // for import data
            };
        }
        return data;
    }


    /**
     * Shared factory for the two grid panes, whose viewports are replaced as previews and metadata
     * reload.
     */
    private @NotNull JBScrollPane createScrollPaneForTable() {
        JBScrollPane scrollPane = new JBScrollPane();
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBackground(JBColor.background());
        return scrollPane;
    }


}
