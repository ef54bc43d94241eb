// Stand-in for the IntelliJ Platform's DefaultActionGroup: a group holding a list of actions.
package com.intellij.openapi.actionSystem;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultActionGroup extends ActionGroup {
    private final List<AnAction> children = new CopyOnWriteArrayList<>();

    public DefaultActionGroup() {
    }

    public DefaultActionGroup(String name, boolean popup) {
        super(name, popup);
    }

    public DefaultActionGroup(AnAction... actions) {
        addAll(actions);
    }

    public DefaultActionGroup(List<? extends AnAction> actions) {
        addAll(actions);
    }

    public void add(AnAction action) {
        children.add(action);
    }

    public void addAction(AnAction action) {
        add(action);
    }

    public void addAll(AnAction... actions) {
        children.addAll(List.of(actions));
    }

    public void addAll(Collection<? extends AnAction> actions) {
        children.addAll(actions);
    }

    public void addSeparator() {
        add(Separator.getInstance());
    }

    public void remove(AnAction action) {
        children.remove(action);
    }

    public void removeAll() {
        children.clear();
    }

    public boolean containsAction(AnAction action) {
        return children.contains(action);
    }

    public int getChildrenCount() {
        return children.size();
    }

    @Override
    public AnAction[] getChildren(AnActionEvent e) {
        return children.toArray(new AnAction[0]);
    }
}
