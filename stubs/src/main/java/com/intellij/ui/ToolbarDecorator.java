// Stand-in for com.intellij.ui.ToolbarDecorator: a component in a scroll pane under an action toolbar (add/remove/edit buttons and extra actions).
package com.intellij.ui;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.ui.components.JBScrollPane;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

public class ToolbarDecorator {
  private final JComponent component;
  private AnActionButtonRunnable addAction;
  private AnActionButtonRunnable removeAction;
  private AnActionButtonRunnable editAction;
  private AnActionButtonUpdater removeUpdater;
  private AnActionButtonUpdater editUpdater;
  private final List<AnAction> extraActions = new ArrayList<>();
  private JPanel actionsPanel;

  private ToolbarDecorator(JComponent component) {
    this.component = component;
  }

  public static ToolbarDecorator createDecorator(JComponent component) {
    return new ToolbarDecorator(component);
  }

  public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
    addAction = action;
    return this;
  }

  public ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) {
    removeAction = action;
    return this;
  }

  public ToolbarDecorator setEditAction(AnActionButtonRunnable action) {
    editAction = action;
    return this;
  }

  public ToolbarDecorator setRemoveActionUpdater(AnActionButtonUpdater updater) {
    removeUpdater = updater;
    return this;
  }

  public ToolbarDecorator setEditActionUpdater(AnActionButtonUpdater updater) {
    editUpdater = updater;
    return this;
  }

  public ToolbarDecorator addExtraAction(AnAction action) {
    if (action != null) extraActions.add(action);
    return this;
  }

  public ToolbarDecorator disableUpDownActions() {
    return this;
  }

  private static AnAction button(String text, Icon icon, AnActionButtonRunnable runnable) {
    return button(text, icon, runnable, null);
  }

  private static AnAction button(String text, Icon icon, AnActionButtonRunnable runnable, AnActionButtonUpdater updater) {
    return new AnActionButton(text, icon) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        runnable.run(this);
      }

      @Override
      public void update(AnActionEvent e) {
        if (updater != null) e.getPresentation().setEnabled(updater.isEnabled(e));
      }
    };
  }

  public JPanel createPanel() {
    DefaultActionGroup group = new DefaultActionGroup();
    if (addAction != null) group.add(button("Add", AllIcons.General.Add, addAction));
    if (removeAction != null) group.add(button("Remove", AllIcons.General.Remove, removeAction, removeUpdater));
    if (editAction != null) group.add(button("Edit", AllIcons.Actions.Edit, editAction, editUpdater));
    extraActions.forEach(group::add);
    ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("ToolbarDecorator", group, true);
    toolbar.setTargetComponent(component);
    actionsPanel = new JPanel(new BorderLayout());
    actionsPanel.add(toolbar.getComponent(), BorderLayout.CENTER);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(actionsPanel, BorderLayout.NORTH);
    panel.add(new JBScrollPane(component), BorderLayout.CENTER);
    return panel;
  }

  public JPanel getActionsPanel() {
    return actionsPanel;
  }
}
