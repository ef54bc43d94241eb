package com.obriro.database.toolWindow;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * A tab of the connection details dialog: its title and content.
 */
public class DataSourceTabDescriptor {
  private final String title;
  private final JComponent content;

  public DataSourceTabDescriptor(@NotNull String title, @NotNull JComponent content) {
    this.title = title;
    this.content = content;
  }

  public @NotNull String getTitle() {
    return title;
  }

  public @NotNull JComponent getContent() {
    return content;
  }
}
