// Stand-in for the IntelliJ Platform's JBIterable: a lazy, re-iterable sequence with fluent operations.
package com.intellij.util.containers;

import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JBIterable<E> implements Iterable<E> {
  private static final JBIterable<?> EMPTY = new JBIterable<>(Collections.emptyList());

  private final Iterable<? extends E> mySource;

  protected JBIterable(@NotNull Iterable<? extends E> source) {
    mySource = source;
  }

  @SuppressWarnings("unchecked")
  public static <E> @NotNull JBIterable<E> empty() {
    return (JBIterable<E>)EMPTY;
  }

  @SafeVarargs
  public static <E> @NotNull JBIterable<E> of(E... elements) {
    return elements.length == 0 ? empty() : new JBIterable<>(Arrays.asList(elements));
  }

  @SuppressWarnings("unchecked")
  public static <E> @NotNull JBIterable<E> from(@Nullable Iterable<? extends E> it) {
    if (it == null) return empty();
    return it instanceof JBIterable<?> jbi ? (JBIterable<E>)jbi : new JBIterable<>(it);
  }

  /** @return first, next(first), next(next(first))... until null */
  public static <E> @NotNull JBIterable<E> generate(@Nullable E first, @NotNull Function<? super E, ? extends E> next) {
    return new JBIterable<>(() -> new Iterator<E>() {
      E cur = first;

      @Override
      public boolean hasNext() {
        return cur != null;
      }

      @Override
      public E next() {
        if (cur == null) throw new NoSuchElementException();
        E result = cur;
        cur = next.fun(cur);
        return result;
      }
    });
  }

  @Override
  @SuppressWarnings("unchecked")
  public @NotNull Iterator<E> iterator() {
    return (Iterator<E>)mySource.iterator();
  }

  public @NotNull JBIterable<E> filter(@NotNull Predicate<? super E> condition) {
    return new JBIterable<>(() -> new Iterator<E>() {
      final Iterator<E> it = iterator();
      E next;
      boolean ready;

      @Override
      public boolean hasNext() {
        while (!ready && it.hasNext()) {
          E e = it.next();
          if (condition.test(e)) {
            next = e;
            ready = true;
          }
        }
        return ready;
      }

      @Override
      public E next() {
        if (!hasNext()) throw new NoSuchElementException();
        ready = false;
        return next;
      }
    });
  }

  public <T> @NotNull JBIterable<T> filter(@NotNull Class<T> type) {
    return filter(type::isInstance).map(type::cast);
  }

  public <T> @NotNull JBIterable<T> map(@NotNull Function<? super E, ? extends T> function) {
    return new JBIterable<>(() -> new Iterator<T>() {
      final Iterator<E> it = iterator();

      @Override
      public boolean hasNext() {
        return it.hasNext();
      }

      @Override
      public T next() {
        return function.fun(it.next());
      }
    });
  }

  public <T> @NotNull JBIterable<T> transform(@NotNull Function<? super E, ? extends T> function) {
    return map(function);
  }

  public <T> @NotNull JBIterable<T> flatten(@NotNull Function<? super E, ? extends Iterable<? extends T>> function) {
    return new JBIterable<>(() -> new Iterator<T>() {
      final Iterator<E> outer = iterator();
      Iterator<? extends T> inner = Collections.emptyIterator();

      @Override
      public boolean hasNext() {
        while (!inner.hasNext() && outer.hasNext()) {
          Iterable<? extends T> next = function.fun(outer.next());
          inner = next == null ? Collections.emptyIterator() : next.iterator();
        }
        return inner.hasNext();
      }

      @Override
      public T next() {
        if (!hasNext()) throw new NoSuchElementException();
        return inner.next();
      }
    });
  }

  public @NotNull JBIterable<E> takeWhile(@NotNull Predicate<? super E> condition) {
    return new JBIterable<>(() -> new Iterator<E>() {
      final Iterator<E> it = iterator();
      E next;
      int state; // 0: unknown, 1: has next, 2: done

      @Override
      public boolean hasNext() {
        if (state == 0) {
          if (it.hasNext() && condition.test(next = it.next())) state = 1;
          else state = 2;
        }
        return state == 1;
      }

      @Override
      public E next() {
        if (!hasNext()) throw new NoSuchElementException();
        state = 0;
        return next;
      }
    });
  }

  /** @return the elements sorted (the sequence is read when iterated) */
  public @NotNull JBIterable<E> sort(@NotNull Comparator<? super E> comparator) {
    return new JBIterable<>(() -> {
      List<E> list = toList();
      list.sort(comparator);
      return list.iterator();
    });
  }

  public @Nullable E find(@NotNull Predicate<? super E> condition) {
    return filter(condition).first();
  }

  public @Nullable E first() {
    Iterator<E> it = iterator();
    return it.hasNext() ? it.next() : null;
  }

  public @Nullable E last() {
    E last = null;
    for (E e : this) last = e;
    return last;
  }

  /** @return the element at the index, or null if there are fewer elements */
  public @Nullable E get(int index) {
    int i = 0;
    for (E e : this) {
      if (i++ == index) return e;
    }
    return null;
  }

  public boolean isEmpty() {
    return !iterator().hasNext();
  }

  public int size() {
    int count = 0;
    for (Iterator<E> it = iterator(); it.hasNext(); it.next()) count++;
    return count;
  }

  /** @return a new mutable list of the elements */
  public @NotNull List<E> toList() {
    List<E> list = new ArrayList<>();
    for (E e : this) list.add(e);
    return list;
  }

  public @NotNull Set<E> toSet() {
    Set<E> set = new LinkedHashSet<>();
    for (E e : this) set.add(e);
    return set;
  }

  @Override
  public String toString() {
    return toList().toString();
  }
}
