/*
 * Abstract base for driver library entries, which supply a display name, a path, a copy and a
 * download step. Every member here is marked transient for XML serialization. The class also holds
 * a flag telling whether the entry exists locally.
 */
package com.obriro.database.toolWindow.popups.driver;

import com.intellij.platform.workspace.storage.annotations.Abstract;
import com.intellij.util.xmlb.annotations.Transient;

import java.io.IOException;

@Abstract
public abstract class Artifact {
  @Transient
  public abstract String getDisplayName();

  @Transient
  public boolean existsLocally() {
    return existsLocally;
  }

  @Transient
  public void setExistsLocally(boolean existsLocally) {
    this.existsLocally = existsLocally;
  }

  @Transient
  public abstract void download(String connectionUser, String connectionPassword) throws IOException;

  @Transient
  public abstract String getPath();

  @Transient
  public abstract Artifact cloneOf();

  @Transient
  private boolean existsLocally;

}
