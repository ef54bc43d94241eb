// Stand-in for the IntelliJ Platform's ActionGroup: actions shown together (inline, or as a popup).
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class ActionGroup extends AnAction {
    private boolean popup;

    public ActionGroup() {
    }

    public ActionGroup(String name, boolean popup) {
        super(name);
        this.popup = popup;
    }

    public ActionGroup(String name, String description, Icon icon) {
        super(name, description, icon);
    }

    public abstract AnAction[] getChildren(AnActionEvent e);

    public boolean isPopup() {
        return popup;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
