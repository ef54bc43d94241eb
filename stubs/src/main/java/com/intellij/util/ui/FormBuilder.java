// Stand-in for com.intellij.util.ui.FormBuilder: a two-column GridBagLayout form (labels left, components right).
package com.intellij.util.ui;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class FormBuilder {
  private final JPanel panel = new JPanel(new GridBagLayout());
  private int row;

  public static FormBuilder createFormBuilder() {
    return new FormBuilder();
  }

  private void add(JComponent c, int x, int width, int top, int fill, double weightY) {
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridx = x;
    gc.gridy = row;
    gc.gridwidth = width;
    gc.weightx = x == 0 && width == 1 ? 0 : 1;
    gc.weighty = weightY;
    gc.fill = fill;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.insets = new Insets(top, x == 1 ? 4 : 0, 2, 0);
    panel.add(c, gc);
  }

  public FormBuilder addLabeledComponent(JComponent label, JComponent component, int topInset, boolean labelOnTop) {
    if (label instanceof JLabel l && l.getLabelFor() == null) l.setLabelFor(component);
    if (label == null) return addComponent(component, topInset);
    if (labelOnTop) {
      add(label, 0, 2, topInset, GridBagConstraints.NONE, 0);
      row++;
      add(component, 0, 2, 0, GridBagConstraints.HORIZONTAL, 0);
    } else {
      add(label, 0, 1, topInset, GridBagConstraints.NONE, 0);
      add(component, 1, 1, topInset, GridBagConstraints.HORIZONTAL, 0);
    }
    row++;
    return this;
  }

  public FormBuilder addLabeledComponent(String label, JComponent component, int topInset, boolean labelOnTop) {
    return addLabeledComponent(label == null ? null : new JLabel(label), component, topInset, labelOnTop);
  }

  public FormBuilder addLabeledComponent(JComponent label, JComponent component) {
    return addLabeledComponent(label, component, 2, false);
  }

  public FormBuilder addLabeledComponent(String label, JComponent component) {
    return addLabeledComponent(label, component, 2, false);
  }

  public FormBuilder addLabeledComponent(JComponent label, JComponent component, int topInset) {
    return addLabeledComponent(label, component, topInset, false);
  }

  public FormBuilder addLabeledComponent(String label, JComponent component, int topInset) {
    return addLabeledComponent(label, component, topInset, false);
  }

  public FormBuilder addLabeledComponent(JComponent label, JComponent component, boolean labelOnTop) {
    return addLabeledComponent(label, component, 2, labelOnTop);
  }

  public FormBuilder addLabeledComponent(String label, JComponent component, boolean labelOnTop) {
    return addLabeledComponent(label, component, 2, labelOnTop);
  }

  public FormBuilder addComponent(JComponent component, int topInset) {
    add(component, 0, 2, topInset, GridBagConstraints.HORIZONTAL, 0);
    row++;
    return this;
  }

  public FormBuilder addComponent(JComponent component) {
    return addComponent(component, 2);
  }

  public FormBuilder addComponentFillVertically(JComponent component, int topInset) {
    add(component, 0, 2, topInset, GridBagConstraints.BOTH, 1);
    row++;
    return this;
  }

  public FormBuilder addSeparator(int topInset) {
    return addComponent(new JSeparator(), topInset);
  }

  public FormBuilder addSeparator() {
    return addSeparator(4);
  }

  public FormBuilder addVerticalGap(int height) {
    return addComponent(new JLabel(), height);
  }

  public JPanel getPanel() {
    return panel;
  }
}
