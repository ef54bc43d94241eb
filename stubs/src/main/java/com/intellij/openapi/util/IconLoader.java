// Stand-in for the IntelliJ Platform's IconLoader: a 16x16 icon drawn as a plain glyph (the resources are blank placeholders).
package com.intellij.openapi.util;

import javax.swing.Icon;

public final class IconLoader {
    public static Icon getIcon(String path, Class<?> aClass) {
        if (aClass.getResource(path) == null) com.intellij.openapi.diagnostic.Logger.getInstance(IconLoader.class).warn("Icon cannot be found in '" + path + "'");
        return com.intellij.icons.AllIcons.icon(path);
    }
}
