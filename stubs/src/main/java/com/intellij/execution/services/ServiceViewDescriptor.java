// Stand-in for the IntelliJ Platform's ServiceViewDescriptor: presentation, content and toolbar of a Services view item.
package com.intellij.execution.services;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.actionSystem.ActionGroup;

import javax.swing.JComponent;

public interface ServiceViewDescriptor {
  PresentationData getPresentation();

  default JComponent getContentComponent() {
    return null;
  }

  default ActionGroup getToolbarActions() {
    return null;
  }
}
