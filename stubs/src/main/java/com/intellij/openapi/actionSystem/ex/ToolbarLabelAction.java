// Stand-in for the IntelliJ Platform's ToolbarLabelAction: a toolbar label showing the presentation text.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class ToolbarLabelAction extends AnAction implements CustomComponentAction {
    @Override
    public void actionPerformed(AnActionEvent e) {
    }

    @Override
    public JComponent createCustomComponent(Presentation presentation, String place) {
        return new JLabel();
    }

    @Override
    public void updateCustomComponent(JComponent component, Presentation presentation) {
        ((JLabel) component).setText(presentation.getText());
        ((JLabel) component).setIcon(presentation.getIcon());
    }
}
