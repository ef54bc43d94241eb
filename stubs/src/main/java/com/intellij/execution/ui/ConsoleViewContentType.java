// Stand-in for the IntelliJ Platform's ConsoleViewContentType: the kind of a console text (its colour).
package com.intellij.execution.ui;

import java.awt.Color;

public final class ConsoleViewContentType {
  public static final ConsoleViewContentType LOG_INFO_OUTPUT = new ConsoleViewContentType(Color.GRAY);
  public static final ConsoleViewContentType LOG_ERROR_OUTPUT = new ConsoleViewContentType(Color.RED);
  public static final ConsoleViewContentType LOG_WARNING_OUTPUT = new ConsoleViewContentType(Color.ORANGE);
  public static final ConsoleViewContentType USER_INPUT = new ConsoleViewContentType(new Color(0, 128, 0));

  private final Color color;

  private ConsoleViewContentType(Color color) {
    this.color = color;
  }

  public Color getForeground() {
    return color;
  }
}
