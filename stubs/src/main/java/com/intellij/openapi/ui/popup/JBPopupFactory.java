// Stand-in for com.intellij.openapi.ui.popup.JBPopupFactory: action group popups (JPopupMenus) and balloons.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DataContext;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public enum ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  public ListPopup createActionGroupPopup(String title, ActionGroup group, DataContext dataContext,
                                          ActionSelectionAid aid, boolean showDisabledActions) {
    JPopupMenu menu = new JPopupMenu(title);
    ActionManager.fillMenu(menu, group, dataContext, "popup");
    return new ListPopup(menu);
  }

  /** A message shown in a non-modal dialog. */
  public JBPopup createMessage(String text) {
    return new JBPopup() {
      public void showUnderneathOf(java.awt.Component component) {
        showInFocusCenter();
      }

      public void show(com.intellij.ui.awt.RelativePoint point) {
        showInFocusCenter();
      }

      public void cancel() {
      }

      public void showInFocusCenter() {
        javax.swing.JDialog d = new javax.swing.JOptionPane(text).createDialog(null);
        d.setModal(false);
        d.setVisible(true);
      }
    };
  }

  public BalloonBuilder createBalloonBuilder(JComponent content) {
    return new BalloonBuilder(content);
  }
}
