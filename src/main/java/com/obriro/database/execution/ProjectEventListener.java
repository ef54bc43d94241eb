/*
 * Project service contract that listens both to database session events and to data source events,
 * with getInstance resolving the project's registered implementation.
 */
package com.obriro.database.execution;

import com.obriro.database.execution2.DatabaseSessionManager;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public interface ProjectEventListener extends DatabaseSessionManager.Listener, DataSourceManager.Listener {
  @NotNull
  static ProjectEventListener getInstance(@NotNull Project project) {
    return project.getService(ProjectEventListener.class);
  }
}
