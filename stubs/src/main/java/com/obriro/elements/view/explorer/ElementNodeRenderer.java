// Stand-in for the elements plugin's tree renderer: an ElementNode shows its (HTML) title and icon.
package com.obriro.elements.view.explorer;

import com.obriro.elements.service.view.ElementNode;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import java.awt.Component;

public class ElementNodeRenderer extends DefaultTreeCellRenderer {
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                boolean leaf, int row, boolean hasFocus) {
    ElementNode node = value instanceof ElementNode n ? n : null;
    super.getTreeCellRendererComponent(tree, node != null ? node.title() : value, selected, expanded, leaf, row, hasFocus);
    if (node != null && node.icon() != null) setIcon(node.icon());
    if (node != null) setToolTipText(node.tip());
    return this;
  }
}
