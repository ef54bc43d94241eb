/*
 * Shared compound borders for input fields: a red line for the error state and a theme foreground
 * line for the normal state, each with a 1 by 2 pixel inner padding.
 */
package com.obriro.database.util.ui;

import com.intellij.ui.JBColor;

import javax.swing.BorderFactory;
import javax.swing.border.CompoundBorder;

public class Borders {
    public static final CompoundBorder errorBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(JBColor.RED), BorderFactory.createEmptyBorder(1, 2, 1, 2));

    public static final CompoundBorder normalBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(JBColor.foreground()), BorderFactory.createEmptyBorder(1, 2, 1, 2));
}
