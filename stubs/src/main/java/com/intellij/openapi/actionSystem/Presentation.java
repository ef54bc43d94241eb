// Stand-in for the IntelliJ Platform's Presentation: text, icon and state of an action at one place.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public class Presentation implements Cloneable {
    private String text, description;
    private Icon icon;
    private boolean enabled = true, visible = true;

    public Presentation() {
    }

    public Presentation(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setText(java.util.function.Supplier<String> text) {
        this.text = text.get();
    }

    public void setText(String text, boolean mayContainMnemonic) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabledAndVisible(boolean b) {
        enabled = visible = b;
    }

    public void copyFrom(Presentation p) {
        text = p.text;
        description = p.description;
        icon = p.icon;
        enabled = p.enabled;
        visible = p.visible;
    }

    @Override
    public Presentation clone() {
        Presentation p = new Presentation();
        p.copyFrom(this);
        return p;
    }
}
