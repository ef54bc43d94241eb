// Stand-in for the elements plugin's ViewContent: the panels of a project's view.
package com.obriro.elements.service.view;

import com.intellij.openapi.project.Project;

public class ViewContent implements IViewContent {
  private final Project project;
  private final ISolutionPanel solutionPanel;

  public ViewContent(Project project, ISolutionPanel solutionPanel) {
    this.project = project;
    this.solutionPanel = solutionPanel;
  }

  @Override
  public Project getProject() {
    return project;
  }

  public ISolutionPanel getSolutionPanel() {
    return solutionPanel;
  }

  public IViewPanel getViewPanel(Class<?> type) {
    return type.isInstance(solutionPanel) ? solutionPanel : null;
  }
}
