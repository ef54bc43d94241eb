// Stand-in for the IntelliJ Platform's ArrayUtil.
package com.intellij.util;

import java.util.Objects;

public final class ArrayUtil {
  private ArrayUtil() {
  }

  public static <T> int indexOf(T[] array, T value) {
    for (int i = 0; i < array.length; i++) {
      if (Objects.equals(array[i], value)) return i;
    }
    return -1;
  }

  public static <T> boolean contains(T value, T... array) {
    return indexOf(array, value) >= 0;
  }
}
