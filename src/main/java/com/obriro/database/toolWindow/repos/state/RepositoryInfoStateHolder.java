/*
 * An application-level service that keeps repository settings in databaseRepositories.xml.
 * getState hands the platform the live settings object. loadState copies loaded values into that
 * same instance instead of replacing it, so references taken earlier stay current. addRepository
 * and the two flush methods change that instance in place, and the platform writes their changes
 * the next time it asks for state.
 */
package com.obriro.database.toolWindow.repos.state;

import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.obriro.database.toolWindow.repos.Repository;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.APP)
@State(name = "RepositoryInfo", storages = @Storage(value = "databaseRepositories.xml"), category = SettingsCategory.PLUGINS)
public final class RepositoryInfoStateHolder implements PersistentStateComponent<CustomisedRepositorySettings> {
  private CustomisedRepositorySettings customisedRepositorySettings;

  public RepositoryInfoStateHolder() {
    this.customisedRepositorySettings = new CustomisedRepositorySettings();
  }

  @Nullable
  @Override
  public CustomisedRepositorySettings getState() {
    return customisedRepositorySettings;
  }

  @Override
  public void loadState(@NotNull CustomisedRepositorySettings state) {
    // copyBean fills the existing object field by field, so anyone already holding the object from
    // getCustomisedRepositorySettings sees the loaded data.
    XmlSerializerUtil.copyBean(state, this.customisedRepositorySettings);
  }

  public void setCustomisedRepositorySettings(CustomisedRepositorySettings customisedRepositorySettings) {
    this.customisedRepositorySettings = customisedRepositorySettings;
  }

  public CustomisedRepositorySettings getCustomisedRepositorySettings() {
    // When the field is null, this returns a new detached instance; edits to it are not kept by
    // this holder.
    return customisedRepositorySettings == null ? new CustomisedRepositorySettings() : customisedRepositorySettings;
  }

  public void addRepository(Repository repo) {
    // Appends to the live list with no duplicate check, and it reads the field directly, so it
    // needs the settings to be non-null.
    customisedRepositorySettings.getRepositories().getRepositories().add(repo);
  }

  public void flushRepositories(List<Repository> repositories) {
    // Hands the list to the existing RepositoryList object rather than replacing that object.
    customisedRepositorySettings.getRepositories().setRepositories(repositories);
  }
  public void flushAuthStrategy(Map<String, SavePasswordStrategy> authInfoSavingStrategy) {
    customisedRepositorySettings.setAuthInfoSavingStrategy(authInfoSavingStrategy);
  }
}
