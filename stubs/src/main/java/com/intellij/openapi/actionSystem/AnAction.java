// Stand-in for the IntelliJ Platform's AnAction: a user command with a template presentation.
package com.intellij.openapi.actionSystem;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import java.awt.event.ActionEvent;

public abstract class AnAction {
    public static final AnAction[] EMPTY_ARRAY = new AnAction[0];
    private final Presentation template = new Presentation();
    private ShortcutSet shortcutSet = CustomShortcutSet.EMPTY;

    public AnAction() {
    }

    public AnAction(Icon icon) {
        this(null, null, icon);
    }

    public AnAction(String text) {
        this(text, null, null);
    }

    public AnAction(String text, String description, Icon icon) {
        template.setText(text);
        template.setDescription(description);
        template.setIcon(icon);
    }

    public abstract void actionPerformed(AnActionEvent e);

    public void update(AnActionEvent e) {
    }

    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

    public final Presentation getTemplatePresentation() {
        return template;
    }

    public final String getTemplateText() {
        return template.getText();
    }

    public boolean isDumbAware() {
        return true;
    }

    public ShortcutSet getShortcutSet() {
        return shortcutSet;
    }

    public void setShortcutSet(ShortcutSet set) {
        shortcutSet = set;
    }

    /** Binds the shortcuts to this action while the component is focused or holds the focus. */
    public void registerCustomShortcutSet(ShortcutSet set, JComponent component) {
        shortcutSet = set;
        for (Shortcut s : set.getShortcuts()) {
            if (!(s instanceof KeyboardShortcut k)) continue;
            KeyStroke ks = k.getFirstKeyStroke();
            component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks, this);
            component.getActionMap().put(this, new AbstractAction() {
                public void actionPerformed(ActionEvent ev) {
                    ActionManager.perform(AnAction.this, component, null, "keyboard shortcut");
                }
            });
        }
    }

    @Override
    public String toString() {
        return String.valueOf(template.getText());
    }
}
