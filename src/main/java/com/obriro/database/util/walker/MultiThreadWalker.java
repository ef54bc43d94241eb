package com.obriro.database.util.walker;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveAction;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Walks a tree from a root item on several threads (each container's children in parallel) and collects the
 * items accepted by a filter.
 */
public class MultiThreadWalker<T> {
    private final T begin;
    private final Predicate<T> filter;
    private final Predicate<T> isContainer;
    private final Function<T, T[]> children;

    public MultiThreadWalker(@NotNull T begin, @NotNull Predicate<T> filter, @NotNull Predicate<T> isContainer,
                             @NotNull Function<T, T[]> children) {
        this.begin = begin;
        this.filter = filter;
        this.isContainer = isContainer;
        this.children = children;
    }

    /** @return the accepted items below (and including) the root, in no particular order */
    public @NotNull List<T> walk() {
        ConcurrentLinkedQueue<T> found = new ConcurrentLinkedQueue<>();
        ForkJoinPool.commonPool().invoke(new Step(begin, found));
        return List.copyOf(found);
    }

    private final class Step extends RecursiveAction {
        private final T item;
        private final ConcurrentLinkedQueue<T> found;

        Step(T item, ConcurrentLinkedQueue<T> found) {
            this.item = item;
            this.found = found;
        }

        @Override
        protected void compute() {
            if (filter.test(item)) found.add(item);
            if (isContainer.test(item)) {
                invokeAll(java.util.Arrays.stream(children.apply(item)).map(child -> new Step(child, found)).toList());
            }
        }
    }
}
