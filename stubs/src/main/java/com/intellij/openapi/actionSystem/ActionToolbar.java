// Stand-in for the IntelliJ Platform's ActionToolbar: a row of buttons for a group's actions, updated while shown;
// the buttons wrap onto more rows when the toolbar is narrower than they are.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;

import javax.swing.*;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

public class ActionToolbar {
    public static final Dimension DEFAULT_MINIMUM_BUTTON_SIZE = new Dimension(22, 22);
    private final String place;
    private final ActionGroup group;
    private final JPanel panel;
    private final Timer timer = new Timer(500, e -> updateActionsImmediately());
    private JComponent target;

    ActionToolbar(String place, ActionGroup group, boolean horizontal) {
        this.place = place;
        this.group = group;
        panel = new JPanel(horizontal ? new WrapLayout() : null);
        if (!horizontal) panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.addHierarchyListener(e -> {
            if (panel.isShowing()) timer.start();
            else timer.stop();
        });
        // the first update comes after the creator has built its components, as in the platform
        SwingUtilities.invokeLater(this::updateActionsImmediately);
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setTargetComponent(JComponent target) {
        this.target = target;
        SwingUtilities.invokeLater(this::updateActionsImmediately);
    }

    public String getPlace() {
        return place;
    }

    public ActionGroup getActionGroup() {
        return group;
    }

    private DataContext context() {
        return DataManager.getInstance().getDataContext(target != null ? target : panel);
    }

    /** Rebuilds the buttons from the group's children and their update(). */
    public void updateActionsImmediately() {
        DataContext ctx = context();
        panel.removeAll();
        add(group, ctx);
        panel.revalidate();
        panel.repaint();
    }

    private void add(ActionGroup g, DataContext ctx) {
        for (AnAction a : g.getChildren(ActionManager.update(g, ctx, place, null))) {
            AnActionEvent e = ActionManager.update(a, ctx, place, null);
            Presentation p = e.getPresentation();
            if (!p.isVisible()) continue;
            if (a instanceof Separator) {
                panel.add(new JSeparator(SwingConstants.VERTICAL));
            } else if (a instanceof CustomComponentAction c) {
                JComponent comp = c.createCustomComponent(p, place);
                c.updateCustomComponent(comp, p);
                panel.add(comp);
            } else if (a instanceof ActionGroup sub && !sub.isPopup()) {
                add(sub, ctx);
            } else {
                AbstractButton b = a instanceof ToggleAction t ? new JToggleButton(p.getText(), p.getIcon(), t.isSelected(e)) : new JButton(p.getText(), p.getIcon());
                b.setToolTipText(p.getText());
                b.setEnabled(p.isEnabled());
                b.addActionListener(ev -> {
                    if (a instanceof ActionGroup sub) {
                        JPopupMenu m = new JPopupMenu();
                        ActionManager.fillMenu(m, sub, context(), place);
                        m.show(b, 0, b.getHeight());
                    } else {
                        ActionManager.perform(a, context(), ActionManager.inputEvent(ev), place);
                        updateActionsImmediately();
                    }
                });
                panel.add(b);
            }
        }
    }

    /** A FlowLayout whose preferred height counts the rows it wraps into at the toolbar's width. */
    private static final class WrapLayout extends FlowLayout {
        private int measured = -1;

        WrapLayout() {
            super(FlowLayout.LEFT, 2, 0);
        }

        @Override
        public Dimension preferredLayoutSize(Container target) {
            Insets in = target.getInsets();
            int max = target.getWidth() > 0 ? target.getWidth() - in.left - in.right - 2 * getHgap() : Integer.MAX_VALUE;
            int x = 0, y = 0, row = 0, width = 0;
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) continue;
                Dimension d = c.getPreferredSize();
                if (x > 0 && x + d.width > max) {
                    y += row + getVgap();
                    x = row = 0;
                }
                x += d.width + getHgap();
                row = Math.max(row, d.height);
                width = Math.max(width, x);
            }
            return new Dimension(width + in.left + in.right + getHgap(), y + row + in.top + in.bottom + 2 * getVgap());
        }

        @Override
        public Dimension minimumLayoutSize(Container target) {
            // as narrow as the widest button: the rest wraps
            int width = 0;
            for (Component c : target.getComponents()) width = Math.max(width, c.getPreferredSize().width);
            return new Dimension(width + 2 * getHgap(), preferredLayoutSize(target).height);
        }

        @Override
        public void layoutContainer(Container target) {
            super.layoutContainer(target);
            // a new width may need another number of rows: ask the parents again, once per width
            if (target.getWidth() != measured) {
                measured = target.getWidth();
                SwingUtilities.invokeLater(target::revalidate);
            }
        }
    }
}
