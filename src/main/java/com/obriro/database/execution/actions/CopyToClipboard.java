/*
 * Copies from whatever Swing component is the action's context by running that component's own
 * "copy" entry from its action map. What is copied, and in what form, is therefore decided by the
 * component.
 */
package com.obriro.database.execution.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class CopyToClipboard extends BackgroundAction {
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Component component = e.getData(PlatformDataKeys.CONTEXT_COMPONENT);

        // Components that are not JComponents, or that have no "copy" action, are ignored.
        if (component instanceof JComponent contextComp) {
            Action copyAction = contextComp.getActionMap().get("copy");
            if (copyAction == null) {
                return;
            }

            // The component is given as the event source, and no command string is passed.
            copyAction.actionPerformed(new ActionEvent(contextComp, ActionEvent.ACTION_PERFORMED, null));
        }
    }
}
