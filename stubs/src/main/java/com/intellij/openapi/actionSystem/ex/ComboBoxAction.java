// Stand-in for the IntelliJ Platform's ComboBoxAction: a toolbar button that drops down a group of actions.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.*;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public abstract class ComboBoxAction extends AnAction implements CustomComponentAction {
    protected abstract DefaultActionGroup createPopupActionGroup(JComponent button, DataContext dataContext);

    @Override
    public void actionPerformed(AnActionEvent e) {
    }

    @Override
    public JComponent createCustomComponent(Presentation presentation, String place) {
        JButton b = new JButton();
        b.addActionListener(ev -> {
            DataContext ctx = DataManager.getInstance().getDataContext(b);
            JPopupMenu m = new JPopupMenu();
            ActionManager.fillMenu(m, createPopupActionGroup(b, ctx), ctx, place);
            m.show(b, 0, b.getHeight());
        });
        return b;
    }

    @Override
    public void updateCustomComponent(JComponent component, Presentation presentation) {
        JButton b = (JButton) component;
        b.setText(presentation.getText());
        b.setIcon(presentation.getIcon());
        b.setEnabled(presentation.isEnabled());
    }
}
