// Stand-in for the IntelliJ Platform's JBTreeTraverser: walks a tree given by a children function.
package com.intellij.util.containers;

import com.intellij.util.Function;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable: each setting returns a new traverser. {@link #expand} limits which nodes' children are visited,
 * {@link #filter} limits which visited nodes are returned. Iterating it is a pre-order depth-first traversal.
 */
public class JBTreeTraverser<T> implements Iterable<T> {
  private final Function<? super T, ? extends Iterable<? extends T>> myChildren;
  private final Iterable<? extends T> myRoots;
  private final Predicate<? super T> myExpand;
  private final Predicate<? super T> myFilter;

  private JBTreeTraverser(Function<? super T, ? extends Iterable<? extends T>> children, Iterable<? extends T> roots,
                          Predicate<? super T> expand, Predicate<? super T> filter) {
    myChildren = children;
    myRoots = roots;
    myExpand = expand;
    myFilter = filter;
  }

  public static <T> @NotNull JBTreeTraverser<T> from(@NotNull Function<? super T, ? extends Iterable<? extends T>> children) {
    return new JBTreeTraverser<>(children, Collections.emptyList(), t -> true, t -> true);
  }

  public @NotNull JBTreeTraverser<T> withRoot(T root) {
    return withRoots(root == null ? Collections.emptyList() : Collections.singletonList(root));
  }

  public @NotNull JBTreeTraverser<T> withRoots(@NotNull Iterable<? extends T> roots) {
    return new JBTreeTraverser<>(myChildren, roots, myExpand, myFilter);
  }

  public @NotNull JBTreeTraverser<T> expand(@NotNull Predicate<? super T> condition) {
    Predicate<? super T> prev = myExpand;
    return new JBTreeTraverser<>(myChildren, myRoots, t -> prev.test(t) && condition.test(t), myFilter);
  }

  public @NotNull JBTreeTraverser<T> filter(@NotNull Predicate<? super T> condition) {
    Predicate<? super T> prev = myFilter;
    return new JBTreeTraverser<>(myChildren, myRoots, myExpand, t -> prev.test(t) && condition.test(t));
  }

  private @NotNull List<T> children(T node) {
    List<T> result = new ArrayList<>();
    if (!myExpand.test(node)) return result;
    Iterable<? extends T> children = myChildren.fun(node);
    if (children != null) for (T child : children) result.add(child);
    return result;
  }

  public @NotNull JBIterable<T> preOrderDfsTraversal() {
    return JBIterable.<T>from(() -> {
      List<T> out = new ArrayList<>();
      Deque<T> stack = new ArrayDeque<>();
      List<T> roots = new ArrayList<>();
      for (T root : myRoots) roots.add(root);
      for (int i = roots.size() - 1; i >= 0; i--) stack.push(roots.get(i));
      while (!stack.isEmpty()) {
        T node = stack.pop();
        out.add(node);
        List<T> children = children(node);
        for (int i = children.size() - 1; i >= 0; i--) stack.push(children.get(i));
      }
      return out.iterator();
    }).filter(myFilter);
  }

  public @NotNull JBIterable<T> bfsTraversal() {
    return JBIterable.<T>from(() -> new Iterator<T>() {
      final Deque<T> queue = new ArrayDeque<>();

      {
        for (T root : myRoots) queue.add(root);
      }

      @Override
      public boolean hasNext() {
        return !queue.isEmpty();
      }

      @Override
      public T next() {
        T node = queue.remove();
        queue.addAll(children(node));
        return node;
      }
    }).filter(myFilter);
  }

  @Override
  public @NotNull Iterator<T> iterator() {
    return preOrderDfsTraversal().iterator();
  }
}
