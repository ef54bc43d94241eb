/*
 * Builds the Mongo-specific panels and tabs for the data source settings dialog, and assembles a
 * test connection state from what the user has entered. The constructor creates every panel from
 * the given data source and wires URL edits from the connection panel into the auth and
 * driver-properties panels. It then records all seven panels in the inherited panel list and adds
 * five titled tabs. prepareTestDataSource reads the current panel contents, so it reflects unsaved
 * edits rather than the data source's stored state.
 */
package com.obriro.database.toolWindow;

import com.obriro.database.datasource.BasicMongoConnectionConfig;
import com.obriro.database.datasource.GigaMongoDataSource;
import com.obriro.database.datasource.MongoAdvancedSettings;
import com.obriro.database.datasource.MongoExecutionSettings;
import com.obriro.database.datasource.MongoIntrospectionSettings;
import com.obriro.database.toolWindow.panels.AuthInfoPanel;
import com.obriro.database.toolWindow.panels.ConnectionPanel;
import com.obriro.database.toolWindow.panels.DataSourceAuthInfoPanel;
import com.obriro.database.toolWindow.panels.MongoConnectionPanel;
import com.obriro.database.toolWindow.panels.MongoDataSourceAuthInfoPanel;
import com.obriro.database.toolWindow.state.DataSourceState;
import com.obriro.database.toolWindow.state.MongoDataSourceState;
import com.obriro.database.toolWindow.tabs.ConnectionDetailsAdvanced;
import com.obriro.database.toolWindow.tabs.ConnectionDetailsDefaults;
import com.obriro.database.toolWindow.tabs.ConnectionDetailsFormats;
import com.obriro.database.toolWindow.tabs.ConnectionDetailsStructure;
import com.obriro.database.toolWindow.tabs.DriverPropertiesPanel;
import com.obriro.database.toolWindow.tabs.MongoConnectionDetailsAdvanced;
import com.obriro.database.toolWindow.tabs.MongoConnectionDetailsDefaults;
import com.obriro.database.toolWindow.tabs.MongoConnectionDetailsStructure;
import com.obriro.database.toolWindow.tabs.ValidatedPanel;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.project.Project;
import com.mongodb.client.MongoClient;

import java.util.List;

public class MongoDataSourceDialogConfigurator extends DataSourceDialogConfigurator<MongoClient, GigaMongoDataSource> {

    private final ConnectionPanel connectionPanel;
    private final Project project;
    private final ConnectionDetailsDialog dialog;
    private final GigaMongoDataSource dataSource;
    private final DataSourceAuthInfoPanel authPanel;
    private final MongoConnectionDetailsAdvanced advancedPanel;
    private final DriverPropertiesPanel driverPropertiesPanel;

    /**
     * The data source's connection config must be a BasicMongoConnectionConfig, because any other
     * type fails the cast below with a ClassCastException.
     */
    public MongoDataSourceDialogConfigurator(GigaMongoDataSource dataSource, ConnectionDetailsDialog dialog, Project project) {
        super();
        this.project = project;
        this.dialog = dialog;
        this.dataSource = dataSource;
        final var config = (BasicMongoConnectionConfig) dataSource.getConnectionConfig();
        // Created before the connection panel because that panel receives it as a constructor
        // argument.
        this.driverPropertiesPanel = new DriverPropertiesPanel(project, config.getDriver(), dataSource);

        this.connectionPanel = new MongoConnectionPanel(
                dataSource,
                project,
                this.driverPropertiesPanel,
                dialog
        );

        this.authPanel = new MongoDataSourceAuthInfoPanel(dataSource);
        // Each URL change in the connection panel is pushed to both the auth panel and the
        // driver-properties panel, so both refresh from the new URL.
        this.connectionPanel.registerUrlChangeListener(this.authPanel::updateFromUrl);
        this.connectionPanel.registerUrlChangeListener(this.driverPropertiesPanel::updateFromUrl);

        final ConnectionDetailsDefaults defaultsPanel = new MongoConnectionDetailsDefaults(dataSource);

        final var formatPanel = new ConnectionDetailsFormats(
                project,
                dialog.getDisposable(),
                dataSource
        );

        final ConnectionDetailsStructure structurePanel = new MongoConnectionDetailsStructure(dialog, dataSource);

        this.advancedPanel = new MongoConnectionDetailsAdvanced(project, dialog, dataSource);

        // The order here is connection, auth, driver properties, defaults, formats, structure,
        // advanced, and getPanels hands out this same list.
        this.panels.addAll(List.of(this.connectionPanel, this.authPanel, this.driverPropertiesPanel, defaultsPanel, formatPanel, structurePanel, this.advancedPanel));

        // Only five tabs are added, in this order. The connection and auth panels get no tab here
        // and are reached through getConnectionPanel and getAuthPanel instead. Tab titles come
        // from the IDE's database message bundle.
        this.tabs.add(new DataSourceTabDescriptor(
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.prop.datasource"),
                this.driverPropertiesPanel.createPropertiesPanel())
        );

        this.tabs.add(new DataSourceTabDescriptor(
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.defaults.datasource"),
                defaultsPanel.getPanel()
        ));

        this.tabs.add(new DataSourceTabDescriptor(
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.formats.datasource"),
                formatPanel.getPanel()
        ));

        this.tabs.add(new DataSourceTabDescriptor(
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.structure.panelTitle"),
                structurePanel.getPanel()
        ));

        this.tabs.add(new DataSourceTabDescriptor(
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.advanced.datasource"),
                this.advancedPanel.getPanel()
        ));
    }

    /**
     * Returns the live inherited list, not a copy, so changes a caller makes to it show up in this
     * configurator.
     */
    @Override
    public List<ValidatedPanel> getPanels() {
        return panels;
    }

    /**
     * Builds a fresh MongoDataSourceState for a connection test from the current dialog input. The
     * driver id comes from the stored config, the save-password choice from the auth panel, the
     * URL text from the connection panel and the properties from the driver-properties panel.
     */
    @Override
    public DataSourceState<MongoAdvancedSettings, MongoExecutionSettings, MongoIntrospectionSettings> prepareTestDataSource() {
        DataSourceState<MongoAdvancedSettings, MongoExecutionSettings, MongoIntrospectionSettings> dataSourceState = new MongoDataSourceState();
        dataSourceState.setJdbcDriverId(((BasicMongoConnectionConfig) dataSource.getConnectionConfig()).getDriver().getId());
        dataSourceState.setSavePasswordStrategy(authPanel.getSavePasswordStrategy());
        dataSourceState.setJdbcUrl(connectionPanel.getUrl().getText());
        dataSourceState.setExtendedProperties(driverPropertiesPanel.getConnectionProperties());
        // Advanced settings are always MongoAdvancedSettings.DEFAULT here, so entries in the
        // advanced panel do not reach the test state.
        dataSourceState.setAdvancedSettings(MongoAdvancedSettings.DEFAULT);
        return dataSourceState;
    }

    /**
     * These three getters return the instances built in the constructor, and the same objects are
     * also in the panel list.
     */
    @Override
    public ConnectionPanel getConnectionPanel() {
        return connectionPanel;
    }

    @Override
    public AuthInfoPanel getAuthPanel() {
        return authPanel;
    }

    @Override
    public ConnectionDetailsAdvanced getAdvancedPanel() {
        return advancedPanel;
    }
}
