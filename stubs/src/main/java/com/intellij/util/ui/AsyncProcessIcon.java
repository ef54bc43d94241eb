// Stand-in for com.intellij.util.ui.AsyncProcessIcon: a label showing "..." while running.
package com.intellij.util.ui;

import javax.swing.JLabel;

public class AsyncProcessIcon extends JLabel {
  private boolean running = true;

  public AsyncProcessIcon(String name) {
    super("...");
  }

  public void resume() {
    running = true;
  }

  public void suspend() {
    running = false;
  }

  public boolean isRunning() {
    return running;
  }
}
