// Stand-in for com.intellij.ui.UIBundle: the platform UI messages the plugin reads.
package com.intellij.ui;

import java.text.MessageFormat;
import java.util.Map;

public final class UIBundle {
  private static final Map<String, String> MESSAGES = Map.of(
      "create.new.file.could.not.create.file.error.message", "Could not create file ''{0}''",
      "error.dialog.title", "Error");

  public static String message(String key, Object... params) {
    return MessageFormat.format(MESSAGES.getOrDefault(key, key), params);
  }
}
