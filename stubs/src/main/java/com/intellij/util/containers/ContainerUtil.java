// Stand-in for the IntelliJ Platform's ContainerUtil.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  public static <T> int count(@NotNull Iterable<? extends T> items, @NotNull Predicate<? super T> condition) {
    int count = 0;
    for (T item : items) if (condition.test(item)) count++;
    return count;
  }

  public static <T> @NotNull List<T> findAll(@NotNull Collection<? extends T> items, @NotNull Predicate<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T item : items) if (condition.test(item)) result.add(item);
    return result;
  }

  public static <T> @NotNull List<T> immutableList(@NotNull List<? extends T> list) {
    return Collections.unmodifiableList(new ArrayList<>(list));
  }

  /** @return a reversed copy */
  public static <T> @NotNull List<T> reverse(@NotNull List<? extends T> list) {
    List<T> result = new ArrayList<>(list);
    Collections.reverse(result);
    return result;
  }
}
