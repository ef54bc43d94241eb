/*
 * Works out the credentials for a repository. It reads the stored user, password, authentication
 * type and saving strategy and builds a ConnectionAuthInfo from them. When AuthInfoUtil does not
 * report that info as dismissed, the stored info is returned unchanged. Otherwise
 * ConnectionDetailsEditor supplies adjusted info, which is written back to the repository, to
 * RepositoryManager and to DatabaseCredentialManager before being returned.
 */
package com.obriro.database.toolWindow.repos.util;

import com.obriro.database.toolWindow.ConnectionDetailsEditor;
import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.obriro.database.toolWindow.auth.ConnectionAuthInfo;
import com.obriro.database.toolWindow.auth.ConnectionAuthentication;
import com.obriro.database.toolWindow.cred.DatabaseCredentialManager;
import com.obriro.database.toolWindow.repos.Repository;
import com.obriro.database.toolWindow.repos.RepositoryManager;
import com.obriro.database.toolWindow.utils.AuthInfoUtil;

import org.apache.commons.lang3.StringUtils;

public class RepositoryAuthUtil {
  // todo: verify we need here sync
  public static synchronized ConnectionAuthInfo adjustAuthInfo(final Repository repository) {
    // defaultString turns null into an empty string, so a repository with nothing stored gives ""
    // for user and password instead of null.
    final String user = StringUtils.defaultString(DatabaseCredentialManager.getUser(repository.getId()));
    final String password = StringUtils.defaultString(DatabaseCredentialManager.getPassword(repository.getId()));
    final ConnectionAuthentication connectionAuthentication = repository.getAuthentication();
    final SavePasswordStrategy savePasswordStrategy = RepositoryManager.getInstance().getStrategy(repository.getId());
    ConnectionAuthInfo connectionAuthInfo =
        new ConnectionAuthInfo(connectionAuthentication, user, password, savePasswordStrategy);
    if (!AuthInfoUtil.authInfoDismissed(connectionAuthInfo)) {
      return connectionAuthInfo;
    }
    final ConnectionAuthInfo adjustedConnectionAuthInfo =
        ConnectionDetailsEditor.adjustRepositoryAuthInfo(connectionAuthInfo, repository.getName());
    // preset repositories keep their own authentication
    if (!repository.isPreset()) {
      repository.setAuthentication(adjustedConnectionAuthInfo.getConnectionAuthentication());
    }
    // The strategy is saved even for preset repositories; only the authentication type is skipped
    // for them.
    RepositoryManager.getInstance().saveStrategy(repository, adjustedConnectionAuthInfo.getSavePasswordStrategy());
    // The user and password read at the start go in after the adjusted ones, so storeAuthData gets
    // both the new and the previous values.
    DatabaseCredentialManager.getInstance().storeAuthData(repository.getId(), adjustedConnectionAuthInfo.getSavePasswordStrategy(),
                                                          adjustedConnectionAuthInfo.getConnectionUser(),
                                                          adjustedConnectionAuthInfo.getConnectionPassword(),
                                                          user, password);
    return adjustedConnectionAuthInfo;
  }
}
