// Stand-in for the IntelliJ Platform's VersionComparatorUtil: compares version strings part by part, numbers numerically.
package com.intellij.util.text;

import java.util.Comparator;

public final class VersionComparatorUtil {
  public static final Comparator<String> COMPARATOR = VersionComparatorUtil::compare;

  private VersionComparatorUtil() {
  }

  public static int compare(String v1, String v2) {
    String[] a = v1 == null ? new String[0] : v1.split("[.\\-_+ ]");
    String[] b = v2 == null ? new String[0] : v2.split("[.\\-_+ ]");
    for (int i = 0; i < Math.max(a.length, b.length); i++) {
      String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
      int c = x.matches("\\d+") && y.matches("\\d+")
              ? new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y))
              : x.compareToIgnoreCase(y);
      if (c != 0) return c;
    }
    return 0;
  }
}
