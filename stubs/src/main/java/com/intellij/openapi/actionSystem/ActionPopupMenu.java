// Stand-in for the IntelliJ Platform's ActionPopupMenu: a JPopupMenu filled from a group each time it shows.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ActionPopupMenu {
    private final JPopupMenu menu = new JPopupMenu();
    private JComponent target;
    private java.util.function.Supplier<? extends DataContext> context;

    ActionPopupMenu(String place, ActionGroup group) {
        menu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                menu.removeAll();
                DataContext ctx = context != null ? context.get()
                        : DataManager.getInstance().getDataContext(target != null ? target : menu.getInvoker());
                ActionManager.fillMenu(menu, group, ctx, place);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    public JPopupMenu getComponent() {
        return menu;
    }

    public void setTargetComponent(JComponent target) {
        this.target = target;
    }

    public void setDataContext(java.util.function.Supplier<? extends DataContext> context) {
        this.context = context;
    }
}
