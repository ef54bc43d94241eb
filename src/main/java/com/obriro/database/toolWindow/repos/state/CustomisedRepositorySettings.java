/*
 * Keeps the saved repository configuration: the id of the default repository, a map from string
 * keys to password-saving strategies, and the repository list. IntelliJ's xmlb annotations map
 * each field to XML. The constructor creates the list and the map up front, so a fresh instance
 * can be read or changed before any state is loaded, but the setters may later swap in other
 * objects.
 */
package com.obriro.database.toolWindow.repos.state;

import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Property;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.HashMap;
import java.util.Map;

/**
 * surroundWithTag = false writes these fields straight into the enclosing element with no extra
 * wrapper tag around this object.
 */
@Property(surroundWithTag = false)
public class CustomisedRepositorySettings {
  @Attribute("default-repository")
  private String defaultRepositoryId;
  /**
   * Keyed by string; RepositoryInfoStateHolder.flushAuthStrategy swaps in a whole new map instead
   * of editing this one.
   */
  @Tag("auth-info-saving-strategy")
  private Map<String, SavePasswordStrategy> authInfoSavingStrategy;
  @Property(surroundWithTag = false)
  private RepositoryList repositories;

  public CustomisedRepositorySettings() {
    repositories = new RepositoryList();
    authInfoSavingStrategy = new HashMap<>();
  }

  public String getDefaultRepositoryId() {
    return defaultRepositoryId;
  }

  public void setDefaultRepositoryId(String defaultRepositoryId) {
    this.defaultRepositoryId = defaultRepositoryId;
  }

  public RepositoryList getRepositories() {
    return repositories;
  }

  public void setRepositories(RepositoryList repositories) {
    this.repositories = repositories;
  }

  public Map<String, SavePasswordStrategy> getAuthInfoSavingStrategy() {
    return authInfoSavingStrategy;
  }

  public void setAuthInfoSavingStrategy(Map<String, SavePasswordStrategy> authInfoSavingStrategy) {
    this.authInfoSavingStrategy = authInfoSavingStrategy;
  }
}
