// Stand-in for the elements plugin's IViewContent.
package com.obriro.elements.service.view;

import com.intellij.openapi.project.Project;

public interface IViewContent {
  Project getProject();
}
