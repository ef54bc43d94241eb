/*
 * Edits one session record in a form: a name field and a data source chooser at the top, and below
 * them a panel of catalog, schema, isolation, auto-commit, auto-connect and default-session
 * controls that is rebuilt whenever the data source changes. The rows shown depend on which
 * session features the data source's database dialect lists as visible. Each control's listener
 * writes its value into the current session and calls the owning dialog's onSessionChanged, but
 * only when a session is set and the value differs from the stored one. setSession loads a session
 * into the controls with the session field cleared, so the listeners fired by that loading neither
 * write back nor notify the dialog.
 */
package com.obriro.database.execution.ui.session;

import com.obriro.database.Icons;
import com.obriro.database.datasource.AbstractDataSource;
import com.obriro.database.datasource.ConnectableDataSource;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.model.basic.BasicNamedElement;
import com.obriro.database.ui.components.JAutoCompleteComboBox;
import com.obriro.database.ui.components.JIconTextField;
import com.obriro.database.util.DataSourceUtil;
import com.obriro.database.util.ui.UiUtils;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.ui.FormBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SessionInfoPanel extends JPanel {
    /**
     * Placeholder entries shown in the catalog and schema combo boxes; the listeners turn any of
     * them into a null catalog or schema name in the session.
     */
    public static final String SCHEMA_NOT_SET = "schema not set";
    public static final String CATALOG_NOT_SET = "catalog not set";
    public static final String NOT_SUPPORTED = "not supported";

    /**
     * Fixed label width for every form row, so the controls in the top form and in the session
     * panel line up in one column.
     */
    private static final int LABEL_FORM_WIDTH = 125;
    private final Project project;
    private final SessionManagementDialog dialog;
    /**
     * Holds the data-source-dependent rows; its contents are replaced by createSessionPanel on
     * every data source change.
     */
    private final JPanel sessionPanel = new JPanel();

    private final JTextField sessionName = new JIconTextField(Icons.Elements.DATABASE_SESSION);
    private final ComboBox<ConnectableDataSource> dataSource = new ComboBox<>();
    private final JComboBox<String> catalog = new JAutoCompleteComboBox<>(Icons.Elements.DATABASE);
    private final JComboBox<String> schema = new JAutoCompleteComboBox<>(Icons.Elements.SCHEMA);
    private final JComboBox<TransactionIsolationLevel> isolation = new ComboBox<>(TransactionIsolationLevel.values());
    private final JCheckBox autoCommit = new JCheckBox();
    private final JCheckBox autoConnect = new JCheckBox();
    private final JLabel defaultSessionLabel = new JLabel("Default session:");
    private final JCheckBox defaultSession = new JCheckBox();

    /**
     * The session being edited; it stays null until setSession runs and is null again while
     * setSession fills the controls, and each listener checks for null before writing back.
     */
    private SessionDto session;

    public SessionInfoPanel(SessionManagementDialog dialog) {
        this.project = dialog.getProject();
        this.dialog = dialog;

        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(10, 8, 0, 8));
        createUI();
    }

    /**
     * The top form holds only the name and data source rows; the session panel sits in the west
     * slot and stays empty until a data source is selected and createSessionPanel runs.
     */
    private void createUI() {
        FormBuilder formBuilder = FormBuilder.createFormBuilder()
                .addLabeledComponent(UiUtils.setLabelSize(new JLabel("Session name:"), LABEL_FORM_WIDTH), sessionName, 10)
                .addLabeledComponent(UiUtils.setLabelSize(new JLabel("Data Source*:"), LABEL_FORM_WIDTH), dataSource)
                .addComponentFillVertically(new JLabel(), 0);
        add(formBuilder.getPanel(), BorderLayout.NORTH);
        add(sessionPanel, BorderLayout.WEST);
        sessionPanel.setLayout(new BorderLayout());
        sessionPanel.setBorder(null);

        initUI();
    }

    /**
     * The same field components are added again on each call, so their values carry over and only
     * the set of visible rows changes with the selected data source's dialect.
     */
    private void createSessionPanel() {
        // Clears the previous form first, because the same components are added again below.
        sessionPanel.removeAll();
        ConnectableDataSource selectedItem = (ConnectableDataSource) dataSource.getSelectedItem();
        FormBuilder formBuilder = FormBuilder.createFormBuilder();
        if (selectedItem != null) {
            DatabaseDialect databaseDialect = DatabaseDialect.EP.forDbms(selectedItem.getDbms());
            List<SessionFeature> visibleFeatures = databaseDialect.getVisibleFeatures();
            if (visibleFeatures.contains(SessionFeature.CATALOG)) {
                formBuilder.addLabeledComponent(UiUtils.setLabelSize(new JLabel("Catalog:"), LABEL_FORM_WIDTH), catalog);
            }
            if (visibleFeatures.contains(SessionFeature.SCHEMA)) {
                formBuilder.addLabeledComponent(UiUtils.setLabelSize(new JLabel("Schema:"), LABEL_FORM_WIDTH), schema);
            }
            if (visibleFeatures.contains(SessionFeature.ISOLATION)) {
                formBuilder.addLabeledComponent(UiUtils.setLabelSize(new JLabel("Isolation:"), LABEL_FORM_WIDTH), isolation);
            }
            if (visibleFeatures.contains(SessionFeature.AUTO_COMMIT)) {
                formBuilder.addLabeledComponent(UiUtils.setLabelSize(new JLabel("Auto commit:"), LABEL_FORM_WIDTH), autoCommit);
            }
            if (visibleFeatures.contains(SessionFeature.AUTO_CONNECT)) {
                formBuilder.addLabeledComponent(UiUtils.setLabelSize(new JLabel("Auto connect:"), LABEL_FORM_WIDTH), autoConnect);
            }
            if (visibleFeatures.contains(SessionFeature.DEFAULT_SESSION)) {
                formBuilder.addLabeledComponent(UiUtils.setLabelSize(defaultSessionLabel, LABEL_FORM_WIDTH), defaultSession);
            }
        }
        // The trailing filler takes the spare vertical space, keeping the rows packed at the top.
        formBuilder.addComponentFillVertically(new JLabel(), 0);
        sessionPanel.add(formBuilder.getPanel(), BorderLayout.WEST);
        // Children of an already displayed container change here, so layout and painting must be
        // redone for the new rows to appear.
        sessionPanel.validate();
        sessionPanel.repaint();
    }

    /**
     * Wires each control's listener once; the session-panel rows are added later by
     * createSessionPanel.
     */
    private void initUI() {
        initSessionNameField();
        initDataSourceComboBox();
        initCatalogComboBox();
        initSchemaComboBox();
        initIsolationLevelComboBox();
        initAutoCommitCheckBox();
        initAutoConnectCheckBox();
    }

    //region Init fields and combo boxes
    private void initSessionNameField() {
        sessionName.setMaximumSize(new Dimension(900, 20));
        sessionName.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull final DocumentEvent e) {
                // Skips the write and the notification when the text already matches, and does
                // nothing while setSession is loading fields.
                if (session != null && !Objects.equals(session.getName(), sessionName.getText())) {
                    session.setName(sessionName.getText());
                    dialog.onSessionChanged();
                }
            }
        });
    }

    /**
     * Starts with every connectable data source; fillFields reloads the list with the new-session
     * filter when a session is set.
     */
    private void initDataSourceComboBox() {
        fillDataSourceComboBox(false);

        // Show each data source with its display name and DBMS icon
        dataSource.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(
                    JList<?> list,
                    Object value,
                    int index,
                    boolean isSelected,
                    boolean cellHasFocus
            ) {
                // Falls back to the generic DBMS icon for values that are not raw data sources,
                // such as the null shown when nothing is selected.
                Icon icon = Icons.DBMS;
                if (value instanceof RawDataSource rawDataSource) {
                    value = rawDataSource.getDisplayName();
                    icon = rawDataSource.getDbms().getIcon();
                }
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                label.setIcon(icon);
                label.setIconTextGap(5);
                return label;
            }
        });

        // Starts with no selection, so catalog and schema stay disabled until a data source is
        // chosen.
        dataSource.setSelectedItem(null);

        // Runs on every selection change, including the ones fillFields makes: it rebuilds the
        // session rows, records the new data source id in the session when it differs, and refills
        // or disables catalog and schema by what the dialect supports.
        dataSource.addActionListener(e -> {
            createSessionPanel();
            ConnectableDataSource ds = (ConnectableDataSource) dataSource.getSelectedItem();
            if (ds == null) {
                // With no data source, the catalog and schema lists are replaced by empty models
                // so names from the previous data source no longer show.
                schema.setModel(new DefaultComboBoxModel<>(new String[]{}));
                schema.setEnabled(false);

                catalog.setModel(new DefaultComboBoxModel<>(new String[]{}));
                catalog.setEnabled(false);

                return;
            }

            if (session != null && !ds.getUniqueId().equals(session.getDsUniqueId())) {
                session.setDsUniqueId(ds.getUniqueId());
                dialog.onSessionChanged();
            }

            Dbms dbms = ds.getDbms();
            DatabaseDialect databaseDialect = DatabaseDialect.EP.forDbms(dbms);
            if (databaseDialect.supportsCatalog()) {
                fillCatalogComboBox(ds);
            } else {
                // The box is made editable because a non-editable JComboBox ignores
                // setSelectedItem for an item that is not in its model, and NOT_SUPPORTED is never
                // in the model.
                catalog.setEditable(true);
                catalog.setSelectedItem(NOT_SUPPORTED);
                catalog.setEnabled(false);
            }
            if (databaseDialect.supportsSchema()) {
                // Loads the schemas of every catalog in the data source; this runs after the
                // catalog fill, so this list is what the box holds once the listener returns.
                fillSchemaComboBox(ds, false);
            } else {
                schema.setEditable(true);
                schema.setSelectedItem(NOT_SUPPORTED);
                schema.setEnabled(false);
            }

        });

        dataSource.setSwingPopup(false);
    }

    /**
     * Fill data source combo box with data sources
     *
     * @param isNew true if the session is new
     */
    private void fillDataSourceComboBox(boolean isNew) {
        // For a new session only data sources whose dialect allows adding a session are offered;
        // for an existing one all are kept, so its current data source can still be found and
        // shown.
        List<? extends ConnectableDataSource> filtered = DataSourceManager.getDataSources(this.project, ConnectableDataSource.class)
                .stream()
                .filter(
                        ds -> {
                            if (isNew) {
                                return DatabaseDialect.EP.forDbms(ds.getDbms()).canAddSession();
                            } else {
                                return true;
                            }
                        }
                )
                .sorted(AbstractDataSource.NAME_COMPARATOR)
                .toList();

        this.dataSource.setModel(
                new DefaultComboBoxModel<>(
                        filtered.toArray(new ConnectableDataSource[0])
                )
        );
    }

    /**
     * The model is CATALOG_NOT_SET followed by the data source's catalog names; for example
     * catalogs a and b with a default catalog of b give the list catalog not set, a, b with b
     * selected.
     */
    private void fillCatalogComboBox(@NotNull ConnectableDataSource ds) {
        catalog.setEditable(true);
        catalog.setEnabled(true);
        List<String> withNoCatalog = new ArrayList<>();
        List<String> catalogNames = DataSourceUtil.getCatalogsByUniqueDsId(project, ds.getUniqueId()).stream().map(BasicNamedElement::getName).toList();
        withNoCatalog.add(CATALOG_NOT_SET);
        withNoCatalog.addAll(catalogNames);
        catalog.setModel(new DefaultComboBoxModel<>(withNoCatalog.toArray(new String[0])));
        String defaultCatalog = null;
        if (ds instanceof GigaDataSource gigaDataSource) {
            defaultCatalog = gigaDataSource.getDefaultCatalog();
        }
        // A null or empty default, or a data source that is not a GigaDataSource, leaves
        // CATALOG_NOT_SET selected.
        if (defaultCatalog != null && !defaultCatalog.isEmpty()) {
            catalog.setSelectedItem(defaultCatalog);
        } else {
            catalog.setSelectedItem(CATALOG_NOT_SET);
        }
    }

    /**
     * With useCatalog set, only schemas of the catalog currently selected in the catalog box are
     * loaded; if that catalog is blank or CATALOG_NOT_SET the list holds only SCHEMA_NOT_SET.
     */
    private void fillSchemaComboBox(@NotNull ConnectableDataSource ds, boolean useCatalog) {
        List<String> withNoSchema = new ArrayList<>();

        List<String> schemas = new ArrayList<>();
        if (useCatalog) {
            String catalogName = (String) catalog.getSelectedItem();
            if (catalogName != null && !catalogName.isEmpty() && !catalogName.equals(CATALOG_NOT_SET)) {
                schemas = DataSourceUtil
                        .getSchemasByUniqueDsIdAndCatalogName(project, ds.getUniqueId(), catalogName)
                        .stream().map(BasicNamedElement::getName)
                        .toList();
            }
        } else {
            schemas = DataSourceUtil
                    .getSchemasByUniqueDsId(project, ds.getUniqueId())
                    .stream().map(BasicNamedElement::getName)
                    .toList();
        }
        // SCHEMA_NOT_SET is always the first entry, ahead of the loaded names.
        withNoSchema.add(SCHEMA_NOT_SET);
        withNoSchema.addAll(schemas);
        schema.setModel(new DefaultComboBoxModel<>(withNoSchema.toArray(new String[0])));
        schema.setEnabled(true);

        String defaultSchema = null;
        if (ds instanceof GigaDataSource gigaDataSource) {
            defaultSchema = gigaDataSource.getDefaultSchema();
        }
        // Like the catalog box, the data source's default schema is preselected when it is
        // non-empty, otherwise SCHEMA_NOT_SET.
        if (defaultSchema != null && !defaultSchema.isEmpty()) {
            schema.setSelectedItem(defaultSchema);
        } else {
            schema.setSelectedItem(SCHEMA_NOT_SET);
        }
    }

    private void initCatalogComboBox() {
        // Editable from the start so typed names and the placeholder strings can be shown;
        // disabled until a data source is selected.
        catalog.setEditable(true);
        catalog.setEnabled(false);
        catalog.setMaximumSize(new Dimension(1000, 20));

        // The local variable shadows the field, so the field is reached through this.catalog
        // inside this lambda.
        catalog.addActionListener(e -> {
            String catalog = (String) this.catalog.getSelectedItem();

            if (session != null && catalog != null && !catalog.equals(session.getCatalogName())) {
                // A placeholder entry is stored as null; the schema list is then reloaded for the
                // new catalog so it only offers that catalog's schemas.
                session.setCatalogName(catalog.equals(CATALOG_NOT_SET) || catalog.equals(NOT_SUPPORTED) ? null : catalog);
                Object selected = dataSource.getSelectedItem();
                if (selected instanceof ConnectableDataSource ds) {
                    fillSchemaComboBox(ds, true);
                }
                dialog.onSessionChanged();
            }
        });

        ((JTextField) this.catalog.getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull final DocumentEvent e) {
                // Fires on every editor text change; unlike the action listener it does not
                // compare with the stored name and notifies the dialog each time, reading the
                // box's selected item rather than the editor text.
                if (session != null && catalog.getSelectedItem() != null) {
                    session.setCatalogName(CATALOG_NOT_SET.equals(catalog.getSelectedItem()) || NOT_SUPPORTED.equals(catalog.getSelectedItem()) ? null : catalog.getSelectedItem().toString());
                    dialog.onSessionChanged();
                }
            }
        });
    }

    private void initSchemaComboBox() {
        // Same setup as the catalog box: editable for typed names and placeholders, disabled until
        // a data source is chosen.
        schema.setEditable(true);
        schema.setEnabled(false);
        schema.setMaximumSize(new Dimension(1000, 20));

        schema.addActionListener(e -> {
            String schema = (String) this.schema.getSelectedItem();

            if (session != null && schema != null && !schema.equals(session.getSchemaName())) {
                // SCHEMA_NOT_SET and NOT_SUPPORTED are stored as a null schema name.
                session.setSchemaName(schema.equals(SCHEMA_NOT_SET) || schema.equals(NOT_SUPPORTED) ? null : schema);
                dialog.onSessionChanged();
            }
        });
        ((JTextField) this.schema.getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull final DocumentEvent e) {
                // Like the catalog editor listener, this writes and notifies on each text change
                // without comparing against the stored schema name.
                if (session != null && schema.getSelectedItem() != null) {
                    session.setSchemaName(SCHEMA_NOT_SET.equals(schema.getSelectedItem()) || NOT_SUPPORTED.equals(schema.getSelectedItem()) ? null : schema.getSelectedItem().toString());
                    dialog.onSessionChanged();
                }
            }
        });
    }

    private void initIsolationLevelComboBox() {
        isolation.setMaximumSize(new Dimension(1000, 20));

        isolation.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(
                    JList<?> list,
                    Object value,
                    int index,
                    boolean isSelected,
                    boolean cellHasFocus
            ) {
                // Isolation levels are shown by their toString text.
                if (value instanceof TransactionIsolationLevel level) {
                    value = level.toString();
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });

        isolation.addActionListener(e -> {
            TransactionIsolationLevel level = (TransactionIsolationLevel) isolation.getSelectedItem();

            // The session stores the level as its int value; a session with no stored level counts
            // as changed, so the first pick is always written.
            if (session != null && level != null && (session.getIsolationLevel() == null || level.getIntValue() != session.getIsolationLevel())) {
                session.setIsolationLevel(level.getIntValue());
                dialog.onSessionChanged();
            }
        });
    }

    private void initAutoCommitCheckBox() {
        autoCommit.addActionListener(e -> {
            // Compares the session's boxed Boolean with the check box state so an unchanged value
            // does not notify the dialog.
            if (session != null && !session.isAutoCommit().equals(autoCommit.isSelected())) {
                session.setAutoCommit(autoCommit.isSelected());
                dialog.onSessionChanged();
            }
        });
    }

    private void initAutoConnectCheckBox() {
        autoConnect.addActionListener(e -> {
            // Writes and notifies only when the stored flag differs from the check box.
            if (session != null && session.isAutoConnect() != autoConnect.isSelected()) {
                session.setAutoConnect(autoConnect.isSelected());
                dialog.onSessionChanged();
            }
        });
    }
    //endregion

    public void setSession(@NotNull SessionDto session) {
        // The session is cleared before the fields are filled and set only afterwards, so the
        // listeners fired by programmatic changes see null and neither overwrite the incoming
        // session nor report it as changed.
        this.session = null;
        this.fillFields(session);
        this.session = session;
    }

    private void fillFields(@NotNull SessionDto replacedSession) {
        final boolean isBusy = replacedSession.isBusy();

        // Editable fields are disabled while the session is busy
        sessionName.setText(replacedSession.getName());
        sessionName.setEnabled(!isBusy);

        // Reloads the data source list with the new-session filter before looking for the
        // session's data source.
        fillDataSourceComboBox(replacedSession.isNew());

        boolean found = false;
        // Matches by unique id; selecting the index fires the data source listener, which rebuilds
        // the session rows and refills catalog and schema before the session's own values are
        // applied below.
        for (int i = 0; i < dataSource.getItemCount(); i++) {
            if ((dataSource.getModel().getElementAt(i)).getUniqueId().equals(replacedSession.getDsUniqueId())) {
                dataSource.setSelectedIndex(i);
                found = true;
                break;
            }
        }
        // An unknown data source id leaves nothing selected, and the listener then empties and
        // disables catalog and schema.
        if (!found) {
            dataSource.setSelectedItem(null);
        }
        // Only a new session may change its data source.
        dataSource.setEnabled(replacedSession.isNew());

        boolean catalogSupported = true;
        boolean schemaSupported = true;

        // With no data source selected both flags stay true, so the session's stored names or the
        // placeholders are shown.
        if (dataSource.getSelectedItem() instanceof ConnectableDataSource ds) {
            final var databaseDialect = DatabaseDialect.EP.forDbms(ds.getDbms());
            catalogSupported = databaseDialect.supportsCatalog();
            schemaSupported = databaseDialect.supportsSchema();
        }

        if (catalogSupported) {
            // Since the box is editable, a stored catalog name that is not in the loaded list is
            // still shown.
            catalog.setSelectedItem(
                    replacedSession.getCatalogName() != null
                            ? replacedSession.getCatalogName()
                            : CATALOG_NOT_SET
            );
            catalog.setEnabled(true);
        } else {
            catalog.setSelectedItem(NOT_SUPPORTED);
            catalog.setEnabled(false);
        }

        if (schemaSupported) {
            schema.setSelectedItem(replacedSession.getSchemaName() == null ? SCHEMA_NOT_SET : replacedSession.getSchemaName());
            schema.setEnabled(true);
            schema.setEnabled(!isBusy);
        } else {
            schema.setSelectedItem(NOT_SUPPORTED);
            schema.setEnabled(false);
        }

        // The level is matched by int value; if none matches, the selection left from before
        // stays. With no stored level the first enum constant is selected.
        if (replacedSession.getIsolationLevel() != null) {
            for (int i = 0; i < isolation.getItemCount(); i++) {
                if ((isolation.getModel().getElementAt(i)).getIntValue() == replacedSession.getIsolationLevel()) {
                    isolation.setSelectedIndex(i);
                    break;
                }
            }
        } else {
            isolation.setSelectedIndex(0);
        }
        // A null auto-commit value is shown as unchecked.
        autoCommit.setSelected(!(replacedSession.isAutoCommit() == null || Boolean.FALSE.equals(replacedSession.isAutoCommit())));
        autoConnect.setSelected(replacedSession.isAutoConnect());

        isolation.setEnabled(!isBusy);
        autoCommit.setEnabled(!isBusy);
        autoConnect.setEnabled(!isBusy);

        // The default-session row is hidden for new sessions; for existing ones it is shown
        // read-only with the stored flag.
        if (replacedSession.isNew()) {
            defaultSessionLabel.setVisible(false);
            defaultSession.setVisible(false);
        } else {
            defaultSessionLabel.setVisible(true);
            defaultSession.setVisible(true);
            defaultSession.setSelected(replacedSession.isDefault());
            defaultSession.setEnabled(false);
        }
    }

    /**
     * Selects the whole name so typing replaces it.
     */
    public void focusOnName() {
        sessionName.requestFocus();
        sessionName.setSelectionStart(0);
        sessionName.setSelectionEnd(sessionName.getText().length());
    }

    @Nullable
    public JComponent getDataSourceComboBox() {
        return dataSource;
    }

    @Nullable
    public JComponent getSessionNameTextField() {
        return sessionName;
    }
}
