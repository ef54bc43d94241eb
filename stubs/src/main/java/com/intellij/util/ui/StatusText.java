// Stand-in for com.intellij.util.ui.StatusText: the text a component shows when it is empty (lines with optional click actions).
package com.intellij.util.ui;

import com.intellij.ui.SimpleTextAttributes;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class StatusText {
  private final List<String> lines = new ArrayList<>();
  private final List<ActionListener> listeners = new ArrayList<>();
  private Runnable onChange = () -> {};

  public void setOnChange(Runnable onChange) {
    this.onChange = onChange;
  }

  public String getText() {
    return String.join("\n", lines);
  }

  public List<ActionListener> getListeners() {
    return listeners;
  }

  public StatusText setText(String text, SimpleTextAttributes attributes) {
    clear();
    return appendLine(text, attributes, null);
  }

  public StatusText setText(String text) {
    return setText(text, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public StatusText appendLine(String text, SimpleTextAttributes attributes, ActionListener listener) {
    lines.add(text);
    listeners.add(listener);
    onChange.run();
    return this;
  }

  public StatusText appendLine(String text) {
    return appendLine(text, SimpleTextAttributes.REGULAR_ATTRIBUTES, null);
  }

  public StatusText clear() {
    lines.clear();
    listeners.clear();
    onChange.run();
    return this;
  }
}
