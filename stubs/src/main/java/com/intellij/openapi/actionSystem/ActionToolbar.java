// Stand-in for the IntelliJ Platform's ActionToolbar: a row of buttons for a group's actions, updated while shown;
// a button shows the action's icon (its text when it has none) with the text as tooltip, and the buttons that do
// not fit go behind an overflow button that pops up the hidden actions.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;

import javax.swing.*;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

public class ActionToolbar {
    public static final Dimension DEFAULT_MINIMUM_BUTTON_SIZE = new Dimension(22, 22);
    private final String place;
    private final ActionGroup group;
    private final JPanel panel;
    private final Timer timer = new Timer(500, e -> updateActionsImmediately());
    private JComponent target;
    private final List<Component> hidden = new ArrayList<>();
    private final JButton more = new JButton("\u00bb");
    private List<Object> shown;

    ActionToolbar(String place, ActionGroup group, boolean horizontal) {
        this.place = place;
        this.group = group;
        panel = new JPanel(null) {
            @Override
            public Dimension getPreferredSize() {
                // asked afresh each time: it depends on the room the parent has now
                return getLayout().preferredLayoutSize(this);
            }
        };
        panel.setLayout(horizontal ? new RowLayout() : new BoxLayout(panel, BoxLayout.Y_AXIS));
        more.setMargin(new Insets(2, 2, 2, 2));
        more.setToolTipText("Show More");
        more.addActionListener(e -> showHidden());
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

    /** Rebuilds the buttons from the group's children and their update(), when these show anything new
     *  (so a button under the mouse stays, with its tooltip). */
    public void updateActionsImmediately() {
        List<JComponent> built = new ArrayList<>();
        List<Object> state = new ArrayList<>();
        add(group, context(), built, state);
        if (state.equals(shown)) return;
        shown = state;
        panel.removeAll();
        for (JComponent c : built) panel.add(c);
        if (panel.getLayout() instanceof RowLayout) panel.add(more);
        panel.revalidate();
        panel.repaint();
    }

    private void add(ActionGroup g, DataContext ctx, List<JComponent> into, List<Object> state) {
        for (AnAction a : g.getChildren(ActionManager.update(g, ctx, place, null))) {
            AnActionEvent e = ActionManager.update(a, ctx, place, null);
            Presentation p = e.getPresentation();
            if (!p.isVisible()) continue;
            state.addAll(java.util.Arrays.asList(a, p.getText(), p.getIcon(), p.isEnabled(), a instanceof ToggleAction t && t.isSelected(e)));
            if (a instanceof Separator) {
                JSeparator s = new JSeparator(SwingConstants.VERTICAL);
                s.setPreferredSize(new Dimension(5, DEFAULT_MINIMUM_BUTTON_SIZE.height));
                s.putClientProperty(AnAction.class, a);
                into.add(s);
            } else if (a instanceof CustomComponentAction c) {
                JComponent comp = c.createCustomComponent(p, place);
                c.updateCustomComponent(comp, p);
                comp.putClientProperty(AnAction.class, a);
                into.add(comp);
            } else if (a instanceof ActionGroup sub && !sub.isPopup()) {
                add(sub, ctx, into, state);
            } else {
                String text = p.getIcon() == null ? p.getText() : null;
                AbstractButton b = a instanceof ToggleAction t ? new JToggleButton(text, p.getIcon(), t.isSelected(e)) : new JButton(text, p.getIcon());
                b.setToolTipText(p.getText());
                b.setMargin(new Insets(2, 2, 2, 2));
                b.putClientProperty(AnAction.class, a);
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
                into.add(b);
            }
        }
    }

    /** Shows the actions whose buttons the row had no room for, as the platform's overflow button does. */
    private void showHidden() {
        JPopupMenu m = new JPopupMenu();
        DataContext ctx = context();
        for (Component c : hidden) {
            AnAction a = (AnAction) ((JComponent) c).getClientProperty(AnAction.class);
            if (a instanceof CustomComponentAction cc) {
                Presentation p = ActionManager.update(a, ctx, place, null).getPresentation();
                JComponent comp = cc.createCustomComponent(p, place);
                cc.updateCustomComponent(comp, p);
                m.add(comp);
            } else if (a != null && !(a instanceof Separator && m.getComponentCount() == 0)) {
                ActionManager.fillMenu(m, new DefaultActionGroup(a), ctx, place);
            }
        }
        m.show(more, 0, more.getHeight());
    }

    /** One row, as the platform's toolbar: the buttons that do not fit are hidden behind the overflow button at its end. */
    private final class RowLayout implements LayoutManager {
        private static final int GAP = 2;

        /** The size of all buttons in one row, without the overflow button. */
        private Dimension full(Container target) {
            Dimension size = new Dimension(0, DEFAULT_MINIMUM_BUTTON_SIZE.height);
            for (Component c : target.getComponents()) {
                if (c == more) continue;
                Dimension d = c.getPreferredSize();
                size.width += d.width + GAP;
                size.height = Math.max(size.height, d.height);
            }
            return size;
        }

        @Override
        public Dimension preferredLayoutSize(Container target) {
            Insets in = target.getInsets();
            Dimension full = full(target);
            int width = Math.max(Math.min(full.width + in.left + in.right, room(target)), minimumLayoutSize(target).width);
            return new Dimension(width, full.height + in.top + in.bottom);
        }

        /** The width a BorderLayout parent has for the toolbar at its west or east side, the west one first. */
        private int room(Container target) {
            Container parent = target.getParent();
            if (parent == null || parent.getWidth() == 0 || !(parent.getLayout() instanceof BorderLayout layout)) return Integer.MAX_VALUE;
            boolean west = BorderLayout.WEST.equals(layout.getConstraints(target));
            if (!west && !BorderLayout.EAST.equals(layout.getConstraints(target))) return Integer.MAX_VALUE;
            Component other = layout.getLayoutComponent(west ? BorderLayout.EAST : BorderLayout.WEST);
            int taken = other == null ? 0 : (west ? other.getMinimumSize() : other.getPreferredSize()).width + layout.getHgap();
            Insets in = parent.getInsets();
            return parent.getWidth() - in.left - in.right - taken;
        }

        @Override
        public Dimension minimumLayoutSize(Container target) {
            Insets in = target.getInsets();
            return new Dimension(more.getPreferredSize().width + in.left + in.right, full(target).height + in.top + in.bottom);
        }

        @Override
        public void layoutContainer(Container target) {
            Insets in = target.getInsets();
            int width = target.getWidth() - in.left - in.right, height = target.getHeight() - in.top - in.bottom;
            int room = full(target).width <= width ? width : width - more.getPreferredSize().width, x = 0;
            hidden.clear();
            for (Component c : target.getComponents()) {
                if (c == more) continue;
                Dimension d = c.getPreferredSize();
                if (!hidden.isEmpty() || x + d.width > room) {
                    hidden.add(c);
                    c.setBounds(0, 0, 0, 0);
                    continue;
                }
                c.setBounds(in.left + x, in.top + (height - d.height) / 2, d.width, d.height);
                x += d.width + GAP;
            }
            Dimension d = more.getPreferredSize();
            more.setVisible(!hidden.isEmpty());
            more.setBounds(in.left + width - d.width, in.top + (height - d.height) / 2, d.width, d.height);
        }

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }
    }
}
