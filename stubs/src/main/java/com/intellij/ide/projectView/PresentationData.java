// Stand-in for the IntelliJ Platform's PresentationData: text, icon and tooltip of a tree node.
package com.intellij.ide.projectView;

import javax.swing.Icon;

public class PresentationData {
    private String presentableText, tooltip, locationString;
    private Icon icon;

    public String getPresentableText() {
        return presentableText;
    }

    public void setPresentableText(String text) {
        presentableText = text;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public String getLocationString() {
        return locationString;
    }

    public void setLocationString(String s) {
        locationString = s;
    }

    public Icon getIcon(boolean open) {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }
}
