// Stand-in for the elements plugin's AbstractStructureNode: a view node adding children under roled nodes.
package com.obriro.elements.ext.view;

import com.obriro.elements.service.stack.StackRoleReport;
import com.obriro.elements.service.view.AbstractViewNode;
import com.obriro.elements.service.view.ElementNode;
import com.obriro.elements.service.view.RoledPsiNode;

public abstract class AbstractStructureNode extends AbstractViewNode {
  protected StackRoleReport report;

  public void setReport(StackRoleReport report) {
    this.report = report;
  }

  protected abstract boolean accept(String role);

  @Override
  public boolean accept(ElementNode parent) {
    return parent instanceof RoledPsiNode rp && accept(rp.getRoled().stack().role());
  }
}
