// Stand-in for the elements plugin's Formats: HTML snippets for node titles and tips.
package com.obriro.elements.utils;

public final class Formats {
  public static String html(String text) {
    return "<html>" + text + "</html>";
  }

  public static String plain(String text) {
    return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  public static String header(String text) {
    return "<b>" + text + "</b>";
  }

  public static String suffix(String text) {
    return " <font color='gray'>" + text + "</font>";
  }

  public static String link(String text) {
    return "<a href=''>" + text + "</a>";
  }
}
