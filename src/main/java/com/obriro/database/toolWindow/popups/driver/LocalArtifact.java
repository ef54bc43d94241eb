/*
 * Artifact backed by a single jar path, serialized as a local-artifact tag with the path as an
 * attribute. The display name and the path are the same string, and download does nothing.
 * Equality and hashing depend only on the path, which the add actions use to skip duplicates.
 */
package com.obriro.database.toolWindow.popups.driver;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;

import java.util.Objects;

@Tag("local-artifact")
public class LocalArtifact extends Artifact {
  @Attribute
  private String path;

  public LocalArtifact() {
  }

  public LocalArtifact(String path) {
    this.path = path;
  }

  @Override
  @Transient
  public String getDisplayName() {
    return path;
  }

  @Override
  public String getPath() {
    return path;
  }

  /**
   * Copies both the path and the local-existence flag, so the copy compares equal to the original.
   */
  @Override
  public Artifact cloneOf() {
    LocalArtifact newArtifact = new LocalArtifact();
    newArtifact.setPath(getPath());
    newArtifact.setExistsLocally(existsLocally());
    return newArtifact;
  }

  public void setPath(String path) {
    this.path = path;
  }

  @Override
  public void download(String connectionUser, String connectionPassword) {
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof LocalArtifact) {
      LocalArtifact that = (LocalArtifact)o;
      return Objects.equals(this.getPath(), that.getPath());
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.getPath());
  }
}
