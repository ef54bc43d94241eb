// Stand-in for the elements plugin's AbstractExplorerElement: an ExplorerElement bound to a project.
package com.obriro.elements.service.explorer;

import com.intellij.openapi.project.Project;

public abstract class AbstractExplorerElement implements ExplorerElement {
  protected Project project;

  @Override
  public void setProject(Project project) {
    this.project = project;
  }
}
