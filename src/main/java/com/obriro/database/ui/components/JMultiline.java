/*
 * A read-only, transparent text area that wraps at word boundaries and uses the label font, so
 * messages display like a multi-line label.
 */
package com.obriro.database.ui.components;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Un JTextArea con wordWrap
 *
 */
public class JMultiline extends JTextArea {

    /**
     * Not focusable by default.
     */
    public JMultiline(String message){
        this(message, false);
    }

    public JMultiline(String message, boolean focusable) {
        super(message);
        setEditable(false);
        setCursor(null);
        setOpaque(false);
        setFocusable(focusable);
        setFont(UIManager.getFont("Label.font"));
        setWrapStyleWord(true);
        setLineWrap(true);
        setAlignmentY(TOP_ALIGNMENT);
    }
}
