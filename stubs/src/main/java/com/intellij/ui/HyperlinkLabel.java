// Stand-in for com.intellij.ui.HyperlinkLabel: blue underlined text that notifies hyperlink listeners on click.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class HyperlinkLabel extends JLabel {
  private final List<HyperlinkListener> listeners = new ArrayList<>();

  public HyperlinkLabel(String text) {
    setHyperlinkText(text);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        HyperlinkEvent event = new HyperlinkEvent(HyperlinkLabel.this, HyperlinkEvent.EventType.ACTIVATED, null);
        for (HyperlinkListener l : List.copyOf(listeners)) l.hyperlinkUpdate(event);
      }
    });
  }

  public HyperlinkLabel() {
    this("");
  }

  public void setHyperlinkText(String text) {
    setText("<html><a href=''>" + text + "</a></html>");
  }

  public void addHyperlinkListener(HyperlinkListener listener) {
    listeners.add(listener);
  }
}
