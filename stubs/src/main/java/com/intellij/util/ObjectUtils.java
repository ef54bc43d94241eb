// Stand-in for the IntelliJ Platform's ObjectUtils.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectUtils {
  private ObjectUtils() {
  }

  public static <T> @Nullable T tryCast(@Nullable Object o, @NotNull Class<T> clazz) {
    return clazz.isInstance(o) ? clazz.cast(o) : null;
  }

  public static <T> @NotNull T notNull(@Nullable T value, @NotNull T defaultValue) {
    return value != null ? value : defaultValue;
  }

  public static <T> @Nullable T firstNonNull(T... values) {
    for (T value : values) {
      if (value != null) return value;
    }
    return null;
  }
}
