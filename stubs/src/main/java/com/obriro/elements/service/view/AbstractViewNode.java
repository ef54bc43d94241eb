// Stand-in for the elements plugin's AbstractViewNode: a ViewNode bound to a project.
package com.obriro.elements.service.view;

import com.intellij.openapi.project.Project;

public abstract class AbstractViewNode implements ViewNode {
  protected Project project;

  public void setProject(Project project) {
    this.project = project;
  }
}
