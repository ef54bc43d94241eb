package com.intellij.database.util;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/** A dotted version number, compared part by part. */
public final class Version implements Comparable<Version> {
  public static final Version ZERO = new Version();

  private final int[] myParts;

  public Version(int... parts) {
    myParts = parts.clone();
  }

  public int getPart(int index) {
    return index < myParts.length ? myParts[index] : 0;
  }

  @Override
  public int compareTo(@NotNull Version o) {
    for (int i = 0; i < Math.max(myParts.length, o.myParts.length); i++) {
      int c = Integer.compare(getPart(i), o.getPart(i));
      if (c != 0) return c;
    }
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Version v && compareTo(v) == 0;
  }

  @Override
  public int hashCode() {
    int n = myParts.length;
    while (n > 0 && myParts[n - 1] == 0) n--;
    return Arrays.hashCode(Arrays.copyOf(myParts, n));
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int part : myParts) sb.append(sb.isEmpty() ? "" : ".").append(part);
    return sb.isEmpty() ? "0" : sb.toString();
  }
}
