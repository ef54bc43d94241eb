// Stand-in for the IntelliJ Platform's ActionManager: the actions and groups of plugin.xml <actions>
// (action, group, separator, reference, add-to-group, keyboard-shortcut), toolbars and popup menus of groups,
// the platform's main menu groups and its keyboard shortcuts dispatched to the action of the focused component.
package com.intellij.openapi.actionSystem;

import com.intellij.idea.ApplicationImpl;
import com.intellij.idea.PluginXml;
import com.intellij.ide.DataManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.IconLoader;
import org.jdom.Element;

import javax.swing.*;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActionManager {
    private static ActionManager instance;
    private final Map<String, AnAction> actions = new LinkedHashMap<>();
    private final Map<String, KeyboardShortcut> shortcuts = new LinkedHashMap<>();

    public static synchronized ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
            for (Element a : PluginXml.children(ApplicationImpl.getInstance().xml().root, "actions")) instance.load(a, null);
        }
        return instance;
    }

    private ActionManager() {
        // the platform's standard shortcuts the plugin asks for
        for (String s : new String[]{"$Copy=ctrl C", "$Paste=ctrl V", "$Undo=ctrl Z", "$Redo=ctrl shift Z", "Find=ctrl F"}) {
            String[] kv = s.split("=");
            shortcuts.put(kv[0], new KeyboardShortcut(KeyStroke.getKeyStroke(kv[1]), null));
        }
        // the platform's main menu, with its actions that reach the plugin's jobs
        DefaultActionGroup main = new DefaultActionGroup();
        actions.put("MainMenu", main);
        for (String s : new String[]{"FileMenu=File", "ViewMenu=View", "GoToMenu=Navigate", "ToolsMenu=Tools"}) {
            String[] kv = s.split("=");
            DefaultActionGroup g = new DefaultActionGroup(kv[1], true);
            actions.put(kv[0], g);
            main.add(g);
        }
        platform("OpenFile", new com.intellij.ide.actions.OpenFileAction(), "FileMenu", null);
        platform("QuickJavaDoc", new com.intellij.codeInsight.documentation.actions.ShowQuickDocInfoAction(), "ViewMenu", "ctrl Q");
        platform("SearchEverywhere", new com.intellij.ide.actions.SearchEverywhereAction(), "GoToMenu", null);
        // the platform's group of internal dump actions, under Tools > Internal Actions in internal mode
        DefaultActionGroup dump = new DefaultActionGroup("Dump", true);
        actions.put("Internal.Dump", dump);
        if (Boolean.getBoolean("idea.is.internal")) platform("Internal", new DefaultActionGroup("Internal Actions", true), "ToolsMenu", null);
        if (actions.get("Internal") instanceof DefaultActionGroup internal) internal.add(dump);
    }

    private void platform(String id, AnAction a, String group, String key) {
        actions.put(id, a);
        ((DefaultActionGroup) actions.get(group)).add(a);
        if (key != null) shortcuts.put(id, new KeyboardShortcut(KeyStroke.getKeyStroke(key), null));
    }

    private void load(Element parent, DefaultActionGroup into) {
        for (Element e : PluginXml.children(parent, null)) {
            AnAction a = switch (e.getName()) {
                case "action", "group" -> {
                    try {
                        yield create(e);
                    } catch (RuntimeException | LinkageError ex) {
                        Logger.getInstance(ActionManager.class).warn("Action not loaded: " + e.getAttributeValue("id") + ": " + ex);
                        yield null;
                    }
                }
                case "separator" -> new Separator(e.getAttributeValue("text"));
                case "reference" -> getAction(e.getAttributeValue("ref", e.getAttributeValue("id")));
                default -> null;
            };
            if (a == null) continue;
            if (into != null) into.add(a);
            for (Element g : PluginXml.children(e, "add-to-group")) {
                AnAction group = getAction(g.getAttributeValue("group-id"));
                if (group == null) registerAction(g.getAttributeValue("group-id"), group = new DefaultActionGroup());
                if (group instanceof DefaultActionGroup d) d.add(a);
            }
            for (Element k : PluginXml.children(e, "keyboard-shortcut")) {
                if (!"$default".equals(k.getAttributeValue("keymap", "$default"))) continue;
                KeyboardShortcut ks = new KeyboardShortcut(KeyStroke.getKeyStroke(k.getAttributeValue("first-keystroke")), null);
                shortcuts.put(e.getAttributeValue("id"), ks);
                a.setShortcutSet(new CustomShortcutSet(ks));
            }
            if (e.getName().equals("group") && a instanceof DefaultActionGroup g) load(e, g);
        }
    }

    private AnAction create(Element e) {
        String id = e.getAttributeValue("id"), cls = e.getAttributeValue("class");
        AnAction a = cls == null ? new DefaultActionGroup() : (AnAction) ApplicationImpl.getInstance().create(PluginXml.load(cls));
        Presentation p = a.getTemplatePresentation();
        if (e.getAttributeValue("text") != null) p.setText(e.getAttributeValue("text"));
        if (e.getAttributeValue("description") != null) p.setDescription(e.getAttributeValue("description"));
        if (e.getAttributeValue("icon") != null) p.setIcon(icon(e.getAttributeValue("icon")));
        if (a instanceof ActionGroup g && "true".equals(e.getAttributeValue("popup"))) g.setPopup(true);
        // a group that add-to-group named before it was declared keeps what was added
        if (getAction(id) instanceof DefaultActionGroup old && old.getClass() == DefaultActionGroup.class && a instanceof DefaultActionGroup g) {
            g.addAll(old.getChildren(null));
        }
        if (id != null) registerAction(id, a);
        return a;
    }

    /** An icon of plugin.xml: a resource path, or a static field such as AllIcons.General.Add; null if not found. */
    private static Icon icon(String ref) {
        if (ref.startsWith("/")) return IconLoader.getIcon(ref, ActionManager.class);
        String[] p = (ref.startsWith("AllIcons.") ? "com.intellij.icons." + ref : ref).split("\\.");
        for (int k = p.length - 1; k > 0; k--) {
            StringBuilder cls = new StringBuilder(String.join(".", java.util.Arrays.copyOf(p, k)));
            for (int i = k; i < p.length - 1; i++) cls.append('$').append(p[i]);
            try {
                return (Icon) Class.forName(cls.toString()).getField(p[p.length - 1]).get(null);
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        return null;
    }

    public synchronized AnAction getAction(String id) {
        return actions.get(id);
    }

    public synchronized String getId(AnAction action) {
        return actions.entrySet().stream().filter(en -> en.getValue() == action).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public synchronized void registerAction(String id, AnAction action) {
        actions.put(id, action);
    }

    public synchronized void unregisterAction(String id) {
        actions.remove(id);
    }

    public KeyboardShortcut getKeyboardShortcut(String id) {
        return shortcuts.get(id);
    }

    public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
        return new ActionToolbar(place, group, horizontal);
    }

    public ActionPopupMenu createActionPopupMenu(String place, ActionGroup group) {
        return new ActionPopupMenu(place, group);
    }

    public void tryToExecute(AnAction action, InputEvent event, Component component, String place, boolean now) {
        perform(action, component, event, place != null ? place : "unknown");
    }

    /** The input event of a button's or menu item's action: the click or key being dispatched, else a click on it. */
    public static InputEvent inputEvent(ActionEvent ev) {
        return EventQueue.getCurrentEvent() instanceof InputEvent e ? e
                : new MouseEvent((Component) ev.getSource(), MouseEvent.MOUSE_CLICKED, ev.getWhen(), ev.getModifiers(), 0, 0, 1, false);
    }

    /** Runs the action whose keyboard shortcut the key is, in the data context of the focused component,
     *  if its update() leaves it enabled there; true if one ran. */
    public boolean dispatchKey(KeyEvent k) {
        if (k.getID() != KeyEvent.KEY_PRESSED) return false;
        KeyStroke ks = KeyStroke.getKeyStrokeForEvent(k);
        // an action bound to the component or a parent (registerCustomShortcutSet) comes first, as in the platform
        for (Component c = k.getComponent(); c != null; c = c.getParent()) {
            if (c instanceof JComponent j && j.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(ks) instanceof AnAction) return false;
        }
        DataContext context = null;
        for (Map.Entry<String, KeyboardShortcut> en : shortcuts.entrySet()) {
            AnAction a = getAction(en.getKey());
            if (a == null || !ks.equals(en.getValue().getFirstKeyStroke())) continue;
            if (context == null) context = DataManager.getInstance().getDataContext(k.getComponent());
            AnActionEvent e = update(a, context, "keyboard shortcut", k);
            if (e.getPresentation().isEnabled() && e.getPresentation().isVisible()) {
                a.actionPerformed(e);
                k.consume();
                return true;
            }
        }
        return false;
    }

    /** Makes an event for the action with a fresh presentation and runs update() on it. */
    public static AnActionEvent update(AnAction action, DataContext context, String place, InputEvent event) {
        AnActionEvent e = new AnActionEvent(event, context, place, action.getTemplatePresentation().clone());
        action.update(e);
        return e;
    }

    /** Runs the action in the data context of the component, if its update() leaves it enabled. */
    public static void perform(AnAction action, Component component, InputEvent event, String place) {
        perform(action, DataManager.getInstance().getDataContext(component), event, place);
    }

    public static void perform(AnAction action, DataContext context, InputEvent event, String place) {
        AnActionEvent e = update(action, context, place, event);
        if (e.getPresentation().isEnabled()) action.actionPerformed(e);
    }

    /** Adds menu items for the group's children to a menu (popup groups as sub-menus). */
    public static void fillMenu(JComponent menu, ActionGroup group, DataContext context, String place) {
        for (AnAction a : group.getChildren(update(group, context, place, null))) {
            AnActionEvent e = update(a, context, place, null);
            Presentation p = e.getPresentation();
            if (!p.isVisible()) continue;
            if (a instanceof Separator) {
                menu.add(new JPopupMenu.Separator());
            } else if (a instanceof ActionGroup g && !g.isPopup()) {
                fillMenu(menu, g, context, place);
            } else if (a instanceof ActionGroup g) {
                JMenu sub = new JMenu(p.getText());
                fillMenu(sub.getPopupMenu(), g, context, place);
                menu.add(sub);
            } else {
                JMenuItem item = a instanceof ToggleAction t ? new JCheckBoxMenuItem(p.getText(), t.isSelected(e)) : new JMenuItem(p.getText(), p.getIcon());
                item.setEnabled(p.isEnabled());
                item.addActionListener(ev -> perform(a, context, inputEvent(ev), place));
                menu.add(item);
            }
        }
    }
}
