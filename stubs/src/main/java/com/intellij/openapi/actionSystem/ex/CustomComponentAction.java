// Stand-in for the IntelliJ Platform's CustomComponentAction: an action shown in a toolbar by its own component.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.JComponent;

public interface CustomComponentAction {
    JComponent createCustomComponent(Presentation presentation, String place);

    default void updateCustomComponent(JComponent component, Presentation presentation) {
    }
}
