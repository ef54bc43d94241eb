// Stand-in for com.intellij.ui.JBSplitter: a JSplitPane with first/second components and a proportion; as the
// platform's, it honours the components' minimum sizes.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import java.awt.BorderLayout;

public class JBSplitter extends JPanel {
  private final JSplitPane split;
  private float proportion;
  /** The size at which the divider was put at the proportion: done again at a layout with another size, as the
   *  platform's splitter keeps its proportion (a divider moved by the user keeps its place until then). */
  private java.awt.Dimension placed;

  public JBSplitter(boolean vertical, float proportion) {
    super(new BorderLayout());
    split = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT) {
      @Override
      public void doLayout() {
        if (getWidth() > 0 && getHeight() > 0 && !getSize().equals(placed)) {
          placed = getSize();
          int size = (vertical ? getHeight() : getWidth()) - getDividerSize(), at = (int) (size * JBSplitter.this.proportion);
          if (getRightComponent() != null) at = Math.min(at, size - extent(getRightComponent().getMinimumSize(), vertical));
          if (getLeftComponent() != null) at = Math.max(at, extent(getLeftComponent().getMinimumSize(), vertical));
          setDividerLocation(at);
        }
        super.doLayout();
      }
    };
    split.setResizeWeight(proportion);
    split.setBorder(null);
    this.proportion = proportion;
    add(split, BorderLayout.CENTER);
  }

  private static int extent(java.awt.Dimension size, boolean vertical) {
    return vertical ? size.height : size.width;
  }

  public JBSplitter(boolean vertical) {
    this(vertical, 0.5f);
  }

  public JBSplitter() {
    this(false);
  }

  public JComponent getFirstComponent() {
    return (JComponent) split.getLeftComponent();
  }

  public void setFirstComponent(JComponent component) {
    split.setLeftComponent(component);
  }

  public JComponent getSecondComponent() {
    return (JComponent) split.getRightComponent();
  }

  public void setSecondComponent(JComponent component) {
    split.setRightComponent(component);
  }

  public float getProportion() {
    return proportion;
  }

  public void setProportion(float proportion) {
    this.proportion = proportion;
    split.setResizeWeight(proportion);
    placed = null;
    split.revalidate();
  }
}
