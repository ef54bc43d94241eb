// Stand-in for the IntelliJ Platform's HtmlFileType: the HTML file type (.html), shown as text here.
package com.intellij.ide.highlighter;

import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

public final class HtmlFileType implements FileType {
    public static final HtmlFileType INSTANCE = new HtmlFileType();

    public String getName() {
        return "HTML";
    }

    public String getDescription() {
        return "HTML";
    }

    public String getDefaultExtension() {
        return "html";
    }

    public Icon getIcon() {
        return null;
    }

    public boolean isBinary() {
        return false;
    }
}
