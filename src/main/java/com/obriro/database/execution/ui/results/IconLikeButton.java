/*
 * Swing button that draws only its icon, with no border, background or filled content area. Its
 * minimum, preferred and maximum sizes are all 20 by 16 pixels, so layouts cannot resize it.
 */
package com.obriro.database.execution.ui.results;

import com.intellij.util.ui.JBUI;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JButton;

public class IconLikeButton extends JButton {
        public IconLikeButton(Icon icon) {
            super(icon);
            setBorder(null);
            setBackground(null);
            setOpaque(false);
            setContentAreaFilled(false);
            setBorderPainted(false);
            setMargin(JBUI.insetsRight(4));
            setMaximumSize(new Dimension(20, 16));
            setMinimumSize(new Dimension(20, 16));
            setPreferredSize(new Dimension(20, 16));
        }
    }
