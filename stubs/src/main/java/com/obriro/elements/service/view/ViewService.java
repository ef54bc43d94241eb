// Stand-in for the elements plugin's ViewService: its views of a project (none without the plugin).
package com.obriro.elements.service.view;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

@Service(Service.Level.PROJECT)
public class ViewService {
  private ViewContent content;

  public static ViewService getInstance(Project project) {
    ViewService service = project.getService(ViewService.class);
    return service != null ? service : new ViewService();
  }

  public IViewContent getContent() {
    return content;
  }

  public void setContent(ViewContent content) {
    this.content = content;
  }

  public ISolutionPanel getSolutionPanel() {
    return content == null ? null : content.getSolutionPanel();
  }
}
