/*
 * Builds the editing panels for a JDBC data source in a connection details dialog and turns their
 * current input into a temporary state for a connection test. The constructor creates seven panels
 * from the data source. It links URL edits in the connection panel to the driver properties panel.
 * It registers all seven panels in the inherited panels list and five of them as tabs.
 * prepareTestDataSource reads the driver, password strategy, URL, properties and init script from
 * those panels into a new JdbcDataSourceState.
 */
package com.obriro.database.toolWindow;

import com.obriro.database.datasource.BasicConnectionConfig;
import com.obriro.database.datasource.GigaJdbcDataSource;
import com.obriro.database.datasource.JdbcAdvancedSettings;
import com.obriro.database.datasource.JdbcExecutionSettings;
import com.obriro.database.datasource.JdbcIntrospectionSettings;
import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.driver.DatabaseDriverManager;
import com.obriro.database.toolWindow.panels.AuthInfoPanel;
import com.obriro.database.toolWindow.panels.ConnectionPanel;
import com.obriro.database.toolWindow.panels.DataSourceAuthInfoPanel;
import com.obriro.database.toolWindow.state.DataSourceState;
import com.obriro.database.toolWindow.state.JdbcDataSourceState;
import com.obriro.database.toolWindow.tabs.ConnectionDetailsAdvanced;
import com.obriro.database.toolWindow.tabs.ConnectionDetailsDefaults;
import com.obriro.database.toolWindow.tabs.ConnectionDetailsFormats;
import com.obriro.database.toolWindow.tabs.DriverPropertiesPanel;
import com.obriro.database.toolWindow.tabs.JdbcConnectionDetailsAdvanced;
import com.obriro.database.toolWindow.tabs.JdbcConnectionDetailsDefaults;
import com.obriro.database.toolWindow.tabs.JdbcConnectionDetailsStructure;
import com.obriro.database.toolWindow.tabs.ValidatedPanel;
import com.obriro.database.toolWindow.tabs.util.PropertiesConversionUtils;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.project.Project;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class JdbcDataSourceDialogConfigurator extends DataSourceDialogConfigurator<Connection, GigaJdbcDataSource> {
    /**
     * Kept as fields because prepareTestDataSource and the getters read them after construction.
     */
    private final ConnectionPanel connectionPanel;
    private final DataSourceAuthInfoPanel authPanel;

    private final JdbcConnectionDetailsAdvanced advancedPanel;
    private final DriverPropertiesPanel driverPropertiesPanel;

    public JdbcDataSourceDialogConfigurator(GigaJdbcDataSource gigaJdbcDataSource,
                                            ConnectionDetailsDialog connectionDetailsDialog,
                                            Project project) {
        // The connection config is cast to BasicConnectionConfig, so any other config type throws
        // ClassCastException here.
        BasicConnectionConfig basicConnectionConfig = (BasicConnectionConfig) gigaJdbcDataSource.getConnectionConfig();

        DatabaseDriver databaseDriver = basicConnectionConfig.getDriver();

        authPanel = new DataSourceAuthInfoPanel(gigaJdbcDataSource);

        ConnectionDetailsDefaults defaultsPanel = new JdbcConnectionDetailsDefaults(gigaJdbcDataSource);
        var formatsPanel = new ConnectionDetailsFormats(project, connectionDetailsDialog.getDisposable(), gigaJdbcDataSource);
        var structurePanel = new JdbcConnectionDetailsStructure(connectionDetailsDialog, gigaJdbcDataSource);
        advancedPanel = new JdbcConnectionDetailsAdvanced(project, connectionDetailsDialog, gigaJdbcDataSource);
        // The driver properties panel is built before the connection panel because the connection
        // panel takes it as a constructor argument.
        driverPropertiesPanel = new DriverPropertiesPanel(project, databaseDriver, gigaJdbcDataSource);
        connectionPanel = new ConnectionPanel(gigaJdbcDataSource, project, driverPropertiesPanel, connectionDetailsDialog);
        // Each URL change in the connection panel is pushed to the driver properties panel through
        // updateFromUrl.
        connectionPanel.registerUrlChangeListener(driverPropertiesPanel::updateFromUrl);

        // All seven panels go into the inherited list in this order; getPanels returns this same
        // list.
        panels.addAll(List.of(
                connectionPanel,
                authPanel,
                defaultsPanel,
                formatsPanel,
                structurePanel,
                advancedPanel,
                driverPropertiesPanel
        ));

        // Tabs are added in order: properties, defaults, formats, structure, advanced. The
        // connection and auth panels are reached through their getters, not as tabs here.
        tabs.add(new DataSourceTabDescriptor(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.prop.datasource"), driverPropertiesPanel.createPropertiesPanel()));
        tabs.add(new DataSourceTabDescriptor(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.defaults.datasource"), defaultsPanel.getPanel()));
        tabs.add(new DataSourceTabDescriptor(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.formats.datasource"), formatsPanel.getPanel()));

        tabs.add(new DataSourceTabDescriptor(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.structure.panelTitle"), structurePanel.getPanel()));

        tabs.add(new DataSourceTabDescriptor(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.advanced.datasource"), advancedPanel.getPanel()));
    }

    @Override
    public DataSourceState<JdbcAdvancedSettings, JdbcExecutionSettings, JdbcIntrospectionSettings> prepareTestDataSource() {
        // A new state is built, so this method sets nothing on the edited data source itself.
        DataSourceState<JdbcAdvancedSettings, JdbcExecutionSettings, JdbcIntrospectionSettings> newState = new JdbcDataSourceState();

        var driver = connectionPanel.getDriver();
        // With no driver chosen, no driver id is set and no artifacts are marked.
        if (driver != null) {
            DatabaseDriverManager.getInstance().markArtifacts(driver.getId());
            newState.setJdbcDriverId(driver.getId());
        }
        newState.setSavePasswordStrategy(authPanel.getSavePasswordStrategy());
        newState.setJdbcUrl(connectionPanel.getUrl().getText());
        // The raw Map cast lets the Properties result be passed to setProperties.
        newState.setProperties((Map) PropertiesConversionUtils.convertMapToProperties(driverPropertiesPanel.getConnectionProperties()));
        // The shared DEFAULT settings are cloned, so setting the init script on the next line
        // changes only this state's copy.
        newState.setAdvancedSettings(JdbcAdvancedSettings.DEFAULT.clone());
        newState.getAdvancedSettings().setInitScript(this.advancedPanel.getInitScript());

        return newState;
    }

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

    @Override
    public List<ValidatedPanel> getPanels() {
        // Returns the live inherited list, not a copy, so changes through it affect this
        // configurator.
        return this.panels;
    }
}
