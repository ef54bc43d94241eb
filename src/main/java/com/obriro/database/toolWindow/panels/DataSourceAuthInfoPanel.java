/*
 * Authentication panel for a data source whose user and password are kept in
 * DatabaseCredentialManager under the data source's unique id. The constructor seeds the inherited
 * AuthInfoPanel with the stored credentials, auth mode and save strategy, and keeps the stored
 * pair. apply writes the edited values back through the manager, passing both the new and the
 * original pair. getChanges reports only a user change.
 */
package com.obriro.database.toolWindow.panels;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.obriro.database.toolWindow.auth.ConnectionAuthInfo;
import com.obriro.database.toolWindow.cred.DatabaseCredentialManager;
import com.obriro.database.toolWindow.tabs.ValidatedPanel;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.openapi.ui.ValidationInfo;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class DataSourceAuthInfoPanel extends AuthInfoPanel implements ValidatedPanel {
  private final GigaDataSource dataSource;

  private final String originalUser;

  private final String originalPassword;

  /**
   * The credentials are read twice: once to fill the form, and once as originals for apply and
   * getChanges.
   */
  public DataSourceAuthInfoPanel(GigaDataSource dataSource) {
    super(new ConnectionAuthInfo(
            dataSource.getConnectionAuthentication(),
            DatabaseCredentialManager.getUser(dataSource.getUniqueId()),
            DatabaseCredentialManager.getPassword(dataSource.getUniqueId()),
            dataSource.getSavePasswordStrategy()
    ));

    this.originalUser = DatabaseCredentialManager.getUser(dataSource.getUniqueId());
    this.originalPassword = DatabaseCredentialManager.getPassword(dataSource.getUniqueId());
    this.dataSource = dataSource;
  }

  public List<ValidationInfo> doValidate() {
    return List.of();
  }

  /**
   * The data source gets the strategy before the credentials are stored, and the same strategy is
   * passed to storeAuthData.
   */
  public void apply() {
    SavePasswordStrategy savePasswordStrategy = getSavePasswordStrategy();


    dataSource.setSavePasswordStrategy(savePasswordStrategy);

    DatabaseCredentialManager.getInstance().storeAuthData(
            dataSource.getUniqueId(),
            savePasswordStrategy,
            getConnectionUser(),
            getConnectionPassword(),
            originalUser,
            originalPassword
    );

    this.dataSource.setConnectionAuthentication(getConnectionAuthentication());
  }

  public void dispose() {

  }

  /**
   * Compares only the user, null-safely, so a password edit alone yields an empty set.
   */
  @Override
  public Set<DataSourceChangeInfo.Change> getChanges() {
    Set<DataSourceChangeInfo.Change> changes = EnumSet.noneOf(DataSourceChangeInfo.Change.class);

    if (!Objects.equals(this.originalUser, getConnectionUser())) {
      changes.add(DataSourceChangeInfo.Change.USER);
    }
    return changes;
  }

  /**
   * Does nothing, so URL edits never change the credentials here.
   */
  public void updateFromUrl(String url) {

  }
}
