// Stand-in for the IntelliJ Platform's IconLoader: a blank 16x16 icon (the resources are blank placeholders).
package com.intellij.openapi.util;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public final class IconLoader {
    public static Icon getIcon(String path, Class<?> aClass) {
        if (aClass.getResource(path) == null) com.intellij.openapi.diagnostic.Logger.getInstance(IconLoader.class).warn("Icon cannot be found in '" + path + "'");
        return new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
            }

            public int getIconWidth() {
                return 16;
            }

            public int getIconHeight() {
                return 16;
            }

            public String toString() {
                return path;
            }
        };
    }
}
