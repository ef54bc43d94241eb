// Stand-in for com.intellij.CommonBundle: the common button captions.
package com.intellij;

public final class CommonBundle {
  public static String getOkButtonText() {
    return "OK";
  }

  public static String getCancelButtonText() {
    return "Cancel";
  }

  public static String getApplyButtonText() {
    return "Apply";
  }

  public static String message(String key, Object... params) {
    return key;
  }
}
