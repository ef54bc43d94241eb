/*
 * Abstract base that configures the data source dialog for one kind of data source, typed by
 * connection type C and data source type T. Subclasses fill the tabs and panels lists, which
 * callers read through the getters. Subclasses also supply the connection, authentication and
 * advanced panels, and build a DataSourceState for a test connection.
 */
package com.obriro.database.toolWindow;

import com.obriro.database.datasource.AdvancedSettings;
import com.obriro.database.datasource.ConnectableDataSource;
import com.obriro.database.datasource.ExecutionSettings;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.IntrospectionSettings;
import com.obriro.database.toolWindow.panels.AuthInfoPanel;
import com.obriro.database.toolWindow.panels.ConnectionPanel;
import com.obriro.database.toolWindow.state.DataSourceState;
import com.obriro.database.toolWindow.tabs.ConnectionDetailsAdvanced;
import com.obriro.database.toolWindow.tabs.ValidatedPanel;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSourceDialogConfigurator <C, T extends GigaDataSource<? extends AdvancedSettings, ? extends ExecutionSettings, ? extends IntrospectionSettings, C, ? extends ConnectableDataSource.ConnectionHolder<C>>> {

  /**
   * Both lists are returned directly by the getters, so callers share and can change these same
   * instances.
   */
  protected List<DataSourceTabDescriptor> tabs = new ArrayList<>();
  protected List<ValidatedPanel> panels = new ArrayList<>();

  /**
   * Package-private, so only subclasses in this package can extend it.
   */
  DataSourceDialogConfigurator() {

  }

  List<DataSourceTabDescriptor> getTabs() {
    return tabs;
  }

  public List<ValidatedPanel> getPanels() {
    return panels;
  }

  abstract DataSourceState<? extends AdvancedSettings, ? extends ExecutionSettings, ? extends IntrospectionSettings> prepareTestDataSource();

  abstract ConnectionPanel getConnectionPanel();

  abstract AuthInfoPanel getAuthPanel();

  abstract ConnectionDetailsAdvanced getAdvancedPanel();

}
