// Stand-in for the elements plugin's DefaultFrameElement: a view node listing the roled elements of a category.
package com.obriro.elements.ext.view;

import com.obriro.elements.psi.RoledPsiElement;
import com.obriro.elements.service.stack.StackRoleReport;
import com.obriro.elements.service.view.AbstractViewNode;
import com.obriro.elements.service.view.CategoryNode;
import com.obriro.elements.service.view.DefaultRoledPsiNode;
import com.obriro.elements.service.view.ElementNode;

public abstract class DefaultFrameElement extends AbstractViewNode {
  protected StackRoleReport report;

  public void setReport(StackRoleReport report) {
    this.report = report;
  }

  @Override
  public boolean accept(ElementNode parent) {
    return parent instanceof CategoryNode && report != null;
  }

  public static class DefaultFrameElementNode extends DefaultRoledPsiNode {
    protected final RoledPsiElement psi;

    public DefaultFrameElementNode(RoledPsiElement psi) {
      super(psi);
      this.psi = psi;
    }
  }
}
