// Stand-in for the IntelliJ Platform's Separator: a line between actions, with an optional title.
package com.intellij.openapi.actionSystem;

public final class Separator extends AnAction {
    private static final Separator INSTANCE = new Separator();

    public Separator() {
    }

    public Separator(String text) {
        super(text);
    }

    public static Separator getInstance() {
        return INSTANCE;
    }

    public static Separator create() {
        return INSTANCE;
    }

    public static Separator create(String text) {
        return new Separator(text);
    }

    public String getText() {
        return getTemplateText();
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
