// Stand-in for com.intellij.xml.util.XmlStringUtil: escapes text for HTML/XML.
package com.intellij.xml.util;

public final class XmlStringUtil {
  public static String escapeString(String text) {
    if (text == null) return null;
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
