// Stand-in for the IntelliJ Platform's XmlFileType: the XML file type (.xml), shown as text here.
package com.intellij.ide.highlighter;

import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

public final class XmlFileType implements FileType {
    public static final XmlFileType INSTANCE = new XmlFileType();

    public String getName() {
        return "XML";
    }

    public String getDescription() {
        return "XML";
    }

    public String getDefaultExtension() {
        return "xml";
    }

    public Icon getIcon() {
        return null;
    }

    public boolean isBinary() {
        return false;
    }
}
