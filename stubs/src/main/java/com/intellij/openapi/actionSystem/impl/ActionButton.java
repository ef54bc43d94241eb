// Stand-in for the IntelliJ Platform's ActionButton: a button that runs one action.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.JButton;
import java.awt.Dimension;

public class ActionButton extends JButton {
    public ActionButton(AnAction action, Presentation presentation, String place, Dimension minimumSize) {
        super(presentation.getIcon() == null ? presentation.getText() : null, presentation.getIcon());
        setToolTipText(presentation.getText());
        setMinimumSize(minimumSize);
        addActionListener(e -> ActionManager.perform(action, this, null, place));
    }
}
