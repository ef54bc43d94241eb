/*
 * Opens modal dialogs for editing a data source's connection settings and for collecting
 * authentication info. editDataSource shows a ConnectionDetailsDialog opened on the tab given to
 * the constructor and returns its edit results. The static helpers all go through adjustAuthInfo
 * and differ only in the header message and the warning flag they pass to the
 * AuthenticationDialog.
 */
package com.obriro.database.toolWindow;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.toolWindow.auth.AuthenticationDialog;
import com.obriro.database.toolWindow.auth.ConnectionAuthInfo;
import com.obriro.database.toolWindow.utils.AuthInfoUtil;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.openapi.project.Project;

public class ConnectionDetailsEditor {

  private final Project project;
  private final int tabIndex;

  public ConnectionDetailsEditor(Project project, int tabIndex) {
    this.project = project;
    this.tabIndex = tabIndex;
  }

  public DataSourceChangeInfo editDataSource(GigaDataSource dataSource) {
    ConnectionDetailsDialog connectionDetailsDialog = new ConnectionDetailsDialog(project, dataSource, tabIndex);
    connectionDetailsDialog.show();
    DataSourceChangeInfo dataSourceChangeInfo = connectionDetailsDialog.getEditResults();
    // The results are read after show() returns, when the dialog has closed. They are returned
    // only if the user pressed OK or applied changes before cancelling; otherwise the caller gets
    // null.
    return connectionDetailsDialog.isOK() || connectionDetailsDialog.isAppliedAndCancelled() ? dataSourceChangeInfo : null;
  }


  public static ConnectionAuthInfo adjustAuthInfo(ConnectionAuthInfo connectionAuthInfo, String dataSourceName, String title, boolean showWarning) {
    AuthenticationDialog connectionDetailsDialog = new AuthenticationDialog(connectionAuthInfo, dataSourceName, title, showWarning);
    // The result is normalized either way: if the dialog is cancelled, the caller still gets the
    // incoming info run through normalizeConnectionAuthInfo rather than the raw object.
    if (connectionDetailsDialog.showAndGet() && connectionDetailsDialog.isOK()) {
      return AuthInfoUtil.normalizeConnectionAuthInfo(connectionDetailsDialog.getAuthInfo());
    }
    return AuthInfoUtil.normalizeConnectionAuthInfo(connectionAuthInfo);
  }

  public static ConnectionAuthInfo adjustDataSourceAuthInfo(ConnectionAuthInfo connectionAuthInfo, String dataSourceName) {
    return adjustAuthInfo(connectionAuthInfo, dataSourceName, DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.authentication.header"), true);
  }

  public static ConnectionAuthInfo adjustRepositoryAuthInfo(ConnectionAuthInfo connectionAuthInfo, String dataSourceName) {
    return adjustAuthInfo(connectionAuthInfo, dataSourceName, DatabaseDynamicBundle.INSTANCE.getMessage("database.repository.authentication.header"), true);
  }

  /**
   * Same repository header as adjustRepositoryAuthInfo, but passes false as showWarning.
   */
  public static ConnectionAuthInfo getRepositoryAuthInfo(ConnectionAuthInfo connectionAuthInfo, String dataSourceName) {
    return adjustAuthInfo(connectionAuthInfo, dataSourceName, DatabaseDynamicBundle.INSTANCE.getMessage("database.repository.authentication.header"), false);
  }

}
