// Stand-in for the IntelliJ Platform's SplitButtonAction: runs the first enabled action of a group,
// the arrow part drops the group down.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;

import javax.swing.*;
import java.awt.BorderLayout;

public class SplitButtonAction extends ActionGroup implements CustomComponentAction {
    private final ActionGroup group;

    public SplitButtonAction(ActionGroup group) {
        this.group = group;
    }

    public void setDefaultIcon(boolean defaultIcon) {
    }

    @Override
    public AnAction[] getChildren(AnActionEvent e) {
        return group.getChildren(e);
    }

    @Override
    public JComponent createCustomComponent(Presentation presentation, String place) {
        JPanel p = new JPanel(new BorderLayout());
        JButton main = new JButton(), arrow = new JButton("\u25be");
        main.addActionListener(ev -> {
            DataContext ctx = DataManager.getInstance().getDataContext(p);
            for (AnAction a : group.getChildren(null)) {
                if (ActionManager.update(a, ctx, place, null).getPresentation().isEnabled()) {
                    ActionManager.perform(a, ctx, null, place);
                    return;
                }
            }
        });
        arrow.addActionListener(ev -> {
            JPopupMenu m = new JPopupMenu();
            ActionManager.fillMenu(m, group, DataManager.getInstance().getDataContext(p), place);
            m.show(arrow, 0, arrow.getHeight());
        });
        p.add(main, BorderLayout.CENTER);
        p.add(arrow, BorderLayout.EAST);
        return p;
    }

    @Override
    public void updateCustomComponent(JComponent component, Presentation presentation) {
        JButton main = (JButton) component.getComponent(0);
        AnAction[] children = group.getChildren(null);
        Presentation first = children.length > 0 ? children[0].getTemplatePresentation() : presentation;
        main.setIcon(first.getIcon());
        main.setToolTipText(first.getText());
        for (java.awt.Component c : component.getComponents()) c.setEnabled(presentation.isEnabled());
    }
}
