// Stand-in for the IntelliJ Platform's Disposer: a tree of Disposables, children disposed before their parent.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.*;

public final class Disposer {
    private static final Map<Disposable, List<Disposable>> CHILDREN = new IdentityHashMap<>();
    private static final Map<Disposable, Disposable> PARENT = new IdentityHashMap<>();
    private static final Set<Disposable> DISPOSED = Collections.newSetFromMap(new WeakHashMap<>());

    public static Disposable newDisposable() {
        return new Disposable() {
            @Override
            public void dispose() {
            }
        };
    }

    public static Disposable newDisposable(String name) {
        return newDisposable();
    }

    public static synchronized void register(Disposable parent, Disposable child) {
        if (DISPOSED.contains(parent)) throw new IllegalStateException("Parent already disposed: " + parent);
        Disposable old = PARENT.put(child, parent);
        if (old != null) CHILDREN.get(old).remove(child);
        CHILDREN.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
    }

    public static synchronized boolean tryRegister(Disposable parent, Disposable child) {
        if (DISPOSED.contains(parent)) return false;
        register(parent, child);
        return true;
    }

    public static synchronized boolean isDisposed(Disposable d) {
        return DISPOSED.contains(d);
    }

    public static void dispose(Disposable d) {
        List<Disposable> children;
        if (d instanceof Disposable.Parent p && !isDisposed(d)) p.beforeTreeDispose();
        synchronized (Disposer.class) {
            if (d == null || !DISPOSED.add(d)) return;
            children = CHILDREN.remove(d);
            Disposable parent = PARENT.remove(d);
            if (parent != null && CHILDREN.containsKey(parent)) CHILDREN.get(parent).remove(d);
        }
        if (children != null) {
            for (int i = children.size() - 1; i >= 0; i--) dispose(children.get(i));
        }
        d.dispose();
    }
}
